package com.pritera.galaticAttack;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs settings' real HttpClient: android-all's own org.apache.http classes would otherwise be
 * taken. The class named apart keeps this sandbox from being shared with other test classes.
 */
public class NetworkTestRunner extends RobolectricTestRunner {

	public NetworkTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient").build();
	}
}
