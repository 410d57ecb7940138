/*
 * Drives the plugin in one Robolectric test, playing both host and game. It launches the
 * manifest's launcher activity, starts the Unity activity, exercises banner and interstitial ads
 * against the ad stubs, and binds the unpaid billing service so that configIap and buyItem run. It
 * then calls the Facebook helpers and ends with a Back press. Ad answers are posted to the main
 * looper, so those steps are followed by idle(). The log is streamed to standard output so that
 * the steps' results read in order.
 */
package com.torvaren.games.white.tile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.android.vending.billing.UnpaidBillingService;
import com.google.android.gms.analytics.Tracker;
import com.privatra.activity.ITSGActivity;
import com.privatra.ads.ITSGAdFloorControlBanner;
import com.privatra.ads.ITSGAdFloorControlInterstitial;
import com.privatra.google.IabResult;
import com.privatra.google.Inventory;
import com.privatra.google.Purchase;
import com.torvaren.games.unityandroidplugin.ITSGUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPairGenerator;

/**
 * The start: does the host's part (what the device and Unity do) and the game's calls, and
 * prints Android's log, so that each step's result can be read. Run with mvn -q test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * The same two ids feed getPurchaseItens and play.addProduct, so each product the game asks
	 * about has details to return.
	 */
	static final String COINS = "coins_100", NO_ADS = "remove_ads";

	/** The game's part of billing and Facebook: the products it sells, and what it is told. */
	public static class Game extends ITSGActivity {
		/**
		 * Null until the purchase query has answered; run polls this field to know when billing
		 * setup is done.
		 */
		Inventory inventory;

		@Override
		public String[] getPurchaseItens() {
			return new String[] { COINS, NO_ADS };
		}

		@Override
		public void handleOnQueryPurchasedItens(IabResult result, Inventory inventory) {
			System.out.println(">> handleOnQueryPurchasedItens: " + result);
			this.inventory = inventory;
		}

		@Override
		public void handleOnItemPurchased(IabResult result, Purchase purchase) {
			System.out.println(">> handleOnItemPurchased: " + result + ", " + purchase);
		}

		/**
		 * These wrappers let the test reach doShareOnFacebook and doGameRequest through Game.
		 */
		void share(String picturePath, String message, String url, String packageName) {
			doShareOnFacebook(picturePath, message, url, packageName);
		}

		void request(String message) {
			doGameRequest(message);
		}
	}

	@Test
	public void run() throws Exception {
		// Log calls from the stubs (Tracker, ShareDialog, FacebookSdk, the dialogs) now print
		// between the step headings.
		ShadowLog.stream = System.out;

		step("The device starts the launcher activity that the manifest names");
		// getLaunchIntentForPackage gives null when the manifest names no launcher activity, and
		// launch.getComponent() below then throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println(">> launch intent: " + launch);
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

		step("Unity starts the game activity");
		ITSGUnityPlayerNativeActivity unity = Robolectric.setupActivity(ITSGUnityPlayerNativeActivity.class);

		step("Ads: a banner at the bottom, centred; its location's first id is malformed");
		Tracker tracker = new Tracker();
		ITSGAdFloorControlBanner banner = new ITSGAdFloorControlBanner(unity, true, tracker);
		// The AdRequest stub only loads ids of the form ca-app-pub-, 16 digits, a slash and 10
		// digits. It answers onAdFailedToLoad for this id and onAdLoaded for the next one.
		banner.add("menu", "not-an-ad-unit-id", 1);
		banner.add("menu", "ca-app-pub-3940256099942544/6300978111", 1);
		banner.loadAndShowBanner("menu", "false", "true", "false", "false", "true", "false", null);
		step("Ads: a second banner while the first loads is dropped");
		banner.loadBanner("game", "true", "false", "false", "false", "false", "false", null, true);
		// The stub posts each load answer to the main looper, so nothing is reported until this
		// idle runs it.
		idle();
		System.out.println(">> banner ready: " + banner.isReady());

		step("Ads: an interstitial loaded without automatic showing, then shown");
		ITSGAdFloorControlInterstitial interstitial = new ITSGAdFloorControlInterstitial(unity, tracker);
		interstitial.add("level_end", "ca-app-pub-3940256099942544/1033173712", 2);
		interstitial.loadInterstitial("level_end", false);
		idle();
		System.out.println(">> interstitial ready: " + interstitial.isRead());
		// The stub's show() clears its loaded flag and calls onAdOpened.
		interstitial.showInterstitial();
		System.out.println(">> interstitial ready after show: " + interstitial.isRead());

		step("The device registers Google Play's billing service (unpaid) with two products");
		UnpaidBillingService play = new UnpaidBillingService();
		play.addProduct(COINS, "100 coins", "A bag of 100 coins", "$0.99");
		play.addProduct(NO_ADS, "No ads", "Removes the ads", "$1.99");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// A bindService with an equal intent gets play as its binder, and Stub.asInterface then
		// returns that local object.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "InAppBillingService"), play);

		step("Billing: the game sets up billing with its public key");
		Game game = Robolectric.setupActivity(Game.class);
		System.out.println(">> isItemPurchased(" + NO_ADS + ", true) before configIap: " + game.isItemPurchased(NO_ADS, true));
		// A fresh 2048-bit RSA key in base64 without line breaks. The stub owns no purchases, so
		// no purchase signature has to match it.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		game.configIap(game, Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		// Waits at most 500 rounds of 10 ms (about 5 s), idling the main looper each round so that
		// queued billing callbacks run. On timeout the loop just ends with inventory still null.
		for (int i = 0; i < 500 && game.inventory == null; i++) {
			idle();
			Thread.sleep(10);
		}
		for (String sku : game.getPurchaseItens()) {
			System.out.println(">> " + sku + ": price " + game.getItemPrice(sku) + ", title " + game.getItemTitle(sku)
					+ ", description " + game.getItemDescription(sku) + ", purchased " + game.isItemPurchased(sku, false));
		}
		step("Billing: the game buys " + NO_ADS);
		// The stub answers getBuyIntent with response 1 (user cancelled), so this purchase does
		// not complete.
		game.buyItem(game, NO_ADS, "payload");

		step("The window after the game gains focus");
		game.onWindowFocusChanged(true);
		// The first value tests only the FLAG_FULLSCREEN bit; the second prints the decor view's
		// system UI flags in hex.
		System.out.println(">> fullscreen: " + ((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
				+ ", system UI flags: 0x" + Integer.toHexString(game.getWindow().getDecorView().getSystemUiVisibility()));

		step("Facebook: invite, share a link, share a picture, game request");
		game.facebookInviteFriends("Come and play White Tile");
		game.facebookShareLink("https://example.com/white-tile", "White Tile", "My best score", "https://example.com/tile.png");
		game.share("/sdcard/score.png", "My best score", "https://example.com/white-tile", "com.facebook.katana");
		// Gives null if the share started no activity, and the extras read below would then throw.
		Intent shared = shadowOf(game).getNextStartedActivity();
		System.out.println(">> share intent started: " + shared + ", text: " + shared.getStringExtra(Intent.EXTRA_TEXT)
				+ ", picture: " + shared.getParcelableExtra(Intent.EXTRA_STREAM));
		game.request("Send me a life");

		step("Unity: the player presses Back on the game activity");
		System.out.println(">> down handled: " + unity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The Back press is the same down-then-up pair as in the unit test, so finishing should
		// print true.
		System.out.println(">> up handled: " + unity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
				+ ", finishing: " + unity.isFinishing());
	}

	private static void step(String what) {
		// The leading newline sets each step's heading apart from the log lines above it.
		System.out.println("\n== " + what);
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper, including the ad answers posted by
		// AdRequest.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
