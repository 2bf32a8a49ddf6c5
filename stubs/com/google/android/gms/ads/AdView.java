/*
 * Stand-in for Google Mobile Ads' banner view. There is no ad network here: loadAd shows a plain grey
 * banner at once and tells the listener onAdLoaded. resume and pause have no refresh to start or
 * stop; destroy drops the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdSize adSize = AdSize.SMART_BANNER;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.DKGRAY);
		if (adListener != null)
			adListener.onAdLoaded();
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int) (adSize.heightDp * getResources().getDisplayMetrics().density));
	}
}
