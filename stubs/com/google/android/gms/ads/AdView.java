package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view (the ad service is not rebuilt here): an empty view
 * group whose load is answered as AdRequest describes.
 */
public class AdView extends FrameLayout {
	private String adUnitId;
	private AdListener adListener = new AdListener() {
	};

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		request.answer(adUnitId, adListener, null);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
