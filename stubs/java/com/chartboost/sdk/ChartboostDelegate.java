/* Stand-in for the Chartboost SDK (not served by any registry): what it reports. */
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
	public void didCacheInterstitial(String location) {}
	public void didDismissInterstitial(String location) {}
}
