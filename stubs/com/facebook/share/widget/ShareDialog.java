package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (not rebuilt here): show writes what it would post
 * to Android's log.
 */
public class ShareDialog {
	public ShareDialog(Activity activity) {
	}

	public void show(ShareLinkContent content) {
		Log.i("ShareDialog", "show " + content);
	}
}
