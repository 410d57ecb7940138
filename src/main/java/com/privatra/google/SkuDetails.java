/*
 * Parses the details JSON once in the constructor; afterwards the object only hands out the five
 * fields it kept.
 */
package com.privatra.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the billing service's SKU details JSON.
 */
public class SkuDetails {
	private String mSku;
	private String mType;
	private String mPrice;
	private String mTitle;
	private String mDescription;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		// optString does not throw on a missing field, so the constructor fails only on JSON that
		// does not parse at all.
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() { return mSku; }
	public String getType() { return mType; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
}
