/*
 * Stand-in for Google Play services (see games/Games.java): the outcome of a connection. The
 * in-memory service always connects, so only its codes and the resolution members are used.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode_;
	private final PendingIntent resolution_;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		errorCode_ = errorCode;
		resolution_ = resolution;
	}

	public int getErrorCode() { return errorCode_; }

	public boolean hasResolution() { return resolution_ != null; }

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startIntentSenderForResult(resolution_.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
