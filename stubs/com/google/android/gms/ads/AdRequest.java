package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

/**
 * Stand-in for Google Mobile Ads' AdRequest (the ad service is not rebuilt here). A load is
 * decided from the ad unit id alone and answered later on the main looper: an id of AdMob's form
 * loads, any other fails with ERROR_CODE_INVALID_REQUEST.
 */
public class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");

	void answer(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
					if (onLoaded != null)
						onLoaded.run();
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
