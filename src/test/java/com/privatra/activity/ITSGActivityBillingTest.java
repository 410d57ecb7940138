/*
 * Drives ITSGActivity's billing through TestGame under Robolectric, with a test billing service
 * bound where Play's would be. PaidBillingService signs purchases with its own fresh RSA key pair,
 * and its public half is handed to configIap, so a test can return either a correctly or a wrongly
 * signed purchase. With the unpaid base service, no buy intent is started. The tests check that
 * setup stores product details, that an unpaid or forged purchase never becomes owned, and that
 * unsupported billing stops before any inventory query. Each test waits on the main looper with
 * TestGame.await while the billing thread works.
 */
package com.privatra.activity;

import static com.privatra.activity.TestGame.COINS;
import static com.privatra.activity.TestGame.NO_ADS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.billing.UnpaidBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ITSGActivityBillingTest {

	/** Google Play's billing service where the buyer pays, signing each purchase with its key. */
	static class PaidBillingService extends UnpaidBillingService {
		/**
		 * Generated per instance, so a second PaidBillingService signs with a different key;
		 * purchaseWithBadSignatureIsRefused relies on that.
		 */
		final KeyPair keys;
		/**
		 * Paired by index as IabHelper reads them; a purchase stays here even when its signature
		 * is bad.
		 */
		final ArrayList<String> owned = new ArrayList<String>();
		final ArrayList<String> signatures = new ArrayList<String>();

		PaidBillingService() throws Exception {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
			addProduct(COINS, "100 coins", "A bag of 100 coins", "$0.99");
			addProduct(NO_ADS, "No ads", "Removes the ads", "$1.99");
		}

		String publicKey() {
			// NO_WRAP keeps the encoding on one line.
			return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		}

		String sign(String data) throws Exception {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update(data.getBytes("UTF-8"));
			return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		}

		/** Completes the purchase of sku; the buyer's device gets this result back. */
		Intent pay(String sku, String signature) throws Exception {
			// JSON with exactly the two fields Purchase reads, with state 0.
			String data = new JSONObject().put("productId", sku).put("purchaseState", 0).toString();
			owned.add(data);
			// A null signature means a genuine signature with this service's key; any other
			// signature is used as given.
			signatures.add(signature == null ? sign(data) : signature);
			return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", signatures.get(signatures.size() - 1));
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle answer = response(RESULT_OK);
			// Any buy request gets a buy intent, here one for an empty activity; the test then
			// delivers the result itself. Recent Android versions require FLAG_IMMUTABLE or
			// FLAG_MUTABLE on a PendingIntent.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle answer = response(RESULT_OK);
			// Copies are returned, so later pay calls do not change a bundle already handed out.
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned));
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
			return answer;
		}
	}

	/**
	 * Installs the service before the activity starts so that ITSGActivity binds to it, then
	 * configures billing with key and waits until the first query result has reached the game.
	 */
	private static TestGame setUp(UnpaidBillingService play, String key) throws Exception {
		TestGame.installBilling(play);
		final TestGame game = Robolectric.setupActivity(TestGame.class);
		game.configIap(game, key);
		TestGame.await(() -> !game.queries.isEmpty());
		return game;
	}

	private static void buy(TestGame game, PaidBillingService play, String signature) throws Exception {
		game.buyItem(game, NO_ADS, "payload");
		// Reads back the request code launchPurchaseFlow used, so the result is delivered as the
		// answer to that flow.
		int requestCode = shadowOf(game).getLastIntentSenderRequest().requestCode;
		// Hands the activity the result that Play would return after payment.
		shadowOf(game).callOnActivityResult(requestCode, Activity.RESULT_OK, play.pay(NO_ADS, signature));
	}

	@Test
	public void detailsAreStoredAfterSetupAndNothingIsPurchasedUnpaid() throws Exception {
		UnpaidBillingService play = new UnpaidBillingService();
		play.addProduct(COINS, "100 coins", "A bag of 100 coins", "$0.99");
		TestGame.installBilling(play);
		TestGame game = Robolectric.setupActivity(TestGame.class);
		// Checked before configIap and again after the query, where the same call gives false for
		// an item not owned.
		assertTrue(game.isItemPurchased(COINS, true));

		game.configIap(game, new PaidBillingService().publicKey());
		TestGame.await(() -> !game.queries.isEmpty());

		assertEquals("$0.99", game.getItemPrice(COINS));
		assertEquals("100 coins", game.getItemTitle(COINS));
		assertEquals("A bag of 100 coins", game.getItemDescription(COINS));
		assertFalse(game.isItemPurchased(COINS, true));
		// NO_ADS was never added to this service, so it has no details.
		assertEquals(null, game.getItemPrice(NO_ADS));
	}

	@Test
	public void unpaidBuyEndsInFailureWithoutPurchase() throws Exception {
		TestGame game = setUp(new UnpaidBillingService(), new PaidBillingService().publicKey());

		game.buyItem(game, NO_ADS, "payload");

		// No buy intent was started, so there is no request to answer.
		assertEquals(null, shadowOf(game).getLastIntentSenderRequest());
		assertTrue(game.purchases.isEmpty());
		assertFalse(game.isItemPurchased(NO_ADS, true));
	}

	@Test
	public void signedPurchaseReachesTheGameAndIsOwned() throws Exception {
		PaidBillingService play = new PaidBillingService();
		TestGame game = setUp(play, play.publicKey());
		assertFalse(game.isItemPurchased(NO_ADS, true));

		buy(game, play, null);
		// Waits for a second query result, which follows the purchase.
		TestGame.await(() -> game.queries.size() > 1);

		assertEquals(NO_ADS, game.purchases.get(0).getSku());
		assertTrue(game.isItemPurchased(NO_ADS, false));
	}

	@Test
	public void purchaseWithBadSignatureIsRefused() throws Exception {
		PaidBillingService play = new PaidBillingService();
		TestGame game = setUp(play, play.publicKey());

		// Signed with another service's key over other data, so verification fails.
		buy(game, play, new PaidBillingService().sign("forged"));
		assertTrue(game.purchases.isEmpty());

		// The refused purchase now stands in the service's inventory: the query fails and it is not owned.
		game.configIap(game, play.publicKey());
		// Waits for the activity's log of the failed query rather than for a result; the count of
		// one then shows that no second result reached the game.
		TestGame.await(() -> ShadowLog.getLogsForTag("ITSGIAPHelper").stream().anyMatch(log -> log.msg.startsWith("Failed to query")));
		assertEquals(1, game.queries.size());
		assertFalse(game.isItemPurchased(NO_ADS, false));
	}

	@Test
	public void unsupportedBillingEndsSetupWithoutInventoryQuery() throws Exception {
		// An array, so the anonymous service below can set the flag.
		final boolean[] queried = { false };
		TestGame.installBilling(new UnpaidBillingService() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				// 3 is BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, so setup fails.
				return 3;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				queried[0] = true;
				return super.getPurchases(apiVersion, packageName, type, continuationToken);
			}
		});
		TestGame game = Robolectric.setupActivity(TestGame.class);
		game.configIap(game, new PaidBillingService().publicKey());
		// Runs the pending connection callback; once setup has failed, there is no query thread to
		// wait for.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(queried[0]);
		assertTrue(game.queries.isEmpty());
		assertEquals(null, game.getItemPrice(COINS));
	}

	@Test
	public void windowIsFullScreenAndImmersiveOnFocus() {
		TestGame game = Robolectric.setupActivity(TestGame.class);

		assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// The immersive flags are applied when the window gains focus.
		game.onWindowFocusChanged(true);
		int flags = game.getWindow().getDecorView().getSystemUiVisibility();
		// The mask drops the other bits, so the assert needs exactly these three flags to be set.
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
				flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
	}
}
