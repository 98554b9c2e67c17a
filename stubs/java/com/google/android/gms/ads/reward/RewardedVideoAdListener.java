/* Stand-in for Google Mobile Ads (see AdSize): what a rewarded video ad reports. */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	void onRewarded(RewardItem reward);
	void onRewardedVideoAdClosed();
}
