/*
 * Stand-in for Google Mobile Ads (play-services-ads), which needs Play services and Google's ad
 * servers at run time: the banner sizes that AdvertManager uses, in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize LARGE_BANNER = new AdSize(320, 100);

	private final int width_;
	private final int height_;

	public AdSize(int width, int height) {
		width_ = width;
		height_ = height;
	}

	public int getWidth() { return width_; }
	public int getHeight() { return height_; }
}
