/* Stand-in for Amazon GameCircle (see AmazonGamesClient): one ranked entry. */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.player.Player;

/**
 * getScores in LeaderboardsClient gives ranks counting from 1.
 */
public final class Score {
	private final Player player_;
	private final long scoreValue_;
	private final int rank_;

	Score(Player player, long scoreValue, int rank) {
		player_ = player;
		scoreValue_ = scoreValue;
		rank_ = rank;
	}

	public Player getPlayer() { return player_; }
	public long getScoreValue() { return scoreValue_; }
	public int getRank() { return rank_; }
}
