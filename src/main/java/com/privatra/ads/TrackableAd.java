package com.privatra.ads;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Base of the ad controls: reports their steps as Analytics events through the game's tracker.
 */
public class TrackableAd {
	protected Tracker tracker = null;

	public TrackableAd(Tracker tracker) {
		this.tracker = tracker;
	}

	protected void sendLog(String category, String action, String label, long value) {
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value)
				.build());
	}
}
