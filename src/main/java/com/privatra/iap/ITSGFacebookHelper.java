/*
 * Lazily creates one Facebook helper by loading its implementation class by name through
 * reflection, so this class holds no compile-time reference to it; callers then use the abstract
 * share, request, invite and activity-result methods.
 */
package com.privatra.iap;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Constructor;

public abstract class ITSGFacebookHelper {
	private static ITSGFacebookHelper _instance = null;

	public static ITSGFacebookHelper getInstance(Context ctx){
		if(_instance == null){
			// If loading or construction fails, the trace is printed and null is returned, and the
			// next call tries again. If only initializeFacebook throws, the instance is already
			// stored and is returned without initialization.
			try {
				Constructor<?> c = Class.forName ( "com.privatra.facebook.ITSGFacebookHelperImpl" ).getConstructor(Context.class);
				_instance = (ITSGFacebookHelper)c.newInstance(ctx);
				_instance.initializeFacebook();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		return _instance;
	}

    
	public abstract void initializeFacebook();	
	public abstract void doShareOnFacebook( String picturePath, String message, String url, String packageName);
	public abstract void doGameRequest(String message);
	public abstract void facebookShareLink( String link, String caption, String description, String picture);
	public abstract void facebookInviteFriends( String description);
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
