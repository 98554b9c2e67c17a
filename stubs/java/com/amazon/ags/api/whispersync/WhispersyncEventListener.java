/* Stand-in for Amazon GameCircle's Whispersync (see AmazonGamesClient): what a sync reports. */
package com.amazon.ags.api.whispersync;

public abstract class WhispersyncEventListener {
	public void onNewCloudData() {}
	public void onDataUploadedToCloud() {}
}
