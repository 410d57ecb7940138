/*
 * Full-screen base activity that routes in-app billing and Facebook actions to helper objects.
 * Subclasses supply the purchase callbacks and the item list; configIap hands the billing helper
 * an adapter that forwards each of its callbacks to those abstract methods. Activity results go
 * first to the billing helper, then to the Facebook helper, then to the framework. The buy and
 * item-info methods call the billing helper directly, so they rely on configIap having set it
 * first.
 */
package com.privatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privatra.google.IabResult;
import com.privatra.google.Inventory;
import com.privatra.google.Purchase;
import com.privatra.iap.ITSGFacebookHelper;
import com.privatra.iap.ITSGIAPHelper;

public abstract class ITSGActivity extends FragmentActivity {
	public static String TAG = "ITSGActivity";
    
    // The helper object
    private ITSGIAPHelper mITSGIAPHelper = null;  
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Window features have to be requested before any content view is set, so this runs here,
        // before a subclass can call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

    public void configIap (Activity ctx, String base64EncodedPublicKey){
    	// The adapter reads getPurchaseItens from the subclass whenever the helper asks for it, so
    	// the item list is not fixed at configuration time.
    	mITSGIAPHelper = ITSGIAPHelper.getInstance(ctx, base64EncodedPublicKey, new ITSGIAPHelper.HandlePuschaseResults() {
			
			@Override
			public void handleOnQueryPurchasedItens(IabResult result,
					Inventory inventory) {
				ITSGActivity.this.handleOnQueryPurchasedItens(result, inventory);
			}
			
			@Override
			public void handleOnItemPurchased(IabResult result, Purchase purchase) {
				ITSGActivity.this.handleOnItemPurchased(result, purchase);
			}
			
			@Override
			public String[] getPurchaseItens() {
				return ITSGActivity.this.getPurchaseItens();
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult : requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        
        // Billing gets the result before the Facebook helper, and the billing call is not guarded,
        // so a failure there stops the Facebook step.
        mITSGIAPHelper.onActivityResult(requestCode, resultCode, data);
        
        // A failure in the Facebook step is only printed, so super.onActivityResult still runs
        // after it.
        try {
			ITSGFacebookHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
		} catch (Exception ex){
			ex.printStackTrace();
		}
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Until configIap has run, the caller's fallback decides the answer; for example, passing
     * false treats every item as not bought.
     */
    public Boolean isItemPurchased(String sku, Boolean returnValueIfNotReadyYet){
    	if (mITSGIAPHelper != null) {
    		return mITSGIAPHelper.isItemPurchased(sku, returnValueIfNotReadyYet);
    	}
    	return returnValueIfNotReadyYet; // not defined
    }
    
    public void buyItem (Activity ctx, String sku, String payload){
    	mITSGIAPHelper.buyItem(sku, payload);
    }
    
    public abstract void handleOnQueryPurchasedItens(IabResult result, Inventory inventory);
	public abstract void handleOnItemPurchased(IabResult result, Purchase purchase);
	public abstract String[] getPurchaseItens();
    
	public String getItemPrice(String sku) {
		return mITSGIAPHelper.getItemPrice(sku);
	}

	public String getItemDescription(String sku) {
		return mITSGIAPHelper.getItemDescription(sku);
	}

	public String getItemTitle(String sku) {
		return mITSGIAPHelper.getItemTitle(sku);
	}
	
	@Override
	protected void onDestroy() {
		// The helper is only set by configIap, so an activity that never configured billing skips
		// this.
		if (mITSGIAPHelper != null)
			mITSGIAPHelper.onDestroy();
		super.onDestroy();
	}
	
    /**
     * IMMERSIVE (not sticky) lets a user swipe bring the bars back, and they then stay visible
     * until the flags are set again.
     */
    private void hideSystemUI() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		getWindow().getDecorView().setSystemUiVisibility(	
    				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Keeps only the layout flags, so the content keeps its full-screen layout while the system
     * bars show over it.
     */
    private void showSystemUI() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		getWindow().getDecorView().setSystemUiVisibility(	
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window regains focus the sticky immersive flags are set again; sticky mode
		// re-hides the bars a moment after a swipe shows them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			if (hasFocus) {
				getWindow().getDecorView().setSystemUiVisibility(	
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
    }
	
	/**
	 * Each Facebook method fetches the helper again with this activity rather than keeping a
	 * reference.
	 */
	public void facebookInviteFriends(String description){
		ITSGFacebookHelper.getInstance(this).facebookInviteFriends(description);
	}
	
	public void facebookShareLink(String link, String caption, String description, String picture){
		ITSGFacebookHelper.getInstance(this).facebookShareLink(link, caption, description, picture);
	}
	
	protected void doShareOnFacebook(String picturePath, String message, String url, String packageName){

		ITSGFacebookHelper.getInstance(this).doShareOnFacebook(picturePath, message, url, packageName);
	}
	
	protected void doGameRequest(String message){
		ITSGFacebookHelper.getInstance(this).doGameRequest(message);
	}

}
