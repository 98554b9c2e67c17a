/* Stand-in for Google Play Games services (see games/Games.java): achievements keep unlocks. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public final class Achievements {
	private final Set<String> unlocked_ = new HashSet<String>();

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	/**
	 * Ignores the client; real Play Games requires a connected one.
	 */
	public synchronized void unlock(GoogleApiClient client, String id) { unlocked_.add(id); }

	public synchronized boolean isUnlocked(String id) { return unlocked_.contains(id); }
}
