/*
 * Stand-in for Google Mobile Ads' banner view (see AdSize): one plain solid-colour placeholder of
 * the banner's size. A load always fills at once, since there is no ad server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdSize adSize_ = AdSize.BANNER;
	private String adUnitId_;
	private int loads_ = 0;
	private boolean paused_ = false;
	private boolean destroyed_ = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) { adSize_ = adSize; }
	public AdSize getAdSize() { return adSize_; }
	public void setAdUnitId(String adUnitId) { adUnitId_ = adUnitId; }
	public String getAdUnitId() { return adUnitId_; }

	public void loadAd(AdRequest request) {
		loads_++;
		// a new placeholder ad each load
		setBackgroundColor(loads_ % 2 == 1 ? Color.rgb(40, 110, 200) : Color.rgb(200, 120, 30));
	}

	/** How many ads this view has loaded. */
	public int getLoadCount() { return loads_; }

	public void pause() { paused_ = true; }
	public void resume() { paused_ = false; }
	public boolean isPaused() { return paused_; }
	public void destroy() { destroyed_ = true; }
	public boolean isDestroyed() { return destroyed_; }

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(adSize_.getWidth() * density), Math.round(adSize_.getHeight() * density));
	}
}
