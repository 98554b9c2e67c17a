/* Stand-in for Amazon GameCircle's Whispersync (see AmazonGamesClient): a synced string. */
package com.amazon.ags.api.whispersync.model;

public final class SyncableDeveloperString {
	private String value_ = null;
	private String cloudValue_ = null;
	private boolean changed_ = false;
	private boolean inConflict_ = false;

	public synchronized boolean isSet() { return value_ != null; }
	public synchronized String getValue() { return value_; }
	public synchronized String getCloudValue() { return cloudValue_; }
	public synchronized boolean inConflict() { return inConflict_; }
	public synchronized void markAsResolved() { inConflict_ = false; }

	public synchronized void setValue(String value) {
		value_ = value;
		changed_ = true;
	}

	/** Sends a changed local value to the cloud; true when there was one. */
	public synchronized boolean upload() {
		if (!changed_ || inConflict_)
			return false;
		cloudValue_ = value_;
		changed_ = false;
		return true;
	}

	/** A value from the cloud: taken when nothing differs locally, else in conflict. */
	public synchronized void receive(String cloudValue) {
		cloudValue_ = cloudValue;
		if (value_ == null || value_.equals(cloudValue))
			value_ = cloudValue;
		else
			inConflict_ = true;
	}
}
