package com.privatra.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.privatra.google.IabResult;
import com.privatra.google.Inventory;
import com.privatra.google.Purchase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A game's ITSGActivity, recording what billing tells it. */
public class TestGame extends ITSGActivity {
	static final String COINS = "coins_100", NO_ADS = "remove_ads";

	final List<IabResult> queries = new ArrayList<IabResult>();
	final List<Purchase> purchases = new ArrayList<Purchase>();

	@Override
	public String[] getPurchaseItens() {
		return new String[] { COINS, NO_ADS };
	}

	@Override
	public void handleOnQueryPurchasedItens(IabResult result, Inventory inventory) {
		queries.add(result);
	}

	@Override
	public void handleOnItemPurchased(IabResult result, Purchase purchase) {
		purchases.add(purchase);
	}

	/** Registers the service as Google Play's billing service, as the device has it. */
	static void installBilling(IBinder service) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "InAppBillingService"), service);
	}

	/** Runs the main looper until the condition holds, while the billing thread works. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
