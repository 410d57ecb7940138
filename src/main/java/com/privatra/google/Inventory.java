/*
 * Holds, in two maps keyed by SKU, what one inventory query read: product details and verified
 * purchases. Only code in this package adds entries; adding a second entry for a SKU replaces the
 * first, and a lookup of an SKU that was never added returns null.
 */
package com.privatra.google;

import java.util.HashMap;
import java.util.Map;

/**
 * The SKU details and the verified purchases that one inventory query read.
 */
public class Inventory {
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
