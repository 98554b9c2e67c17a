/* Stand-in for Google Play services (see games/Games.java): an API a client is built for. */
package com.google.android.gms.common.api;

public final class Api {
	private final String name_;

	public Api(String name) { name_ = name; }

	@Override public String toString() { return name_; }
}
