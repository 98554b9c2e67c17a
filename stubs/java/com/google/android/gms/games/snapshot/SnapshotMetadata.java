/* Stand-in for Google Play Games services (see games/Games.java): a saved game's metadata. */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
	private final String uniqueName_;
	private final long lastModifiedTimestamp_;

	SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
		uniqueName_ = uniqueName;
		lastModifiedTimestamp_ = lastModifiedTimestamp;
	}

	public String getUniqueName() { return uniqueName_; }
	public long getLastModifiedTimestamp() { return lastModifiedTimestamp_; }
}
