/*
 * Wraps an IabHelper for Google Play in-app billing on one Activity. getInstance builds an
 * instance and starts setup; on success the inventory is queried for the SKUs listed by the
 * caller's HandlePuschaseResults. Each successful inventory result goes to that callback, and each
 * SKU's details, status and purchased flag are written to the activity's SharedPreferences file
 * named package plus ".userdetails", where the getItem accessors and isItemPurchased read them
 * back. buyItem launches the purchase flow, and the activity must forward onActivityResult so the
 * helper can finish it. After a successful purchase the listener notifies the callback and queries
 * the inventory again. onDestroy nulls the helper, so pending callbacks return early.
 */
package com.privatra.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.privatra.google.IabHelper;
import com.privatra.google.IabResult;
import com.privatra.google.Inventory;
import com.privatra.google.Purchase;
import com.privatra.google.SkuDetails;

import java.util.Arrays;
import java.util.Map;

public class ITSGIAPHelper {
	public static String TAG = "ITSGIAPHelper";
	/**
	 * The same code is passed to launchPurchaseFlow and compared in onActivityResult, so both must
	 * keep using this field.
	 */
	private static int REQUEST_CODE_BUY_ITEM = 1001;
    private IabHelper mHelper;
    private Activity actitivy;
    private String base64EncodedPublicKey;
    /**
     * Stays null until a successful inventory query; until then isItemPurchased can only read
     * stored preferences.
     */
    private Inventory mInventory = null;
    private HandlePuschaseResults handlePuschaseResults;

    
	/**
	 * Each call builds a new instance and starts a separate billing setup; nothing is shared
	 * between calls.
	 */
	public static ITSGIAPHelper  getInstance(Activity activity, String base64EncodedPublicKey, HandlePuschaseResults handlePuschaseResults){
		ITSGIAPHelper instance = new ITSGIAPHelper();		
		instance.actitivy = activity;
		instance.base64EncodedPublicKey = base64EncodedPublicKey;
		instance.handlePuschaseResults = handlePuschaseResults;
		instance.configIap();
		return instance;
	}
	    
    private void configIap(){
        mHelper = new IabHelper(actitivy, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On setup failure no query runs, so mInventory stays null and the accessors
                // return only values stored by earlier runs, or null.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // The SKU list is built from getPurchaseItens at query time, so the callback's
                // array decides which items are queried.
                mHelper.queryInventoryAsync(true, Arrays.asList(handlePuschaseResults.getPurchaseItens()), mGotInventoryListener);
            }
        });		
    }
    
    
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            Log.d(TAG, "OnIabPurchaseFinishedListener.onQueryInventoryFinished: result: "+result+", inventory: "+inventory);

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;       
       
            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // The inventory is stored before the null check below, so a null inventory also clears
            // any earlier one.
            mInventory = inventory;

            if (inventory != null) {	            		               
            	handlePuschaseResults.handleOnQueryPurchasedItens(result, inventory);
	        	// getPurchaseItens is called on every pass and access, so it should return the
	        	// same array each time.
	        	for (int i = 0; i < handlePuschaseResults.getPurchaseItens().length; i++){
	                // SKUs without details are skipped, so their stored preferences keep whatever
	                // an earlier query wrote.
	                if (inventory.hasDetails(handlePuschaseResults.getPurchaseItens()[i])) {
	                 
	                	SkuDetails skuDetails = inventory.getSkuDetails(handlePuschaseResults.getPurchaseItens()[i]);
	                    String Sku = skuDetails.getSku();                                
	                    String Description = skuDetails.getDescription();                                
	                    String Price = skuDetails.getPrice();                                
	                    String Title = skuDetails.getTitle();                               
	                    String Type = skuDetails.getType();
	                    
	                    String Status = "";
	                    String PurchaseState = "";
	                    
	                    if (inventory.hasPurchase(Sku)) {
	        	                
	                         Status = "PURCHASED";
	                         
	                         // The purchase state integer is stored as text; an unpurchased item
	                         // stores an empty string.
	                         PurchaseState = "" + inventory.getPurchase(Sku).getPurchaseState();
	                    } else {
	                        Status = "NOT PURCHASED";
	                        PurchaseState = "";
	                    }
	
	                    StringBuffer sb = new StringBuffer();
	                        sb
	                        .append("--------------------------------------------------------------").append("\n")
	                        .append("Sku: ").append(Sku.toUpperCase()).append("\n")
	                        .append("Description: ").append(Description).append("\n")
	                        .append("Price: ").append(Price).append("\n")
	                        .append("Title: ").append(Title).append("\n")
	                        .append("Type: ").append(Type).append("\n")
	                        .append("Status: ").append(Status).append("\n")
	                        .append("PurchaseState: ").append(PurchaseState).append("\n")
	                        .append("--------------------------------------------------------------").append("\n")
	                        ;
	
	                    Log.d(TAG, sb.toString());
	                        
	                    // Keys are the SKU plus a suffix; SKU "gold" gives "gold_Price", the key
	                    // getItemPrice("gold") reads. Each call commits on its own, so every SKU
	                    // costs six commits here plus one below.
	                    setPreferenceValue(Sku+"_Description",Description);
	                    setPreferenceValue(Sku+"_Price",Price);
	                    setPreferenceValue(Sku+"_Title",Title);
	                    setPreferenceValue(Sku+"_Type",Type);
	                    setPreferenceValue(Sku+"_Status",Status);
	                    setPreferenceValue(Sku+"_PurchaseState",PurchaseState);
	                    
		    			// The purchased flag is stored under the bare SKU key, which
		    			// isItemPurchased reads. hasDetails is already true inside this branch, so
		    			// the flag equals hasPurchase.
		    			setBooleanPreferenceValue(handlePuschaseResults.getPurchaseItens()[i], ( inventory.hasDetails(handlePuschaseResults.getPurchaseItens()[i]) && inventory.hasPurchase(handlePuschaseResults.getPurchaseItens()[i]) ) );
	                }	                
	            }
            }
                        	
        }
    };
    
    
    /**
     * Returns null for any item that no successful query has stored yet.
     */
    public String getItemPrice(String productId){
    	return getPreferenceValue(productId+"_Price",null);
    	
    }

    public String getItemDescription(String productId){
    	return getPreferenceValue(productId+"_Description",null);
    }

    public String getItemTitle(String productId){
    	return getPreferenceValue(productId+"_Title",null);
    }

    public String getItemStatus(String productId){
    	return getPreferenceValue(productId+"_Status",null);
    }

    public String getItemType(String productId){
    	return getPreferenceValue(productId+"_Type",null);
    }

    public String getItemPurchaseState(String productId){
    	return getPreferenceValue(productId+"_PurchaseState",null);
    }

    	
    public interface HandlePuschaseResults{
    	public void handleOnItemPurchased(IabResult result, Purchase purchase);
    	public void handleOnQueryPurchasedItens(IabResult result, Inventory inventory);
    	public String[] getPurchaseItens();   	
    }
    
    /**
     * The activity must call this from its own onActivityResult. Every request code goes to the
     * helper, and the branch after that only logs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {                
    	
    	Log.d(TAG, "onActivityResult : requestCode: "+requestCode+", resultCode: "+resultCode+", data: "+data);

        // Pass on the activity result to the helper for handling
        if (mHelper != null){
            mHelper.handleActivityResult(requestCode, resultCode, data);
            	
            if(requestCode == REQUEST_CODE_BUY_ITEM){
        		Log.d(TAG, ".......onActivityResult : buying...");
	            if (resultCode == Activity.RESULT_OK) {                    
	                Log.d(TAG, ".......onActivityResult : buying... OK");
	            }else{                    
	                Log.d(TAG, ".......onActivityResult : buying... NOT OK");
	            }

            }else{
            	Log.d(TAG, ".......onActivityResult : NOT buying...");
            }

        }
    }    
	
    private String getPreferenceValue(String key, String defaultValue) {
        // Every preference helper opens the same private file by name on each call; nothing is
        // cached.
        SharedPreferences userDetails = actitivy.getSharedPreferences(actitivy.getPackageName() + ".userdetails", Context.MODE_PRIVATE);

        return userDetails.getString(key, defaultValue);
    }

    private Boolean getBooleanPreferenceValue(String key, boolean defaultValue) {
        SharedPreferences userDetails = actitivy.getSharedPreferences(actitivy.getPackageName() + ".userdetails", Context.MODE_PRIVATE);

        return userDetails.getBoolean(key, defaultValue);
    }

    private Boolean hasPreferenceValue(String key) {
        SharedPreferences userDetails = actitivy.getSharedPreferences(actitivy.getPackageName() + ".userdetails", Context.MODE_PRIVATE);

        Map<String, ?> map = userDetails.getAll();

        // Only key presence is checked, not the stored type or value.
        return map.containsKey(key);
    }

    private void setPreferenceValue(String key, String value) {
        SharedPreferences userDetails = actitivy.getSharedPreferences(actitivy.getPackageName() + ".userdetails", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = userDetails.edit();
        edit.putString(key, value);
        // commit writes synchronously on the calling thread, which here is whichever thread
        // delivers the inventory callback.
        edit.commit();
    }

    private void setBooleanPreferenceValue(String key, Boolean value) {
        SharedPreferences userDetails = actitivy.getSharedPreferences(actitivy.getPackageName() + ".userdetails", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = userDetails.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * With an inventory loaded, the stored flag is first refreshed from it and then read back.
     * Before any query it returns the stored flag, or returnValueIfNotReadyYet if none was ever
     * stored; for example (p, false) on a first run gives false.
     */
    public Boolean isItemPurchased(String productId, Boolean returnValueIfNotReadyYet){
        if (mInventory != null){
			setBooleanPreferenceValue(productId, ( mInventory.hasDetails(productId) && mInventory.hasPurchase(productId) ) );            		
        }            		  
		Log.d(TAG, "isIAPConfigReadyAndIsItemPurchased: "+productId+"="+getBooleanPreferenceValue(productId, returnValueIfNotReadyYet));            			
		return getBooleanPreferenceValue(productId, returnValueIfNotReadyYet);        	            	
    }
    
	public void buyItem(String itemId, String payloadData){
		Log.d(TAG, "buyItem");
    	// launch the purchase UI flow.
    	// We will be notified of completion via mPurchaseFinishedListener
    	
    	
        if (mHelper != null){
        	// The flow uses REQUEST_CODE_BUY_ITEM, so onActivityResult's buying branch matches
        	// this purchase.
        	mHelper.launchPurchaseFlow(actitivy, itemId, REQUEST_CODE_BUY_ITEM, mPurchaseFinishedListener, payloadData);
        }        
        
        
    }
	
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    	
	    	
	    	
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	
            Log.d(TAG, "OnIabPurchaseFinishedListener.onIabPurchaseFinished: result: "+result+", purchase: "+purchase);

            // A failed purchase returns before the inventory is queried again, so stored
            // preferences are left as they were.
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
            	
                return;
            }
            else {
            	Log.d(TAG, "-------------------------------------");
            	Log.d(TAG, "Purchased: " + purchase.getSku());
            	Log.d(TAG, "-------------------------------------");
            	
            	// On success, purchase is used without a null check, both in the log above and in
            	// this callback.
            	handlePuschaseResults.handleOnItemPurchased(result, purchase);
            }            
            
            //RECALCULATE STATE
            mHelper.queryInventoryAsync(true, 
            		Arrays.asList(
            				handlePuschaseResults.getPurchaseItens()                         
            		), mGotInventoryListener);                                	
            
        }
    };	
	
    /**
     * Nulling the helper turns buyItem and onActivityResult into no-ops and makes the setup and
     * inventory callbacks return early.
     */
    public void onDestroy(){
    	Log.d(TAG, "onDestroy");
        mHelper= null;
    }        
}
