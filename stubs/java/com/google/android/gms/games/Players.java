/* Stand-in for Google Play Games services (see Games): the signed-in player. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
	public Player getCurrentPlayer(GoogleApiClient client) {
		return client.isConnected() ? Games.LOCAL_PLAYER : null;
	}
}
