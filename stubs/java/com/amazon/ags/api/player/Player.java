/* Stand-in for Amazon GameCircle (see AmazonGamesClient): a player. */
package com.amazon.ags.api.player;

public final class Player {
	private final String playerId_;
	private final String alias_;

	public Player(String playerId, String alias) {
		playerId_ = playerId;
		alias_ = alias;
	}

	public String getPlayerId() { return playerId_; }
	public String getAlias() { return alias_; }
}
