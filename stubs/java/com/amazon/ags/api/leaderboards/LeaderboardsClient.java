/*
 * Stand-in for Amazon GameCircle (see AmazonGamesClient): leaderboards keep each player's best
 * score and answer loads with all of them, ranked. A leaderboard exists once it has a score;
 * loading another answers an error.
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LeaderboardsClient {
	private final Map<String, Map<Player, Long>> boards_ = new HashMap<String, Map<Player, Long>>();
	private String lastOverlay_ = null;

	/** "all" for the leaderboards overlay, else the leaderboard that the last overlay showed. */
	public String getLastOverlay() { return lastOverlay_; }

	public void showLeaderboardsOverlay() { lastOverlay_ = "all"; }
	public void showLeaderboardOverlay(String leaderboardId) { lastOverlay_ = leaderboardId; }

	public void submitScore(String leaderboardId, long score) {
		addScore(leaderboardId, AmazonGamesClient.LOCAL_PLAYER, score);
	}

	/** A score from any player, as other players' devices submit them. */
	public synchronized void addScore(String leaderboardId, Player player, long score) {
		Map<Player, Long> board = boards_.get(leaderboardId);
		if (board == null) {
			board = new LinkedHashMap<Player, Long>();
			boards_.put(leaderboardId, board);
		}
		Long best = board.get(player);
		if (best == null || score > best)
			board.put(player, score);
	}

	public synchronized AGResponseHandle<GetScoresResponse> getScores(String leaderboardId, LeaderboardFilter filter) {
		Map<Player, Long> board = boards_.get(leaderboardId);
		List<Score> scores = null;
		if (board != null) {
			List<Map.Entry<Player, Long>> entries = new ArrayList<Map.Entry<Player, Long>>(board.entrySet());
			Collections.sort(entries, new Comparator<Map.Entry<Player, Long>>() {
				public int compare(Map.Entry<Player, Long> a, Map.Entry<Player, Long> b) { return b.getValue().compareTo(a.getValue()); }
			});
			scores = new ArrayList<Score>();
			for (int i = 0; i < entries.size(); i++)
				scores.add(new Score(entries.get(i).getKey(), entries.get(i).getValue(), i + 1));
		}
		return new AGResponseHandle<GetScoresResponse>(new GetScoresResponse(scores));
	}
}
