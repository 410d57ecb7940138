/*
 * Exercises the ad controls under Robolectric: loading banners and interstitials through
 * per-location lists of ad unit IDs, the rotation among those IDs, and the Analytics events the
 * controls send. Hits stands in for the game's tracker and keeps each event as action and label,
 * so most tests judge what happened by the events sent. The tests expect that an ID which fails to
 * load passes on to the next one, that a load started while another runs is dropped, and that
 * loading stops once every ID has failed.
 */
package com.privatra.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdFloorControlTest {
	static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
	static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

	/** The game's tracker, keeping each hit as "action: label". */
	static class Hits extends Tracker {
		final List<String> events = new ArrayList<String>();

		@Override
		public void send(Map<String, String> params) {
			// &ea and &el are the Analytics keys for event action and label, as set by
			// HitBuilders.EventBuilder.
			events.add(params.get("&ea") + ": " + params.get("&el"));
		}

		/**
		 * True if some event has exactly this action and a label that contains labelPart.
		 */
		boolean has(String action, String labelPart) {
			for (String event : events) {
				if (event.startsWith(action + ": ") && event.contains(labelPart))
					return true;
			}
			return false;
		}
	}

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final Hits hits = new Hits();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The banner in the default layout, the last view added to the activity's content. */
	private AdView adView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner control adds a layout as the content's last child and puts the AdView first
		// in it.
		return (AdView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
	}

	private ITSGAdFloorControlBanner banner() {
		ITSGAdFloorControlBanner banner = new ITSGAdFloorControlBanner(activity, true, hits);
		// The malformed ID comes first, so the first load fails and falls through to BANNER_ID.
		banner.add("menu", "malformed", 1);
		banner.add("menu", BANNER_ID, 1);
		return banner;
	}

	@Test
	public void bannerFallsThroughToTheNextIdAndIsShownWhereAsked() {
		banner().loadAndShowBanner("menu", "false", "true", "false", "false", "true", "false", null);
		idle();

		assertTrue(hits.has("Banner Error", "with id: malformed"));
		assertTrue(hits.has("Banner Loaded", "with id: " + BANNER_ID));
		assertTrue(adView().isShown());
		int[] rules = ((RelativeLayout.LayoutParams) adView().getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		// Top alignment was not requested, so that rule stays 0.
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
	}

	@Test
	public void interstitialIsReadyAfterLoadingAndOpensWhenShown() {
		ITSGAdFloorControlInterstitial interstitial = new ITSGAdFloorControlInterstitial(activity, hits);
		// Called before any ad is loaded, to show that this call does not disturb the later load.
		interstitial.showInterstitial();
		interstitial.add("level_end", INTERSTITIAL_ID, 2);
		interstitial.loadInterstitial("level_end", false);
		idle();
		assertTrue(interstitial.isRead());

		interstitial.showInterstitial();

		// Showing uses up the loaded ad.
		assertFalse(interstitial.isRead());
		assertTrue(hits.has("Interstitial Open", "onAdOpened"));
	}

	@Test
	public void idsRotateByTheirTriesAndRestartAfterShowing() {
		ITSGAdFloorControlIdsControl ids = new ITSGAdFloorControlIdsControl(activity, hits);
		ids.add("menu", "A", 2);
		ids.add("menu", "B", 1);
		List<String> order = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
			order.add(ids.getNextIdForLocation("menu"));
		// Each ID gets as many tries in a row as its count: A twice, B once, then A again, giving
		// A, A, B, A, A.
		assertEquals(Arrays.asList("A", "A", "B", "A", "A"), order);

		ids.setIsLoading("menu");
		ids.setIsShowing();

		// After a load and a show, the rotation starts over at the first ID's first try.
		assertEquals("A", ids.getNextIdForLocation("menu"));
		assertEquals(1, ids.getCurrentTry());
	}

	@Test
	public void eventReachesTheTracker() {
		new TrackableAd(hits).sendLog("ITSGAdFloorControl", "Banner Open", "onAdOpened", 0);

		assertEquals(Arrays.asList("Banner Open: onAdOpened"), hits.events);
	}

	@Test
	public void loadWhileAnotherLoadsIsDropped() {
		ITSGAdFloorControlBanner banner = banner();
		banner.add("game", BANNER_ID, 1);
		banner.loadAndShowBanner("menu", "false", "true", "false", "false", "false", "false", null);
		banner.loadAndShowBanner("game", "true", "false", "false", "false", "false", "false", null);
		ITSGAdFloorControlInterstitial interstitial = new ITSGAdFloorControlInterstitial(activity, hits);
		interstitial.add("level_end", INTERSTITIAL_ID, 1);
		interstitial.add("pause", INTERSTITIAL_ID, 1);
		interstitial.loadInterstitial("level_end", false);
		interstitial.loadInterstitial("pause", false);
		idle();

		// No ID was fetched for the second location of either kind, so each second load was
		// dropped while the first one ran.
		assertFalse(hits.has("Getting ID", "location: game"));
		assertFalse(hits.has("Getting ID", "location: pause"));
		assertTrue(adView().isShown());
		assertTrue(interstitial.isRead());
	}

	@Test
	public void loadsStopWhenEveryIdHasFailedAndFreeTheLocation() {
		ITSGAdFloorControlBanner banner = new ITSGAdFloorControlBanner(activity, true, hits);
		banner.add("menu", "malformed", 2);
		banner.add("game", BANNER_ID, 1);
		ITSGAdFloorControlInterstitial interstitial = new ITSGAdFloorControlInterstitial(activity, hits);
		interstitial.add("pause", "malformed", 2);
		interstitial.add("level_end", INTERSTITIAL_ID, 1);
		banner.loadAndShowBanner("menu", "false", "true", "false", "false", "false", "false", null);
		interstitial.loadInterstitial("pause", false);
		// Twenty single tasks bound the run even when failed loads post new tries.
		for (int i = 0; i < 20; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		int errors = 0;
		for (String event : hits.events)
			errors += event.contains("Error: ") ? 1 : 0;
		// Two tries for each malformed ID, one banner and one interstitial, give four errors,
		// after which both controls stop.
		assertEquals(4, errors);

		// A different location now loads, showing that the failed loads freed each control.
		banner.loadAndShowBanner("game", "false", "true", "false", "false", "false", "false", null);
		interstitial.loadInterstitial("level_end", false);
		idle();
		assertTrue(adView().isShown());
		assertTrue(interstitial.isRead());
	}

	@Test
	public void bannerLoadedWithoutShowingWaitsForShowBannerAndHides() {
		ITSGAdFloorControlBanner banner = banner();
		// Loads without showing, so the banner stays hidden until showBanner is called.
		banner.loadBanner("menu", "true", "false", "false", "false", "false", "false", null);
		idle();
		assertTrue(banner.isReady());
		assertFalse(adView().isShown());

		banner.showBanner();
		assertTrue(adView().isShown());

		banner.hideBanner();
		assertFalse(adView().isShown());
	}
}
