/*
 * Stand-in for Google Mobile Ads' rewarded video (see AdSize): a load fills at once; show covers
 * the activity with one plain solid-colour placeholder that closes on a tap, reporting its
 * reward as it closes.
 */
package com.google.android.gms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private final Activity activity_;
	private RewardedVideoAdListener listener_;
	private boolean loaded_ = false;
	private boolean paused_ = false;
	private View shown_ = null;

	public RewardedVideoAd(Activity activity) {
		activity_ = activity;
	}

	public Activity getActivity() { return activity_; }

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { listener_ = listener; }

	/**
	 * Fills at once with no ad server and no load callback; the real SDK loads asynchronously and
	 * reports the load to its listener.
	 */
	public void loadAd(String adUnitId, AdRequest request) { loaded_ = true; }

	public boolean isLoaded() { return loaded_; }

	public void show() {
		if (!loaded_ || shown_ != null)
			return;
		loaded_ = false;
		shown_ = new View(activity_);
		shown_.setBackgroundColor(Color.rgb(120, 40, 160));
		shown_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { close(); }
		});
		activity_.addContentView(shown_, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void close() {
		((ViewGroup) shown_.getParent()).removeView(shown_);
		shown_ = null;
		if (listener_ != null) {
			// Any close grants a fixed reward, watched or not.
			listener_.onRewarded(new RewardItem() {
				public String getType() { return "reward"; }
				public int getAmount() { return 1; }
			});
			listener_.onRewardedVideoAdClosed();
		}
	}

	public void pause(Context context) { paused_ = true; }
	public void resume(Context context) { paused_ = false; }
	public boolean isPaused() { return paused_; }
	public void destroy(Context context) { loaded_ = false; }
}
