/*
 * Exercises the leaderboard, achievement and cloud-save calls of libActivity against the two
 * online providers, "google" and "gamecircle", and against an unknown one. Both services keep
 * static state, so each test first resets them. online() launches a fresh game, sets the three
 * toast messages, selects a provider and idles the main looper, so that work posted during setup,
 * such as the automatic sign-in, has finished. What the engine receives is read from Engine.calls,
 * and started() reads back the intent action of each activity the Google path starts.
 */
package com.talrolio.engine.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import enginestub.Engine;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	@Before public void freshServices() {
		Games.reset();
		AmazonGamesClient.reset();
	}

	private static libActivity online(String provider) {
		libActivity game = Launch.game();
		// These strings are the toasts checked later for sign-in, sign-out and failure.
		libActivity.onlineSetSignInMessages("Signing in", "Signing out", "Sign-in failed");
		libActivity.onlineSetupLeaderboardsAchievements(provider);
		idle();
		return game;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(libActivity game) {
		// Takes the next activity started for result and returns its intent action.
		return shadowOf(game).getNextStartedActivityForResult().intent.getAction();
	}

	@Test public void providerReported() {
		online("google");
		assertEquals("google", libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());
		assertTrue(libActivity.onlineAreLeaderboardsAchievementsSupported());
		online("gamecircle");
		assertEquals("gamecircle", libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());
		online("other");
		// An unknown provider is reported as the string "null" and supports nothing.
		assertEquals("null", libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());
		assertFalse(libActivity.onlineAreLeaderboardsAchievementsSupported());
	}

	@Test public void googleSignInAndOut() {
		libActivity game = online("google");
		assertTrue(libActivity.onlineIsSignedIn());
		assertTrue(ShadowToast.showedToast("Signing in"));
		assertEquals("Local Player", libActivity.onlineGetSignedInUsername());
		libActivity.onlineSignOut();
		assertFalse(libActivity.onlineIsSignedIn());
		assertTrue(ShadowToast.showedToast("Signing out"));
		// signIn(false) leaves the player signed out, while showing the leaderboards signs the
		// player in and then opens the view.
		libActivity.onlineSignIn(false);
		idle();
		assertFalse(libActivity.onlineIsSignedIn());
		libActivity.onlineShowLeaderboards();
		idle();
		assertTrue(libActivity.onlineIsSignedIn());
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", started(game));
		// A reconnect-required result from the leaderboard screen signs the player out.
		shadowOf(game).callOnActivityResult(OnlineManager.GOOGLE_REQUEST_ALL_LEADERBOARDS, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(libActivity.onlineIsSignedIn());
		libActivity.onlineSetupLeaderboardsAchievements("google");
		idle();
		// Setting up again after that starts no activity for result.
		assertEquals(null, shadowOf(game).getNextStartedActivityForResult());
		libActivity.onlineSignIn(true);
		idle();
		assertTrue(libActivity.onlineIsSignedIn());
		// A cancelled resolution shows the failure toast that was set in online().
		shadowOf(game).callOnActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowToast.showedToast("Sign-in failed"));
	}

	@Test public void googleLeaderboards() {
		libActivity game = online("google");
		libActivity.onlineShowLeaderboard("board");
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", started(game));
		for (int i = 1; i <= 30; i++)
			Games.Leaderboards.addScore("board", new Player("p" + i, "Player " + i), i * 10);
		libActivity.onlineSetLeaderboardScore("board", 155);
		// The other players score 10 to 300. The local player keeps 155 rather than the later,
		// lower 150, and ranks 16th because 15 scores (160 to 300) beat it.
		libActivity.onlineSetLeaderboardScore("board", 150);
		libActivity.onlineRetrieveLeaderboardTopScores("board", 50, false, false, 7);
		idle();
		// Although 50 were asked for, 26 calls run from the first entry to the end: 25 entries
		// plus the closing nativeLeaderboardFinished.
		assertEquals(26, Engine.calls.size() - Launch.indexOf("nativeLeaderboardAddEntry 1 Player 30 300 false 7"));
		assertTrue(Engine.calls.contains("nativeLeaderboardAddEntry 16 Local Player 155 true 7"));
		assertEquals("nativeLeaderboardFinished true 7", Engine.calls.get(Engine.calls.size() - 1));
		Engine.reset();
		libActivity.onlineRetrieveLeaderboardScoresAroundPlayer("board", 30, false, true, 8);
		idle();
		// Around rank 16, the window runs from rank 4 (270) to rank 28, twelve on either side,
		// which together with the finished call makes 26 calls.
		assertEquals("nativeLeaderboardAddEntry 4 Player 27 270 false 8", Engine.calls.get(0));
		assertEquals(26, Engine.calls.size());
		libActivity.onlineRetrieveLeaderboardTopScores("unknown", 10, false, false, 9);
		idle();
		// An unknown board ends with a finished call that carries false and the request's id.
		assertEquals("nativeLeaderboardFinished false 9", Engine.calls.get(Engine.calls.size() - 1));
	}

	@Test public void gameCircleLeaderboards() {
		online("gamecircle");
		libActivity.onlineShowLeaderboards();
		// GameCircle opens its own overlays: "all" for the list, and the board name for a single
		// board.
		assertEquals("all", AmazonGamesClient.getInstance().getLeaderboardsClient().getLastOverlay());
		libActivity.onlineShowLeaderboard("board");
		assertEquals("board", AmazonGamesClient.getInstance().getLeaderboardsClient().getLastOverlay());
		for (int i = 1; i <= 110; i++)
			AmazonGamesClient.getInstance().getLeaderboardsClient().addScore("board", new com.amazon.ags.api.player.Player("p" + i, "P" + i), i);
		libActivity.onlineSetLeaderboardScore("board", 500);
		libActivity.onlineRetrieveLeaderboardTopScores("board", 150, false, false, 3);
		idle();
		assertEquals("nativeLeaderboardAddEntry 1 LocalPlayer 500 true 3", Engine.calls.get(Launch.indexOf("nativeLeaderboardAddEntry")));
		// With 110 scores plus the local player's 500 in first place, a request for 150 returns
		// 100 entries plus the finished call, 101 calls in all.
		assertEquals(101, Engine.calls.size() - Launch.indexOf("nativeLeaderboardAddEntry"));
		libActivity.onlineRetrieveLeaderboardTopScores("unknown", 10, false, false, 4);
		idle();
		assertEquals("nativeLeaderboardFinished false 4", Engine.calls.get(Engine.calls.size() - 1));
	}

	@Test public void achievementsAndNotifications() {
		libActivity game = online("google");
		libActivity.onlineShowAchievements();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started(game));
		libActivity.onlineUnlockAchievement("first");
		assertTrue(Games.Achievements.isUnlocked("first"));
		libActivity.onlinePreferAchievementNotificationsAtTop();
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, Games.getGravityForPopups());
		libActivity.onlinePreferAchievementNotificationsAtBottom();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Games.getGravityForPopups());
		online("gamecircle");
		libActivity.onlineShowAchievements();
		libActivity.onlineUnlockAchievement("first");
		assertEquals(1, AmazonGamesClient.getInstance().getAchievementsClient().getOverlaysShown());
		// Unlocking on GameCircle sets the progress to 100 percent.
		assertEquals(100f, AmazonGamesClient.getInstance().getAchievementsClient().getProgress("first"), 0);
		libActivity.onlinePreferAchievementNotificationsAtTop();
		// On GameCircle, notification placement maps to TOP_CENTER or BOTTOM_CENTER; on Google, it
		// maps to top or bottom gravity, centred horizontally.
		assertEquals(PopUpLocation.TOP_CENTER, AmazonGamesClient.getInstance().getPopUpLocation());
		libActivity.onlinePreferAchievementNotificationsAtBottom();
		assertEquals(PopUpLocation.BOTTOM_CENTER, AmazonGamesClient.getInstance().getPopUpLocation());
	}

	@Test public void googleCloud() throws Exception {
		online("google");
		libActivity.onlineSaveToCloud("saved", "slot", "a save");
		// The save completes later, so the test waits until the snapshot holds data.
		Launch.until(() -> Games.Snapshots.getSavedData("slot") != null);
		assertTrue(libActivity.onlineLoadFromCloud("slot"));
		// The 5 is the byte length of "saved", and the callback runs on the GLThread.
		Launch.untilCalled("nativeLoadFromCloudWithDataCallback true 5");
		assertArrayEquals("saved".getBytes(), Engine.bytes);
		assertTrue(Engine.threads.get(Launch.indexOf("nativeLoadFromCloud")).startsWith("GLThread"));
		assertTrue(libActivity.onlineLoadFromCloud("never"));
		// Loading a slot with no saved data still returns true, and the engine gets the no-data
		// callback.
		Launch.untilCalled("nativeLoadFromCloudNoDataCallback false");
		// A conflicting copy with timestamp Long.MAX_VALUE wins, so the load hands back "newer"
		// and the snapshot then holds it too.
		Games.Snapshots.putConflict("slot", Long.MAX_VALUE, "newer".getBytes());
		Engine.reset();
		libActivity.onlineLoadFromCloud("slot");
		Launch.untilCalled("nativeLoadFromCloudWithDataCallback true 5");
		assertArrayEquals("newer".getBytes(), Engine.bytes);
		assertArrayEquals("newer".getBytes(), Games.Snapshots.getSavedData("slot"));
		// A conflict with timestamp 1 loses to the local save, so "mine" ends up stored.
		Games.Snapshots.putConflict("slot", 1, "older".getBytes());
		libActivity.onlineSaveToCloud("mine", "slot", "a save");
		Launch.until(() -> "mine".equals(new String(Games.Snapshots.getSavedData("slot"))));
	}

	@Test public void gameCircleCloud() throws Exception {
		online("gamecircle");
		assertFalse(libActivity.onlineAnyExternalCloudChanges());
		libActivity.onlineSaveToCloud("local", "slot", "a save");
		// A change arriving from the cloud under "gameData" sets the external-changes flag once
		// the main looper runs.
		AmazonGamesClient.getWhispersyncClient().putCloudValue("gameData", "cloud");
		idle();
		assertTrue(libActivity.onlineAnyExternalCloudChanges());
		assertTrue(libActivity.onlineLoadFromCloud("slot"));
		Launch.untilCalled("nativeLoadFromCloudWithDataCallback true 5");
		assertArrayEquals("cloud".getBytes(), Engine.bytes);
		// Loading returns the cloud value, 5 bytes long, and clears the flag.
		assertFalse(libActivity.onlineAnyExternalCloudChanges());
	}
}
