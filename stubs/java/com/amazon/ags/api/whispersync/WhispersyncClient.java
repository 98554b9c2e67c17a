/*
 * Stand-in for Amazon GameCircle's Whispersync (see AmazonGamesClient): keeps developer strings.
 * synchronize uploads the changed ones and reports onDataUploadedToCloud on the main looper; a
 * test may put a cloud value, which raises onNewCloudData (in conflict when the local value
 * differs).
 */
package com.amazon.ags.api.whispersync;

import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

public final class WhispersyncClient {
	private final GameDataMap gameData_ = new GameDataMap();
	private WhispersyncEventListener listener_;

	public GameDataMap getGameData() { return gameData_; }

	public void setWhispersyncEventListener(WhispersyncEventListener listener) { listener_ = listener; }

	public void synchronize() {
		post(new Runnable() {
			public void run() {
				boolean uploaded = false;
				synchronized (gameData_) {
					for (SyncableDeveloperString string : gameData_.strings_.values())
						uploaded |= string.upload();
				}
				if (uploaded && listener_ != null)
					listener_.onDataUploadedToCloud();
			}
		});
	}

	public void flush() { synchronize(); }

	/** A value that another device synced to the cloud. */
	public void putCloudValue(String name, String value) {
		gameData_.getDeveloperString(name).receive(value);
		post(new Runnable() {
			public void run() {
				if (listener_ != null)
					listener_.onNewCloudData();
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
