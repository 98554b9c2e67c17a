/*
 * Stand-in for Google Play Games services (see games/Games.java): leaderboards keep each player's
 * best score and answer top and player-centred loads from them with ranks. A leaderboard exists
 * once it has a score; loading another answers STATUS_INTERNAL_ERROR. A load asks for 1 to 25 scores.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {
	public interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
		void release();
	}

	/** Leaderboard to each player's best score. */
	private final Map<String, Map<Player, Long>> boards_ = new HashMap<String, Map<Player, Long>>();

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		addScore(leaderboardId, Games.LOCAL_PLAYER, score);
	}

	/** A score from any player, as other players' devices submit them. */
	public synchronized void addScore(String leaderboardId, Player player, long score) {
		Map<Player, Long> board = boards_.get(leaderboardId);
		if (board == null) {
			board = new LinkedHashMap<Player, Long>();
			boards_.put(leaderboardId, board);
		}
		Long best = board.get(player);
		// Keeps the highest score only; a real leaderboard can be configured to rank lower scores
		// first.
		if (best == null || score > best)
			board.put(player, score);
	}

	/**
	 * Span, collection and forceReload are ignored, so every load ranks the board's all-time best
	 * scores of all its players, while the real service filters by time span and by public or
	 * social collection.
	 */
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
		return load(leaderboardId, maxResults, false);
	}

	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
		return load(leaderboardId, maxResults, true);
	}

	private synchronized PendingResult<LoadScoresResult> load(String leaderboardId, int maxResults, boolean aroundPlayer) {
		if (maxResults < 1 || maxResults > 25)
			throw new IllegalArgumentException("maxResults must be between 1 and 25");
		Map<Player, Long> board = boards_.get(leaderboardId);
		final Status status = new Status(board == null ? GamesStatusCodes.STATUS_INTERNAL_ERROR : GamesStatusCodes.STATUS_OK);
		final List<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
		if (board != null) {
			List<Map.Entry<Player, Long>> entries = new ArrayList<Map.Entry<Player, Long>>(board.entrySet());
			Collections.sort(entries, new Comparator<Map.Entry<Player, Long>>() {
				public int compare(Map.Entry<Player, Long> a, Map.Entry<Player, Long> b) { return b.getValue().compareTo(a.getValue()); }
			});
			int first = 0;
			if (aroundPlayer) {
				for (int i = 0; i < entries.size(); i++) {
					if (entries.get(i).getKey() == Games.LOCAL_PLAYER)
						first = Math.max(0, Math.min(i - maxResults / 2, entries.size() - maxResults));
				}
			}
			for (int i = first; i < Math.min(entries.size(), first + maxResults); i++)
				ranked.add(new LeaderboardScore(entries.get(i).getKey(), entries.get(i).getValue(), i + 1));
		}
		return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
			public Status getStatus() { return status; }
			public LeaderboardScoreBuffer getScores() { return new LeaderboardScoreBuffer(ranked); }
			public void release() {}
		});
	}
}
