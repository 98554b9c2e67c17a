/*
 * Stand-in for Google Play Games services (play-services-games), which need Play services and
 * Google's servers at run time: an in-memory Play Games for one local player. Leaderboards keep
 * submitted scores, achievements keep unlocks, snapshots keep named data; the screens' intents are
 * plain Intents; status codes keep Google's values.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	/** The one local player. */
	public static final Player LOCAL_PLAYER = new Player("local-player", "Local Player");

	public static final Players Players = new Players();
	public static Leaderboards Leaderboards = new Leaderboards();
	public static Achievements Achievements = new Achievements();
	public static Snapshots Snapshots = new Snapshots();

	private static int gravityForPopups_ = 0;

	private Games() {}

	/** Forgets all that the service holds. */
	public static void reset() {
		Leaderboards = new Leaderboards();
		Achievements = new Achievements();
		Snapshots = new Snapshots();
		gravityForPopups_ = 0;
	}

	public static void setGravityForPopups(GoogleApiClient client, int gravity) { gravityForPopups_ = gravity; }

	public static int getGravityForPopups() { return gravityForPopups_; }

	public static void signOut(GoogleApiClient client) {}
}
