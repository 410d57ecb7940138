/*
 * Unity native player activity that only writes debug log lines when it is created and on key
 * events, then hands each event to the Unity base class unchanged.
 */
package com.torvaren.games.unityandroidplugin;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerNativeActivity;

public class ITSGUnityPlayerNativeActivity extends UnityPlayerNativeActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(this.getClass().getName(), "onCreate has been called!");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(this.getClass().getName(), "dispatchKeyEvent called!");
		// Returning the base class's result leaves Unity's key handling as it is.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(this.getClass().getName(), "onKeyDown called!");
		return super.onKeyDown(keyCode, event);
	}	

	
}
