/*
 * Stand-in for the Chartboost SDK (not served by any registry): interstitials for one app. A
 * cache request fills at once; a shown interstitial covers the activity with one plain
 * solid-colour placeholder that closes on a tap or on Back through onBackPressed.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	private static Activity activity_;
	private static String appId_;
	private static String appSignature_;
	private static ChartboostDelegate delegate_;
	private static final Set<String> cached_ = new HashSet<String>();
	private static View shown_;
	private static String shownLocation_;
	private static boolean paused_ = false;

	private Chartboost() {}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		activity_ = activity;
		appId_ = appId;
		appSignature_ = appSignature;
		cached_.clear();
		shown_ = null;
	}

	public static String getAppId() { return appId_; }
	public static String getAppSignature() { return appSignature_; }

	public static void setDelegate(ChartboostDelegate delegate) { delegate_ = delegate; }

	public static void cacheInterstitial(String location) {
		cached_.add(location);
		if (delegate_ != null)
			delegate_.didCacheInterstitial(location);
	}

	public static boolean hasInterstitial(String location) { return cached_.contains(location); }

	public static void showInterstitial(String location) {
		if (shown_ != null || !cached_.remove(location))
			return;
		shownLocation_ = location;
		shown_ = new View(activity_);
		shown_.setBackgroundColor(Color.rgb(30, 160, 90));
		shown_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { dismiss(); }
		});
		activity_.addContentView(shown_, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static boolean isAnyViewVisible() { return shown_ != null; }

	/** Closes a shown interstitial: true when there was one. */
	public static boolean onBackPressed() {
		if (shown_ == null)
			return false;
		dismiss();
		return true;
	}

	private static void dismiss() {
		((ViewGroup) shown_.getParent()).removeView(shown_);
		shown_ = null;
		if (delegate_ != null)
			delegate_.didDismissInterstitial(shownLocation_);
	}

	public static void onPause(Activity activity) { paused_ = true; }
	public static void onResume(Activity activity) { paused_ = false; }
	public static boolean isPaused() { return paused_; }
}
