/*
 * Robolectric tests of libActivity start-up, read through Engine.calls: the order of native calls
 * during create, the orientation and fullscreen chosen, the static managers, and the layout being
 * attached. A device model check switches the flags passed to the engine, and the telemetry calls
 * are checked against the FlurryAgent stub.
 */
package com.talrolio.engine.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

import enginestub.Engine;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test public void launchesLikeTheLauncher() {
		libActivity game = Launch.game(new Intent(Intent.ACTION_MAIN).putExtra("ANDROID_FLAGS", "FLAG_A FLAG_B"));
		// Flags go to the engine twice, first empty, then the ANDROID_FLAGS extra, before the
		// landscape preference is asked.
		assertEquals(Arrays.asList("nativeInit", "nativePassFlags ", "nativePassFlags FLAG_A FLAG_B", "nativeDoesPreferLandscape"), Engine.calls);
		// 7 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, because Engine.prefersLandscape
		// starts false.
		assertEquals(7, game.getRequestedOrientation());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotNull(libActivity.audioSystem_);
		assertNotNull(libActivity.inputManager_);
		assertNotNull(libActivity.purchaseManager_);
		assertNotNull(libActivity.onlineManager_);
		assertNotNull(game.getRelativeParentLayout());
		assertTrue(game.getRelativeParentLayout().getParent() != null);

		Launch.controller.pause().resume().pause().stop().destroy();
		// nativeDone must be the last native call, so nothing reaches the engine after destroy.
		assertEquals("nativeDone", Engine.calls.get(Engine.calls.size() - 1));
	}

	@Test public void landscapeAndStreamboxFlags() {
		// Model "AFTM" is taken as an Amazon streambox, so the ANDROID_FLAGS extra is replaced by
		// AMAZONSTREAMBOX_VERSION.
		ShadowBuild.setModel("AFTM");
		// reset sets prefersLandscape back to false, so it has to come before the assignment.
		Engine.reset();
		Engine.prefersLandscape = true;
		libActivity game = org.robolectric.Robolectric.buildActivity(libActivity.class, new Intent().putExtra("ANDROID_FLAGS", "IGNORED")).create().get();
		assertEquals(Arrays.asList("nativeInit", "nativePassFlags ", "nativePassFlags AMAZONSTREAMBOX_VERSION", "nativeDoesPreferLandscape"), Engine.calls);
		// 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
		assertEquals(6, game.getRequestedOrientation());
		assertTrue(game.isAmazonStreambox());
	}

	@Test public void telemetryReachesFlurry() {
		Launch.game();
		// The event list may already hold earlier events, so the test reads its own events
		// relative to this count.
		int before = FlurryAgent.getEvents().size();
		libActivity.telemetryStart("KEY123");
		libActivity.telemetryEvent("level_start");
		libActivity.telemetryEventKeyValue("level_end", "score", "42");
		assertEquals("KEY123", FlurryAgent.getApiKey());
		FlurryAgent.Event start = FlurryAgent.getEvents().get(before);
		FlurryAgent.Event end = FlurryAgent.getEvents().get(before + 1);
		assertEquals("level_start", start.name);
		assertEquals("level_end", end.name);
		assertEquals("42", end.parameters.get("score"));
	}
}
