/* Stand-in for Google Play Games services (see games/Games.java): loaded entries. */
package com.google.android.gms.games.leaderboard;

import java.util.List;

public final class LeaderboardScoreBuffer {
	private final List<LeaderboardScore> scores_;

	LeaderboardScoreBuffer(List<LeaderboardScore> scores) { scores_ = scores; }

	public int getCount() { return scores_.size(); }
	public LeaderboardScore get(int index) { return scores_.get(index); }
}
