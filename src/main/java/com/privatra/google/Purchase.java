/*
 * Parses the JSON once in the constructor and keeps only the product ID and the purchase state.
 */
package com.privatra.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the billing service's purchase JSON.
 */
public class Purchase {
	private String mSku;
	private int mPurchaseState;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// getString throws JSONException when productId is absent, so every Purchase has a SKU.
		mSku = o.getString("productId");
		// optInt gives 0 when purchaseState is absent.
		mPurchaseState = o.optInt("purchaseState");
	}

	public String getSku() { return mSku; }
	public int getPurchaseState() { return mPurchaseState; }

	@Override
	public String toString() { return "Purchase: " + mSku + ", state " + mPurchaseState; }
}
