/* Stand-in for Google Play services (see games/Games.java): a call's result. */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
