/*
 * Binds Google Play's billing service and runs three flows on it for in-app items. Setup checks
 * billing support. The inventory query runs on a worker thread and posts its result to the main
 * looper. The purchase flow starts the service's buy intent, and handleActivityResult finishes it.
 * Setup must have connected, which sets mService, before either of the other two flows runs.
 * Purchase JSON from the inventory and from a buy passes verifyPurchase before it becomes a
 * Purchase. Outcomes go out as IabResult codes: the service's codes count up from 0, and the
 * helper's own codes count down from -1001.
 */
package com.privatra.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, API version 3, for in-app products. A purchase
 * counts only when its signature verifies against the app's base64 public key.
 */
public class IabHelper {
	public static String TAG = "IabHelper";

	// Response codes of the billing API
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// This helper's own codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Indexed by the API code itself, 0 to 8.
	 */
	private static final String[] API_RESPONSE_DESC = {
		"OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
		"Developer error", "Error", "Item already owned", "Item not owned" };
	/**
	 * Indexed by IABHELPER_REMOTE_EXCEPTION minus the code, so -1001 maps to index 0 and -1005 to
	 * index 4.
	 */
	private static final String[] HELPER_RESPONSE_DESC = {
		"Remote exception", "Bad response received", "Purchase signature verification failed",
		"Send intent failed", "User cancelled" };

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	private IInAppBillingService mService;
	/**
	 * Carries the inventory result from the query thread back to the main thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * mRequestCode and mPurchaseListener describe the purchase flow in progress;
	 * handleActivityResult matches the code and clears the listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, which bindService is called on and which outlives the
		// activity passed in.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public static String getResponseDesc(int code) {
		// Codes 0 to 8 take the API texts and codes -1001 down to -1005 take the helper texts. For
		// example, -1003 gives "-1003:Purchase signature verification failed", and 42 falls
		// through to "42:Unknown".
		if (code >= 0 && code < API_RESPONSE_DESC.length)
			return code + ":" + API_RESPONSE_DESC[code];
		if (code <= IABHELPER_REMOTE_EXCEPTION && code > IABHELPER_REMOTE_EXCEPTION - HELPER_RESPONSE_DESC.length)
			return code + ":" + HELPER_RESPONSE_DESC[IABHELPER_REMOTE_EXCEPTION - code];
		return code + ":Unknown";
	}

	/**
	 * Binds Google Play's billing service and reports whether it supports in-app billing.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Since Android 5, bindService refuses an implicit service intent, so the package must be
		// set.
		serviceIntent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// mService is set only here, once the connection is up; queryInventoryAsync and
				// launchPurchaseFlow both call through it.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing support response: " + response);
				// Only code 0 counts as success; any other code, such as 3, reaches the listener
				// with the failure text.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "In-app billing is not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared when the connection is lost; onServiceConnected sets it again if the
				// service comes back.
				mService = null;
			}
		};
		// bindService returns false when no service matches the intent; setup then fails at once
		// with code 3 and onServiceConnected is never called.
		if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Off the main thread, reads the owned in-app purchases and, when asked, the details of the
	 * given SKUs; reports on the main thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// A fresh thread per query, because the binder calls below block until the service
		// answers.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					response = queryPurchases(inventory);
					// Details are read only after purchases came back with code 0, so a signature
					// failure (-1003) also skips the details.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
						response = querySkuDetails(inventory, moreSkus);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				// The inventory is posted even on failure, holding whatever was added before the
				// error.
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Inventory refresh successful." : "Error refreshing inventory.");
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		// A null continuation token asks for the first page of owned purchases.
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;
		ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The data and signature lists are paired by index. A purchase whose signature fails is
		// left out and sets the result to -1003, but the loop goes on, so the verified purchases
		// still reach the inventory.
		for (int i = 0; i < dataList.size(); i++) {
			if (!verifyPurchase(dataList.get(i), signatureList.get(i))) {
				Log.w(TAG, "Purchase signature verification failed: " + dataList.get(i));
				response = IABHELPER_VERIFICATION_FAILED;
			} else {
				inventory.addPurchase(new Purchase(dataList.get(i)));
			}
		}
		return response;
	}

	private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		// Bundle stores string lists only as ArrayList, so the SKUs are copied into one.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;
		// Each entry is one product's JSON, keyed in the inventory by its productId.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inventory.addSkuDetails(new SkuDetails(json));
		}
		return response;
	}

	/**
	 * Asks the service for a buy intent and starts it for result; the service's refusal is
	 * reported to the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData travels to the service as the developer payload of the purchase.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only after the service accepted the request, so a refused buy leaves nothing
			// for handleActivityResult to match; a second launch replaces the first flow's code
			// and listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result comes back to act's onActivityResult with requestCode, which must then be
			// passed to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Reads the purchase that comes back for the request code of the last purchase flow and
	 * reports it. Returns false for any other result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for another request code, and also for a repeated result of the same flow,
		// since the listener has been cleared by then.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so each flow is reported once.
		mPurchaseListener = null;

		// Any result other than RESULT_OK, such as the user backing out, is reported as -1005.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase flow ended with result " + resultCode), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result"), null);
			return true;
		}
		// A missing RESPONSE_CODE defaults to 0, which leaves the decision to the signature check.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (!verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				// Purchase parses productId; malformed JSON that still carries a valid signature
				// gives -1002.
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	private boolean verifyPurchase(String signedData, String signature) {
		// A missing data or signature string fails without running any check.
		if (signedData == null || signature == null)
			return false;
		try {
			// The key is decoded from its base64 X.509 form on every call; any exception, from a
			// bad key or a bad signature string alike, is caught below and counts as unverified.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The check covers the UTF-8 bytes of the exact JSON string the service signed, so the
			// string must reach this point unchanged.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
