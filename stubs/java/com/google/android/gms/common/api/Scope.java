/* Stand-in for Google Play services (see games/Games.java): an OAuth scope a client asks for. */
package com.google.android.gms.common.api;

public final class Scope {
	private final String uri_;

	public Scope(String uri) { uri_ = uri; }

	@Override public String toString() { return uri_; }
}
