/* Stand-in for Google Play Games services (see games/Games.java): an opened saved game. */
package com.google.android.gms.games.snapshot;

public final class Snapshot {
	private final SnapshotMetadata metadata_;
	private final SnapshotContents contents_;

	public Snapshot(String uniqueName, long lastModifiedTimestamp, byte[] data) {
		metadata_ = new SnapshotMetadata(uniqueName, lastModifiedTimestamp);
		contents_ = new SnapshotContents(data);
	}

	public SnapshotMetadata getMetadata() { return metadata_; }
	public SnapshotContents getSnapshotContents() { return contents_; }
}
