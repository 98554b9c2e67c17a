/*
 * Stand-in for Google Play Games services (see games/Games.java): saved games kept by name.
 * Opening a missing name without createIfMissing answers STATUS_SNAPSHOT_NOT_FOUND; commitAndClose
 * stores. A version written on another device (putConflict) makes the next open answer
 * STATUS_SNAPSHOT_CONFLICT until resolveConflict picks one.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Snapshots {
	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();
		Snapshot getConflictingSnapshot();
		String getConflictId();
	}

	private final Map<String, Snapshot> saved_ = new HashMap<String, Snapshot>();
	private final Map<String, Snapshot> conflicts_ = new HashMap<String, Snapshot>();

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing) {
		Snapshot saved = saved_.get(name);
		if (conflicts_.containsKey(name))
			return result(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, copy(saved), copy(conflicts_.get(name)), name);
		if (saved != null)
			return result(GamesStatusCodes.STATUS_OK, copy(saved), null, null);
		if (createIfMissing)
			return result(GamesStatusCodes.STATUS_OK, new Snapshot(name, System.currentTimeMillis(), new byte[0]), null, null);
		return result(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
	}

	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		conflicts_.remove(conflictId);
		saved_.put(conflictId, copy(snapshot));
		return result(GamesStatusCodes.STATUS_OK, copy(snapshot), null, null);
	}

	public synchronized void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		String name = snapshot.getMetadata().getUniqueName();
		saved_.put(name, new Snapshot(name, System.currentTimeMillis(), bytes(snapshot)));
	}

	/** Nothing is held open here, so there is nothing to discard. */
	public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {}

	/** A version of name saved on another device at timestamp. */
	public synchronized void putConflict(String name, long timestamp, byte[] data) {
		conflicts_.put(name, new Snapshot(name, timestamp, data));
	}

	/** The stored bytes of name, or null. */
	public synchronized byte[] getSavedData(String name) {
		return saved_.containsKey(name) ? bytes(saved_.get(name)) : null;
	}

	private static byte[] bytes(Snapshot snapshot) {
		try {
			return snapshot.getSnapshotContents().readFully();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Snapshot copy(Snapshot snapshot) {
		return (snapshot == null) ? null : new Snapshot(snapshot.getMetadata().getUniqueName(), snapshot.getMetadata().getLastModifiedTimestamp(), bytes(snapshot));
	}

	private static PendingResult<OpenSnapshotResult> result(int statusCode, final Snapshot snapshot, final Snapshot conflicting, final String conflictId) {
		final Status status = new Status(statusCode);
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
			public Status getStatus() { return status; }
			public Snapshot getSnapshot() { return snapshot; }
			public Snapshot getConflictingSnapshot() { return conflicting; }
			public String getConflictId() { return conflictId; }
		});
	}
}
