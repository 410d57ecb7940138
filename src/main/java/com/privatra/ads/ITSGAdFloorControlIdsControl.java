/*
 * Keeps an ordered list of ad ids for each location, how many tries each id gets, the id last
 * handed out for each location and a single slot naming the location being loaded.
 * getNextIdForLocation repeats an id until its tries are used up, then moves on to the next id and
 * wraps to the first after the last. The try counter is one value shared by every location, and a
 * null current id means the next call starts at the first id.
 */
package com.privatra.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ITSGAdFloorControlIdsControl extends TrackableAd {
	
	private String currentlyLoadingLocation = null;
	
	/**
	 * Each location's ids in the order they were added; adding the same id twice appends it again.
	 */
	private Map<String, List<String>> ads = new HashMap<String, List<String>>();
	/**
	 * Keyed by location and id joined together; for example, location "menu" with id "x1" gives
	 * the key "menux1". A repeated add overwrites the try count.
	 */
	private Map<String, Integer> adsTries = new HashMap<String, Integer>();
	
	/**
	 * Null means the next getNextIdForLocation call starts from the first id of the location.
	 */
	private Map<String, String> currentLocationFloorId = new HashMap<String, String>();
	
	/**
	 * Counts tries of the id that was handed out last, whatever its location.
	 */
	private int currentTry = 0;
	
	private Context ctx = null;

	public ITSGAdFloorControlIdsControl (Context ctx, Tracker tracker){
		super(tracker);
		
		Log.w(getClass().getName(), "Initalizing... ");
		this.ctx = ctx;
		this.tracker = tracker;
	}
	
	public void setIsLoading(String location){
		this.currentlyLoadingLocation = location;
	}
	/**
	 * Clears the current id of the loading location, so that location's next load starts at its
	 * first id again, and frees the slot.
	 */
	public void setIsShowing(){
		currentLocationFloorId.put(currentlyLoadingLocation,null);
		currentlyLoadingLocation = null;
	}

	public boolean canStartLoad(){
		return currentlyLoadingLocation == null;
	}

	/**
	 * Returns null when no location holds the slot.
	 */
	public String getCurrentlyAdId() {
		return currentLocationFloorId.get(currentlyLoadingLocation);
	}

	public int getCurrentTry() {
		return currentTry;
	}

	public String getCurrentlyAdLocation() {
		return currentlyLoadingLocation;
	}

	/**
	 * The first add for a location creates its list and marks it as having no current id.
	 */
	public void add (String location, String adId, int tries) {
		Log.w(getClass().getName(), "add location:" + location + ", adId:" + adId + ", tries:"+ tries);
		
		if (!ads.containsKey(location)){
			ads.put(location, new LinkedList<String>());
			currentLocationFloorId.put(location,null);
		}
		
		ads.get(location).add(adId);
		adsTries.put(location+adId, tries);
	}

	/**
	 * The location must have at least one id added. Example with ids A (2 tries) and B (1 try): no
	 * current id gives A, try 1; then A, try 2; then B, try 1; then back to A, try 1.
	 */
	public String getNextIdForLocation(String location){
		Log.w(getClass().getName(), "getNextIdForLocation location: "+ location);
		
		String returnId = currentLocationFloorId.get(location);

		List<String> locationIdlist = ads.get(location);
		Log.w(getClass().getName(), "getNextIdForLocation size: "+ locationIdlist.size());
		// Runs only when the location has a current id, and stops at the first list entry equal to
		// it.
		for (int i = 0; i< locationIdlist.size() && returnId != null; i++){
			Log.w(getClass().getName(), "getNextIdForLocation returnId: "+ returnId + ", .get(i):" + locationIdlist.get(i));
			if (returnId.equals(locationIdlist.get(i))){
				if (currentTry < adsTries.get(location+returnId)){
					currentTry++;
					break;
				} else if (i < locationIdlist.size() -1){
					returnId = locationIdlist.get(i+1);
					currentTry = 1;
					break;
				} else {
					returnId = locationIdlist.get(0);
					currentTry = 1;
					break;
				}
			}
		}

		// Covers both a location with no current id and a current id that is no longer in the
		// list.
		if (returnId == null){
			returnId = locationIdlist.get(0);
			currentTry = 1;
		}

		String logStr =  "getNextIdForLocation.return location: " + location
				+ ", floor index: " + locationIdlist.indexOf(returnId)
				+ ", returnId: " + returnId  
				+ ", try:" + currentTry + " of " + adsTries.get(location+returnId);
		
		sendLog("ITSGAdFloorControl","Getting ID",logStr,0);
		Log.w(getClass().getName(),logStr);

		// Stored so isLastTry and the next call continue from this id.
		currentLocationFloorId.put(location, returnId);
		
		return returnId;
	}

	/**
	 * True when the id last given for the location is its last id and has used all its tries.
	 */
	public boolean isLastTry(String location){
		// With ids A (2 tries) and B (1 try), current id B at try 1 gives index 1, the last index,
		// and 1 >= 1, so this returns true.
		List<String> locationIdlist = ads.get(location);
		String lastId = currentLocationFloorId.get(location);
		return locationIdlist.indexOf(lastId) == locationIdlist.size() - 1 && currentTry >= adsTries.get(location+lastId);
	}
	
}
