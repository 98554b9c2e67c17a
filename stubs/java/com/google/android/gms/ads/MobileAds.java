/* Stand-in for Google Mobile Ads (see AdSize): hands out the rewarded video ad, one per activity. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	private static RewardedVideoAd rewardedVideoAd_;

	private MobileAds() {}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd_ == null || rewardedVideoAd_.getActivity() != context)
			rewardedVideoAd_ = new RewardedVideoAd((Activity) context);
		return rewardedVideoAd_;
	}
}
