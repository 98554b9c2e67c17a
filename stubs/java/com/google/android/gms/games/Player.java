/* Stand-in for Google Play Games services (see Games): a player. */
package com.google.android.gms.games;

public final class Player {
	private final String playerId_;
	private final String displayName_;

	public Player(String playerId, String displayName) {
		playerId_ = playerId;
		displayName_ = displayName;
	}

	public String getPlayerId() { return playerId_; }
	public String getDisplayName() { return displayName_; }
}
