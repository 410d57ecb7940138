/*
 * Shows Google Mobile Ads banners either in a RelativeLayout passed by the caller or in a default
 * full-screen RelativeLayout laid over the activity content. loadBanner turns the alignment
 * strings into layout rules and builds a listener for that call; setAdUnitIdAndLoad then gets the
 * next id from the id control and rebuilds the AdView on the UI thread. The listener either shows
 * or hides the loaded banner, or asks for the next id after a failure. All view changes are posted
 * through runOnUiThread, and the context given to the constructor must be an Activity.
 */
package com.privatra.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

/**
 * Banner that works through a per-location list of ad unit ids held by
 * ITSGAdFloorControlIdsControl. Each load failure retries with the next id until every id has had
 * its tries, and only one location can be loading at a time.
 */
public class ITSGAdFloorControlBanner extends TrackableAd {
	
	private Context ctx = null;
	private Activity activity = null;

	/**
	 * Holds the id lists and the single loading slot that every loadBanner call checks.
	 */
	private ITSGAdFloorControlIdsControl adIdControl = null;
	/**
	 * Built once per accepted loadBanner call and attached to each AdView created for that call's
	 * retries, so every retry keeps the same location and container.
	 */
	private AdListener currentBannerListener = null;
	private AdView adView = null;
	/**
	 * Reused each time the AdView is rebuilt, so a retry keeps the alignment of the call that
	 * started it.
	 */
	private RelativeLayout.LayoutParams currentRelativeParams = null;
	/**
	 * Only created when createDefaultLayout is true; loads with a null container add the banner
	 * here.
	 */
	private RelativeLayout relativeLayout = null;
	private boolean isBannerReady = false;
	/**
	 * Kept as a field so the listener reads the value set by the latest loadBanner call.
	 */
	private boolean isShowImediatly = false;
	
	/**
	 * Whichever container holds the current AdView; its visibility is switched together with the
	 * banner's.
	 */
	private View parentContainer = null;
	
	public ITSGAdFloorControlBanner (Context ctx, boolean createDefaultLayout, Tracker tracker){
		super(tracker);
		
		Log.w(getClass().getName(), "Initalizing... ");
		
		this.ctx = ctx;
		// The cast means a plain Context that is not an Activity fails here.
		this.activity = (Activity) this.ctx;
		this.tracker = tracker;
		
		adIdControl = new ITSGAdFloorControlIdsControl(ctx, tracker);

		this.isBannerReady = false;

		if (createDefaultLayout) {
			// runOnUiThread runs at once on the UI thread and otherwise posts, so off that thread
			// relativeLayout stays null until the posted task runs.
			activity.runOnUiThread(
					new Runnable() {
						
						@Override
						public void run() {
							// Create the default container layout.
							relativeLayout = new RelativeLayout(ctx);
							
							activity.addContentView(relativeLayout, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
						}
					
					});
		}
	}
	
	public void loadAndShowBanner(final String location,final String strAlignTop,final String strAlignBottom,final String strAlignLeft,final String strAlignRight, final String strCenterHorizontal , final String strCenterVertical, final RelativeLayout container){
		loadBanner(location, strAlignTop, strAlignBottom, strAlignLeft, strAlignRight, strCenterHorizontal, strCenterVertical, container, true);
	}
	
	public void loadBanner (final String location,final String strAlignTop,final String strAlignBottom,final String strAlignLeft,final String strAlignRight, final String strCenterHorizontal , final String strCenterVertical, final RelativeLayout container){
		loadBanner(location, strAlignTop, strAlignBottom, strAlignLeft, strAlignRight, strCenterHorizontal, strCenterVertical, container, false);
	}
	public void loadBanner (final String location,final String strAlignTop,final String strAlignBottom,final String strAlignLeft,final String strAlignRight, final String strCenterHorizontal , final String strCenterVertical, final RelativeLayout container, final Boolean isShowImediatly){

		// Stored before the busy check, so even a call that gets dropped decides whether a banner
		// that is still loading appears when it arrives.
		this.isShowImediatly = isShowImediatly;
		
		// A location counts as loading until showBanner marks it as showing, or all its ids have
		// failed. Calls made after a banner has loaded but before it is shown are therefore dropped
		// as well.
		if (!adIdControl.canStartLoad()) {
			Log.w(getClass().getName(),"loadBanner... aleredy loading location:" + adIdControl.getCurrentlyAdLocation() + ": exiting call...");
		} else {
			adIdControl.setIsLoading(location);
			
			// Boolean.parseBoolean only accepts "true" in any letter case; null, "yes" or "1"
			// count as false.
			Boolean isAlignTop = Boolean.parseBoolean(strAlignTop);
			Boolean isAlignBottom = Boolean.parseBoolean(strAlignBottom);
			Boolean isAlignLeft = Boolean.parseBoolean(strAlignLeft);
			Boolean isAlignRight = Boolean.parseBoolean(strAlignRight);
			Boolean isCenterHorizontal = Boolean.parseBoolean(strCenterHorizontal);
			Boolean isCenterVertical = Boolean.parseBoolean(strCenterVertical);

			// Full width, height of the ad; for example, top and center-horizontal both "true"
			// puts the banner at the top, centered.
			currentRelativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			if (isAlignTop) {
				currentRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			if (isAlignBottom) {
				currentRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			if (isAlignLeft) {
				currentRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			if (isAlignRight) {
				currentRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			if (isCenterHorizontal) {
				currentRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			if (isCenterVertical) {
				currentRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}

			currentBannerListener = new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					
					String logStr = "onAdLoaded... for location:" + location + " with id: " + adIdControl.getCurrentlyAdId() + " with try number: " + adIdControl.getCurrentTry();
					sendLog("ITSGAdFloorControl","Banner Loaded",logStr,0);
					Log.w(ITSGAdFloorControlBanner.this.getClass().getName(),logStr);

					// Set before showBanner is called, because showBanner only acts when isReady
					// is true.
					isBannerReady = true;

					if (!ITSGAdFloorControlBanner.this.isShowImediatly)
						hideBanner();
					else 
						showBanner();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

					String logStr = "onAdFailedToLoad... for location:" + location + " with id: " + adIdControl.getCurrentlyAdId() + " with try number: " + adIdControl.getCurrentTry() + ", errorCode:" + errorCode;
							
					sendLog("ITSGAdFloorControl","Banner Error",logStr,0);
					Log.w(ITSGAdFloorControlBanner.this.getClass().getName(),logStr);
					
					// Each failure asks for the next floor. After the last try of the last id the
					// location is released, and its next load starts again at the first id.
					if (adIdControl.isLastTry(location)) {
						adIdControl.setIsShowing();
					} else {
						setAdUnitIdAndLoad(location, container);
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();

					String logStr = "onAdOpened";
					sendLog("ITSGAdFloorControl","Banner Open",logStr,0);
					Log.w(getClass().getName(),logStr);
				}
			};

			setAdUnitIdAndLoad(location, container);
		}
	}

	/**
	 * A load that has been started but has not finished has already cleared the flag, so this is
	 * false while a new AdView is loading.
	 */
	public boolean isReady() {
		return isBannerReady && adView != null;
	}

	public void showBanner() {
		Log.w(getClass().getName(),"showBanner");
		// While the parent container is GONE, isShown is false, so a banner that loaded hidden
		// passes this check.
		if (isReady() && !adView.isShown()){
			Log.w(getClass().getName(),"showBanner.showing... location: " + adIdControl.getCurrentlyAdLocation() + " with id: " + adIdControl.getCurrentlyAdId());
			// Frees the loading slot at once on the calling thread, before the view changes run,
			// so the next loadBanner can start right away.
			adIdControl.setIsShowing();
			activity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							// Show the ad.
							adView.resume();
							adView.setVisibility(View.VISIBLE);
							ITSGAdFloorControlBanner.this.parentContainer.setVisibility(View.VISIBLE);
						}
					});
		}
		Log.w(getClass().getName(),"showBanner.pass.... ");
	}

	public void hideBanner() {
		Log.w(getClass().getName(),"hideBanner");
		// Does nothing unless the banner is currently on screen.
		if (adView != null && adView.isShown()){
			activity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							// Hide the ad.
							adView.setVisibility(View.GONE);
							adView.pause();
							ITSGAdFloorControlBanner.this.parentContainer.setVisibility(View.GONE);
						}
					});
		}
		Log.w(getClass().getName(),"hideBanner.pass.... ");
	}

	private void setAdUnitIdAndLoad(final String location, final RelativeLayout container){

		Log.w(getClass().getName(),"setAdUnitIdAndLoad location:" + location);
		
		// The id is chosen on the calling thread; the task below only uses the resulting value.
		final String adUnitId = adIdControl.getNextIdForLocation(location);

		// Cleared so isReady stays false until the new AdView reports onAdLoaded.
		this.isBannerReady = false;

		activity.runOnUiThread(
		new Runnable() {
			@Override
			public void run() {
				// destory the previous AdUnit if needed
				if (adView != null){
					adView.pause();
					adView.removeAllViews();
					adView.destroy();
				}
				
				if (container != null) {

					// Removes every child of the caller's container, not only an earlier banner.
					container.removeAllViews();

					ITSGAdFloorControlBanner.this.parentContainer = container;
				} else { 
					// A null container needs the default layout, which only exists when the
					// constructor got createDefaultLayout true.
					relativeLayout.removeAllViews();

					ITSGAdFloorControlBanner.this.parentContainer = relativeLayout;
				}

				adView = new AdView(ctx);
				adView.setAdUnitId(adUnitId);
				// SMART_BANNER sizes the ad to the screen width.
				adView.setAdSize(AdSize.SMART_BANNER);

				if (container != null) {
					container.addView(adView,currentRelativeParams);
				} else {
					relativeLayout.addView(adView, currentRelativeParams);
				}
				
				// Kept hidden until onAdLoaded decides whether to show it.
				ITSGAdFloorControlBanner.this.parentContainer.setVisibility(View.GONE);
				
				// Attach the current listener
				adView.setAdListener(currentBannerListener);

				// Initiate a generic request to load it with an ad.
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		});
	}

	/**
	 * Ids are tried in the order they are added for a location.
	 */
	public void add(String location, String adId, int tries) {
		adIdControl.add(location, adId, tries);
	}
}
