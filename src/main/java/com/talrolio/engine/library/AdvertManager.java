/*
 * Shows AdMob banners and rewarded videos and Chartboost interstitials for the engine. Each public
 * setup call checks its provider ID on the calling thread and then posts its work through
 * onUiThread, so calls made in order also run in that order on the UI thread. setupBanners must
 * have run before setBannerArea, showBanner, hideBanner, refreshBanner or stopBanners find
 * anything to act on. A video asked for before it has loaded is flagged by playVideo and shown by
 * a later tick, and its close reports the reward to the engine on the render thread.
 */
package com.talrolio.engine.library;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Banners and videos on AdMob ("admob"), interstitials on Chartboost ("chartboost"). The engine
 * calls from its own thread, so all view work is posted to the UI thread; an unknown provider ID
 * sets nothing up.
 */
public class AdvertManager {
	private static final String TAG = "advertManager";
	private static final String CHARTBOOST_LOCATION = "Default";

	private final libActivity activity_;
	private FrameLayout bannerArea_ = null;
	private AdView banner_ = null;
	/**
	 * Volatile because it is written on the UI thread but read directly on the engine's thread by
	 * isInterstitialLoaded and onBackPressed.
	 */
	private volatile boolean interstitialsActive_ = false;
	private RewardedVideoAd video_ = null;
	private String videoAdUnitID_;
	/**
	 * Set by playVideo when the video isn't loaded yet; tick reads it every frame on the render
	 * thread, hence volatile.
	 */
	private volatile boolean videoWanted_ = false;
	/**
	 * The flag passed to the latest playVideo; with videoRewarded_ it decides what
	 * onRewardedVideoAdClosed reports.
	 */
	private boolean videoIncentivized_ = false;
	private boolean videoRewarded_ = false;

	public AdvertManager(android.content.Context context, libActivity activity) {
		activity_ = activity;
	}

	private void onUiThread(Runnable r) {
		activity_.runOnUiThread(r);
	}

	public void setupBanners(String providerID, final String adUnitID, final boolean large) {
		if (!providerID.equals("admob"))
			return;
		onUiThread(new Runnable() {
			public void run() {
				RelativeLayout layout = activity_.getRelativeParentLayout();
				// A second setup is ignored while a banner exists; with no overlay layout yet
				// nothing is created, so a later call can try again.
				if (banner_ != null || layout == null)
					return;
				// the banner is centred in an area that setBannerArea places
				bannerArea_ = new FrameLayout(activity_);
				banner_ = new AdView(activity_);
				banner_.setAdSize(large ? AdSize.LARGE_BANNER : AdSize.BANNER);
				banner_.setAdUnitId(adUnitID);
				// Starts hidden, so the banner loads but appears only after showBanner.
				banner_.setVisibility(View.GONE);
				bannerArea_.addView(banner_, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				// The area fills the overlay, so the margins from setBannerArea are what shrink it
				// around the centred banner.
				layout.addView(bannerArea_, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				banner_.loadAd(new AdRequest.Builder().build());
			}
		});
	}

	/** The area's margins in pixels from the overlay's edges. */
	public void setBannerArea(final float left, final float top, final float right, final float bottom) {
		onUiThread(new Runnable() {
			public void run() {
				if (bannerArea_ == null)
					return;
				// The cast holds because setupBanners added the area with
				// RelativeLayout.LayoutParams. The float margins are truncated, so a left of 10.7
				// becomes 10 pixels.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerArea_.getLayoutParams();
				params.setMargins((int) left, (int) top, (int) right, (int) bottom);
				bannerArea_.setLayoutParams(params);
			}
		});
	}

	private void setBannerVisibility(final int visibility) {
		onUiThread(new Runnable() {
			public void run() {
				if (banner_ != null)
					banner_.setVisibility(visibility);
			}
		});
	}

	public void showBanner() { setBannerVisibility(View.VISIBLE); }
	public void hideBanner() { setBannerVisibility(View.GONE); }

	public void refreshBanner() {
		onUiThread(new Runnable() {
			public void run() {
				if (banner_ != null)
					banner_.loadAd(new AdRequest.Builder().build());
			}
		});
	}

	public void stopBanners() {
		onUiThread(new Runnable() {
			public void run() {
				if (banner_ == null)
					return;
				((RelativeLayout) bannerArea_.getParent()).removeView(bannerArea_);
				banner_.destroy();
				banner_ = null;
				bannerArea_ = null;
			}
		});
	}

	public void setupInterstitials(String providerID, final String appID, final String appSignature) {
		if (!providerID.equals("chartboost"))
			return;
		onUiThread(new Runnable() {
			public void run() {
				Chartboost.startWithAppId(activity_, appID, appSignature);
				Chartboost.setDelegate(new ChartboostDelegate() {
					@Override public void didCacheInterstitial(String location) { Log.i(TAG, "interstitial cached " + location); }
					@Override public void didDismissInterstitial(String location) { Log.i(TAG, "interstitial dismissed " + location); }
				});
				// Set only after Chartboost is started, so request, show, pause and Back only
				// reach Chartboost once setup has run.
				interstitialsActive_ = true;
			}
		});
	}

	public void stopInterstitials() {
		onUiThread(new Runnable() {
			public void run() { interstitialsActive_ = false; }
		});
	}

	public void requestInterstitial() {
		onUiThread(new Runnable() {
			public void run() {
				if (interstitialsActive_)
					Chartboost.cacheInterstitial(CHARTBOOST_LOCATION);
			}
		});
	}

	public boolean isInterstitialLoaded() {
		// Runs on the caller's thread instead of being posted, so the engine gets an answer at
		// once.
		return interstitialsActive_ && Chartboost.hasInterstitial(CHARTBOOST_LOCATION);
	}

	public void showInterstitial() {
		onUiThread(new Runnable() {
			public void run() {
				if (interstitialsActive_)
					Chartboost.showInterstitial(CHARTBOOST_LOCATION);
			}
		});
	}

	/** UI thread: true when Back closed an advert. */
	public boolean onBackPressed() {
		return interstitialsActive_ && Chartboost.onBackPressed();
	}

	public void setupVideos(String providerID, final String adUnitID) {
		if (!providerID.equals("admob"))
			return;
		onUiThread(new Runnable() {
			public void run() {
				// Kept so playVideo can load the same unit again after a video has been shown.
				videoAdUnitID_ = adUnitID;
				video_ = MobileAds.getRewardedVideoAdInstance(activity_);
				video_.setRewardedVideoAdListener(new RewardedVideoAdListener() {
					public void onRewarded(RewardItem reward) {
						Log.i(TAG, "video reward " + reward.getAmount() + " " + reward.getType());
						videoRewarded_ = true;
					}

					public void onRewardedVideoAdClosed() {
						// The player earns the reward only when the play was incentivized and
						// onRewarded fired after playVideo cleared the flag; a reward on a play
						// started with false still reports false.
						final boolean rewarded = videoIncentivized_ && videoRewarded_;
						// The value is captured on the UI thread before the native callback is
						// queued for the render thread.
						activity_.runOnRenderThread(new Runnable() {
							public void run() { nativeVideoAdvertFinished(rewarded); }
						});
					}
				});
				video_.loadAd(videoAdUnitID_, new AdRequest.Builder().build());
			}
		});
	}

	public void stopVideos() {
		onUiThread(new Runnable() {
			public void run() {
				if (video_ != null)
					video_.destroy(activity_);
				video_ = null;
				videoWanted_ = false;
			}
		});
	}

	/** Shows the video when loaded; otherwise loads it, and tick shows it once loaded. */
	public void playVideo(final boolean incentivized) {
		onUiThread(new Runnable() {
			public void run() {
				if (video_ == null)
					return;
				videoIncentivized_ = incentivized;
				// Cleared for every play, so a reward from an earlier video can't carry over.
				videoRewarded_ = false;
				if (video_.isLoaded()) {
					video_.show();
				} else {
					// tick polls this flag and shows the video once the load below completes.
					videoWanted_ = true;
					video_.loadAd(videoAdUnitID_, new AdRequest.Builder().build());
				}
			}
		});
	}

	/** Each frame, from the render thread. */
	public void tick(float dt) {
		// Only the volatile flag is read on the render thread; nothing is posted on frames where
		// no video is waiting.
		if (videoWanted_) {
			onUiThread(new Runnable() {
				public void run() {
					// Checked again on the UI thread, because stopVideos or an earlier posted run
					// may have cleared the flag since the post.
					if (videoWanted_ && video_ != null && video_.isLoaded()) {
						// Cleared before show, so runs already posted by later ticks don't show
						// the video a second time.
						videoWanted_ = false;
						video_.show();
					}
				}
			});
		}
	}

	/**
	 * Unlike the calls above, pause and resume act directly on the caller's thread rather than
	 * posting.
	 */
	public void pause() {
		if (banner_ != null)
			banner_.pause();
		if (video_ != null)
			video_.pause(activity_);
		if (interstitialsActive_)
			Chartboost.onPause(activity_);
	}

	public void resume() {
		if (banner_ != null)
			banner_.resume();
		if (video_ != null)
			video_.resume(activity_);
		if (interstitialsActive_)
			Chartboost.onResume(activity_);
	}

	private static native void nativeVideoAdvertFinished(boolean rewarded);
}
