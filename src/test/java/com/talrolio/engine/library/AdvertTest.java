/*
 * Drives the advert calls of libActivity against banner, interstitial and rewarded video SDK
 * classes, then checks the views and SDK state that result. Each test starts with Launch.game,
 * which builds a fresh resumed activity and clears Engine.calls, so a later Launch.game in the
 * same test starts again from an empty overlay. Banners sit in a FrameLayout that is the first
 * child of the activity's RelativeLayout overlay. Video adverts are added as the last child of the
 * content view, which is where tapShownAd clicks.
 */
package com.talrolio.engine.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enginestub.Engine;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
	/**
	 * Clicking the newest child of android.R.id.content dismisses whichever video advert was added
	 * last.
	 */
	private static void tapShownAd() {
		ViewGroup content = Launch.controller.get().findViewById(android.R.id.content);
		content.getChildAt(content.getChildCount() - 1).performClick();
	}

	@Test public void banners() {
		libActivity game = Launch.game();
		// The third argument picks the size: true yields LARGE_BANNER here, and false yields
		// BANNER in the second half.
		libActivity.advertSetupBanners("admob", "banner-unit", true);
		RelativeLayout overlay = game.getRelativeParentLayout();
		FrameLayout area = (FrameLayout) overlay.getChildAt(0);
		AdView banner = (AdView) area.getChildAt(0);
		assertEquals(AdSize.LARGE_BANNER, banner.getAdSize());
		assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// The margins are checked by their sum, 10+20+30+40 = 100, and by the top value of 20, so
		// left, right and bottom may come from the arguments in any order.
		libActivity.advertSetBannerArea(10, 20, 30, 40);
		RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) area.getLayoutParams();
		assertEquals(10 + 20 + 30 + 40, margins.leftMargin + margins.topMargin + margins.rightMargin + margins.bottomMargin);
		assertEquals(20, margins.topMargin);
		// A banner that has been set up stays GONE until advertShowBanner is called.
		assertEquals(View.GONE, banner.getVisibility());
		libActivity.advertShowBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		libActivity.advertHideBanner();
		assertEquals(View.GONE, banner.getVisibility());
		libActivity.advertRefreshBanner();
		// After one refresh the banner reports two loads in all.
		assertEquals(2, banner.getLoadCount());
		libActivity.advertStopBanners();
		// Stopping removes the banner area from the overlay and destroys the AdView.
		assertEquals(0, overlay.getChildCount());
		assertTrue(banner.isDestroyed());

		game = Launch.game();
		libActivity.advertSetupBanners("admob", "banner-unit", false);
		assertEquals(AdSize.BANNER, ((AdView) ((FrameLayout) game.getRelativeParentLayout().getChildAt(0)).getChildAt(0)).getAdSize());
	}

	@Test public void interstitialsAndBack() {
		libActivity game = Launch.game();
		libActivity.advertSetupInterstitials("chartboost", "app-id", "app-signature");
		assertEquals("app-id", Chartboost.getAppId());
		assertEquals("app-signature", Chartboost.getAppSignature());
		assertFalse(libActivity.advertIsInterstitialLoaded());
		libActivity.advertRequestInterstitial();
		assertTrue(libActivity.advertIsInterstitialLoaded());
		libActivity.advertShowInterstitial();
		assertTrue(Chartboost.isAnyViewVisible());
		// The first back press only closes the visible interstitial, so Engine.calls must not yet
		// hold nativeHandleBack; the second press reaches the engine.
		game.onBackPressed();
		assertFalse(Chartboost.isAnyViewVisible());
		assertEquals(-1, Launch.indexOf("nativeHandleBack"));
		game.onBackPressed();
		assertTrue(Engine.calls.contains("nativeHandleBack"));
		libActivity.advertRequestInterstitial();
		// Stopping after a request clears the loaded state.
		libActivity.advertStopInterstitials();
		assertFalse(libActivity.advertIsInterstitialLoaded());
	}

	@Test public void videosRewardOnlyIncentivizedPlays() throws Exception {
		Launch.game();
		libActivity.advertSetupVideos("admob", "video-unit");
		libActivity.advertPlayVideo(true);
		tapShownAd();
		// Runs the main looper until the engine hears that the video finished with true.
		Launch.untilCalled("nativeVideoAdvertFinished true");

		libActivity.advertPlayVideo(false);
		ViewGroup content = Launch.controller.get().findViewById(android.R.id.content);
		int views = content.getChildCount();
		final EngineRenderer renderer = Launch.glView().GetRenderer();
		// With false the advert is not shown at once: it needs one rendered frame and then a run
		// of the main looper before the content view gains one child.
		Launch.onRenderThread(() -> { renderer.onDrawFrame(null); });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(views + 1, content.getChildCount());
		tapShownAd();
		Launch.untilCalled("nativeVideoAdvertFinished false");
	}

	@Test public void pauseResumeAndUnknownProvider() {
		libActivity game = Launch.game();
		libActivity.advertSetupBanners("admob", "banner-unit", false);
		libActivity.advertSetupInterstitials("chartboost", "app-id", "app-signature");
		libActivity.advertSetupVideos("admob", "video-unit");
		AdView banner = (AdView) ((FrameLayout) game.getRelativeParentLayout().getChildAt(0)).getChildAt(0);
		Launch.controller.pause();
		// Pausing the activity pauses all three SDK objects, and resuming resumes all three.
		assertTrue(banner.isPaused() && Chartboost.isPaused() && MobileAds.getRewardedVideoAdInstance(game).isPaused());
		Launch.controller.resume();
		assertFalse(banner.isPaused() || Chartboost.isPaused() || MobileAds.getRewardedVideoAdInstance(game).isPaused());

		game = Launch.game();
		// An unrecognised provider name adds no banner area and never reports an interstitial as
		// loaded, even after a request.
		libActivity.advertSetupBanners("other", "banner-unit", false);
		libActivity.advertSetupInterstitials("other", "app-id", "app-signature");
		libActivity.advertRequestInterstitial();
		assertEquals(0, game.getRelativeParentLayout().getChildCount());
		assertFalse(libActivity.advertIsInterstitialLoaded());
	}
}
