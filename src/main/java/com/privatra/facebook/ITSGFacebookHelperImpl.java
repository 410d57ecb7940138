/*
 * Carries out the Facebook calls of ITSGFacebookHelper on the context it was built with.
 * initializeFacebook starts the SDK and creates the callback manager, and onActivityResult hands
 * results to that manager, so initializeFacebook must run first. The two dialog kinds cast the
 * context to Activity and show either a game request or a link share. The picture share does not
 * use a dialog: it sends an ACTION_SEND intent to the app named by the caller.
 */
package com.privatra.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.privatra.iap.ITSGFacebookHelper;

import java.io.File;

/**
 * The Facebook module, loaded by ITSGFacebookHelper.getInstance. The context it is given is the
 * game activity, on which the dialogs are shown.
 */
public class ITSGFacebookHelperImpl extends ITSGFacebookHelper {
	private Context ctx;
	private CallbackManager callbackManager;

	public ITSGFacebookHelperImpl(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void initializeFacebook() {
		// The SDK is given the application context of ctx rather than the activity itself.
		FacebookSdk.sdkInitialize(ctx.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void doShareOnFacebook(String picturePath, String message, String url, String packageName) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picturePath)));
		// Message and link are joined by one space, so "My score" and a link give "My score"
		// followed by a space and the link.
		share.putExtra(Intent.EXTRA_TEXT, message + " " + url);
		// Restricts the intent to the one app named by packageName, so no chooser is shown.
		share.setPackage(packageName);
		ctx.startActivity(share);
	}

	@Override
	public void doGameRequest(String message) {
		new GameRequestDialog((Activity) ctx).show(new GameRequestContent.Builder()
				.setMessage(message)
				.build());
	}

	@Override
	public void facebookShareLink(String link, String caption, String description, String picture) {
		new ShareDialog((Activity) ctx).show(new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(link))
				.setContentTitle(caption)
				.setContentDescription(description)
				.setImageUrl(Uri.parse(picture))
				.build());
	}

	@Override
	public void facebookInviteFriends(String description) {
		// Differs from doGameRequest only in the APP_NON_USERS filter, which limits the recipients
		// to friends who do not yet use the app.
		new GameRequestDialog((Activity) ctx).show(new GameRequestContent.Builder()
				.setMessage(description)
				.setFilters(GameRequestContent.Filters.APP_NON_USERS)
				.build());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// callbackManager is set only by initializeFacebook.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
