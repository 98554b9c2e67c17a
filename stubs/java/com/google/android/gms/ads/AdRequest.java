/* Stand-in for Google Mobile Ads (see AdSize): an ad request; there is no ad server to ask. */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {}

	public static final class Builder {
		public AdRequest build() { return new AdRequest(); }
	}
}
