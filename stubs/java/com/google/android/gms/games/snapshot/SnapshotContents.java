/* Stand-in for Google Play Games services (see games/Games.java): a saved game's bytes. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
	private byte[] data_;

	SnapshotContents(byte[] data) { data_ = data; }

	public byte[] readFully() throws IOException { return data_.clone(); }

	public boolean writeBytes(byte[] data) {
		data_ = data.clone();
		return true;
	}
}
