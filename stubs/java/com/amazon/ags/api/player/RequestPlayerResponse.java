/* Stand-in for Amazon GameCircle (see AmazonGamesClient): the answer to a player request. */
package com.amazon.ags.api.player;

public final class RequestPlayerResponse {
	private final Player player_;

	RequestPlayerResponse(Player player) { player_ = player; }

	public boolean isError() { return player_ == null; }
	public Player getPlayer() { return player_; }
}
