/*
 * Stand-in for Play services' ConnectionResult: a failed connection with, or without, a way to
 * resolve it. The stand-in client never fails, so nothing here makes one.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	private final PendingIntent resolution;

	public ConnectionResult(PendingIntent resolution) {
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		activity.startIntentSenderForResult(resolution.getIntentSender(),
				requestCode, null, 0, 0, 0);
	}
}
