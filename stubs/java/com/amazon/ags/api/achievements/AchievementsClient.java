/* Stand-in for Amazon GameCircle (see AmazonGamesClient): achievements keep their progress. */
package com.amazon.ags.api.achievements;

import java.util.HashMap;
import java.util.Map;

public final class AchievementsClient {
	private final Map<String, Float> progress_ = new HashMap<String, Float>();
	private int overlaysShown_ = 0;

	/**
	 * Only counts the request; GameCircle would show its achievements overlay.
	 */
	public void showAchievementsOverlay() { overlaysShown_++; }
	public int getOverlaysShown() { return overlaysShown_; }

	public synchronized void updateProgress(String achievementId, float percentComplete) {
		Float old = progress_.get(achievementId);
		progress_.put(achievementId, Math.max(percentComplete, old == null ? 0f : old));
	}

	public synchronized float getProgress(String achievementId) {
		Float progress = progress_.get(achievementId);
		return progress == null ? 0f : progress;
	}
}
