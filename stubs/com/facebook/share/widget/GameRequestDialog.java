package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for the Facebook SDK's game request dialog (not rebuilt here): show writes what it
 * would send to Android's log.
 */
public class GameRequestDialog {
	public GameRequestDialog(Activity activity) {
	}

	public void show(GameRequestContent content) {
		Log.i("GameRequestDialog", "show " + content);
	}
}
