package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (the analytics service is not rebuilt here): each hit
 * is written to Android's log instead of being sent.
 */
public class Tracker {
	public void send(Map<String, String> params) {
		Log.i("Tracker", "send " + params);
	}
}
