/* Stand-in for Google Play Games services (see games/Games.java): metadata to commit with a save. */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
	private final String description_;

	private SnapshotMetadataChange(String description) { description_ = description; }

	public String getDescription() { return description_; }

	public static final class Builder {
		private String description_;

		public Builder setDescription(String description) {
			description_ = description;
			return this;
		}

		public SnapshotMetadataChange build() { return new SnapshotMetadataChange(description_); }
	}
}
