/*
 * Stand-in for Play services' GoogleApiClient. There is no sign-in service here: connect() always
 * succeeds, and, as with the real client, isConnected() turns true and onConnected is called
 * afterwards on the main thread, not inside connect().
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ConnectionCallbacks callbacks;
	private boolean connecting, connected;

	public void connect() {
		if (connecting || connected)
			return;
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				if (!connecting)
					return;
				connecting = false;
				connected = true;
				if (callbacks != null)
					callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return connected;
	}
}
