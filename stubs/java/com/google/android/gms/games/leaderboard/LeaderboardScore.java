/* Stand-in for Google Play Games services (see games/Games.java): one ranked entry. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * A final class holding fixed values in this stub, whereas Play Games services declares
 * LeaderboardScore as an interface.
 */
public final class LeaderboardScore {
	private final Player holder_;
	private final long rawScore_;
	private final long rank_;

	LeaderboardScore(Player holder, long rawScore, long rank) {
		holder_ = holder;
		rawScore_ = rawScore;
		rank_ = rank;
	}

	public Player getScoreHolder() { return holder_; }
	public String getScoreHolderDisplayName() { return holder_.getDisplayName(); }
	public long getRawScore() { return rawScore_; }
	public long getRank() { return rank_; }
}
