/*
 * Stand-in for Amazon GameCircle, whose service is the Amazon Games app: an in-memory service for
 * one local player. initialize calls onServiceReady on the main looper; leaderboards keep each
 * player's best score, achievements keep progress, Whispersync keeps developer strings.
 */
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
	/** The one local player. */
	public static final Player LOCAL_PLAYER = new Player("local-player", "LocalPlayer");

	private static AmazonGamesClient instance_ = new AmazonGamesClient();
	private static WhispersyncClient whispersync_ = new WhispersyncClient();

	private final AchievementsClient achievements_ = new AchievementsClient();
	private final LeaderboardsClient leaderboards_ = new LeaderboardsClient();
	private final PlayerClient players_ = new PlayerClient();
	private PopUpLocation popUpLocation_ = PopUpLocation.BOTTOM_CENTER;

	/** Forgets all that the service holds. */
	public static void reset() {
		instance_ = new AmazonGamesClient();
		whispersync_ = new WhispersyncClient();
	}

	public static void initialize(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { callback.onServiceReady(instance_); }
		});
	}

	public static AmazonGamesClient getInstance() { return instance_; }

	public static WhispersyncClient getWhispersyncClient() { return whispersync_; }

	public AchievementsClient getAchievementsClient() { return achievements_; }
	public LeaderboardsClient getLeaderboardsClient() { return leaderboards_; }
	public PlayerClient getPlayerClient() { return players_; }

	public void setPopUpLocation(PopUpLocation location) { popUpLocation_ = location; }
	public PopUpLocation getPopUpLocation() { return popUpLocation_; }
}
