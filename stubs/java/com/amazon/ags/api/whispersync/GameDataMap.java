/* Stand-in for Amazon GameCircle's Whispersync (see AmazonGamesClient): the game's synced data by name. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GameDataMap {
	final Map<String, SyncableDeveloperString> strings_ = new LinkedHashMap<String, SyncableDeveloperString>();

	public synchronized SyncableDeveloperString getDeveloperString(String name) {
		SyncableDeveloperString string = strings_.get(name);
		if (string == null) {
			string = new SyncableDeveloperString();
			strings_.put(name, string);
		}
		return string;
	}
}
