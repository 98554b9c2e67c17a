/* Stand-in for Google Play services (see games/Games.java): a call's status code. */
package com.google.android.gms.common.api;

public final class Status {
	private final int statusCode_;

	public Status(int statusCode) { statusCode_ = statusCode; }

	public int getStatusCode() { return statusCode_; }
}
