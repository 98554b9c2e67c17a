/* Stand-in for Amazon GameCircle (see AmazonGamesClient): the answer to a scores load. */
package com.amazon.ags.api.leaderboards;

import java.util.List;

public final class GetScoresResponse {
	private final List<Score> scores_;

	GetScoresResponse(List<Score> scores) { scores_ = scores; }

	public boolean isError() { return scores_ == null; }
	public int getNumScores() { return scores_ == null ? 0 : scores_.size(); }
	public List<Score> getScores() { return scores_; }
}
