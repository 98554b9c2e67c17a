/* Stand-in for Google Mobile Ads (see AdSize): the reward a rewarded video ad grants. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
	String getType();
	int getAmount();
}
