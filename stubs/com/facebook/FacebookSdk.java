package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's entry point (a sign-in and sharing service, not rebuilt here).
 */
public final class FacebookSdk {
	public static void sdkInitialize(Context applicationContext) {
		Log.i("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
	}
}
