/*
 * Stand-in for Google Play services (see games/Games.java): a client of the in-memory service.
 * connect always succeeds; the callbacks come on the main looper.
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

	public static final class Builder {
		private final ConnectionCallbacks callbacks_;

		/**
		 * The failure listener is dropped, so onConnectionFailed is never called, unlike a real
		 * client.
		 */
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			callbacks_ = callbacks;
		}

		/**
		 * Ignored; the real build throws when no API was added.
		 */
		public Builder addApi(Api api) { return this; }
		public Builder addScope(Scope scope) { return this; }
		public GoogleApiClient build() { return new GoogleApiClient(callbacks_); }
	}

	private final ConnectionCallbacks callbacks_;
	private boolean connecting_ = false;
	private boolean connected_ = false;

	private GoogleApiClient(ConnectionCallbacks callbacks) {
		callbacks_ = callbacks;
	}

	public void connect() {
		if (connected_ || connecting_)
			return;
		connecting_ = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!connecting_)
					return;
				connecting_ = false;
				connected_ = true;
				callbacks_.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connecting_ = false;
		connected_ = false;
	}

	public boolean isConnected() { return connected_; }
	public boolean isConnecting() { return connecting_; }
}
