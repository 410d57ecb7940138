/*
 * Loads a Google Mobile Ads interstitial for a named location and either shows it as soon as it
 * loads or marks it ready for a later showInterstitial call. On each load failure it tries the
 * next ad unit id from the id-control object. loadInterstitial refuses a new request while an ad
 * is ready or while the id control reports a load in progress. It then builds one listener that
 * holds the location and the auto-show flag, and hands off to setAdUnitIdAndLoad, which creates a
 * fresh InterstitialAd on the UI thread for every attempt. The listener, the current ad and
 * isReady are shared by these methods and the ad callbacks. Ids must be registered through add
 * before loading.
 */
package com.privatra.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;

public class ITSGAdFloorControlInterstitial extends TrackableAd {

	private Context ctx = null;
	private Activity activity = null;
	private InterstitialAd interstitial = null;
	private ITSGAdFloorControlIdsControl adIdControl = null;
	private AdListener currentInterstitialListener = null;
	private boolean isReady = false;

	public ITSGAdFloorControlInterstitial(Context ctx, Tracker tracker){
		super(tracker);
    	Log.w(this.getClass().getName(), "Initalizing... ");    	
    	this.ctx = ctx;
    	// The cast throws ClassCastException unless the Context is an Activity; the Activity is
    	// needed for runOnUiThread.
    	this.activity = (Activity)this.ctx;
    	this.tracker = tracker;
    	this.adIdControl = new ITSGAdFloorControlIdsControl(ctx, tracker);
	}
	
	/**
	 * True only after a load finished with auto-show off, and until that ad is shown or a later
	 * load fails.
	 */
	public boolean isRead(){
		return this.isReady;
	}

	public void loadInterstitial(String location, boolean isShowAutomacally) {
		// A loaded ad waiting to be shown is kept, and the new request is dropped instead of
		// replacing it.
		if(this.isRead()){
    		Log.w(this.getClass().getName(), "loadInterstitial... already loaded... discarding location:"+location+", isShowAutomacally:"+isShowAutomacally);			
		}else{
			Log.w(this.getClass().getName(), "loadInterstitial... location:"+location+", isShowAutomacally:"+isShowAutomacally);			
		
			// When canStartLoad is false, this request is dropped, not queued, so the caller must
			// ask again later.
			if(!this.adIdControl.canStartLoad()){			
	    		Log.w(this.getClass().getName(), "loadInterstitial... aleredy loading location:"+this.adIdControl.getCurrentlyAdLocation()+": exiting call...");
			}else{
				// The location is marked as loading before the first attempt, so calls arriving
				// while the load runs are refused above.
				this.adIdControl.setIsLoading(location);	
				
				// Only one listener is built per load, and setAdUnitIdAndLoad attaches it to every
				// retry's new InterstitialAd, so each retry reports the same location and
				// auto-show flag.
				this.currentInterstitialListener = new AdListener() {			
					
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						String logStr = "onAdLoaded... for location:"+location+" with id: "+adIdControl.getCurrentlyAdId()+" with try number: "+adIdControl.getCurrentTry();
						sendLog("ITSGAdFloorControl","Interstitial Loaded", logStr,0);
			    		Log.w(ITSGAdFloorControlInterstitial.this.getClass().getName(),logStr);			
						// On the auto-show path isReady stays false because showInterstitial uses
						// up the ad at once.
						if(isShowAutomacally){
							showInterstitial();
						}else{
							isReady = true;
						}
					}
	
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);		
						String logStr = "onAdFailedToLoad... for location:"+location+" with id: "+adIdControl.getCurrentlyAdId()+" with try number: "+adIdControl.getCurrentTry()+", errorCode:"+errorCode;
						sendLog("ITSGAdFloorControl","Interstitial Error", logStr,0);
			    		Log.w(ITSGAdFloorControlInterstitial.this.getClass().getName(),logStr);
						// Retries the same location with the next id from adIdControl until every
						// id has had its tries; then the location is released for the next load.
						if(adIdControl.isLastTry(location)){
							adIdControl.setIsShowing();
						}else{
							setAdUnitIdAndLoad(location);
						}
						// Clearing the flag after a failure keeps isRead false while retries are
						// still running.
						isReady = false;				
					}
	
					@Override
					public void onAdOpened() {
						super.onAdOpened();						
						String logStr = "onAdOpened";
						sendLog("ITSGAdFloorControl","Interstitial Open", logStr,0);
			    		Log.w(ITSGAdFloorControlInterstitial.this.getClass().getName(),logStr);
					}					
				};
				
				setAdUnitIdAndLoad(location);
			}
		}
	}

	public void showInterstitial() {
		Log.w(this.getClass().getName(), "showInterstitial");
		
		// Showing is posted to the UI thread, and the loaded check runs there; if no ad is loaded,
		// the call only logs.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (interstitial != null && interstitial.isLoaded()) {
		    		Log.w(ITSGAdFloorControlInterstitial.this.getClass().getName(), "showInterstitial.showing... location: "+adIdControl.getCurrentlyAdLocation()+ " with id: "+adIdControl.getCurrentlyAdId());					
					// The id control is told the ad is showing before show is called.
					adIdControl.setIsShowing();
					interstitial.show();
					// Clearing the flag lets the next loadInterstitial proceed instead of being
					// discarded as already loaded.
					isReady = false;
				}			
	    		Log.w(ITSGAdFloorControlInterstitial.this.getClass().getName(), "showInterstitial.pass.... ");
			}
		});
	}




	private void setAdUnitIdAndLoad(String location) {		
		Log.w(this.getClass().getName(), "setAdUnitIdAndLoad location:"+location);			
		
		// The next id is taken on the calling thread before the Runnable is posted, so each
		// attempt consumes one id even though the ad is built later.
		final String adUnitId = this.adIdControl.getNextIdForLocation(location);
		
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new ad object replaces the field on every attempt, and showInterstitial reads
				// this field.
				interstitial = new InterstitialAd(ctx);			
				interstitial.setAdListener(currentInterstitialListener);
				interstitial.setAdUnitId(adUnitId);
				interstitial.loadAd(new AdRequest.Builder().build());				
			}
		});
	}

	public void add(String location, String adId, int tries) {
		this.adIdControl.add(location,adId,tries);
	}


}
