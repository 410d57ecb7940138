/*
 * Checks that ITSGActivity's Facebook calls reach the SDK with the game's values. In this test
 * setup, the SDK dialogs log what they show under their class names, and shown collects those log
 * messages. The picture share is read back as the next activity the game started.
 */
package com.privatra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.privatra.iap.ITSGFacebookHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ITSGActivityFacebookTest {

	/**
	 * Returns the messages logged under the tag, in order.
	 */
	private static List<String> shown(String dialog) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(dialog))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void eachCallReachesFacebookWithTheGamesValues() throws Exception {
		// The helper is kept for the process; a new one is made for this test's activity.
		Field instance = ITSGFacebookHelper.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// A null target is how reflection sets a static field.
		instance.set(null, null);
		TestGame game = Robolectric.setupActivity(TestGame.class);

		game.facebookInviteFriends("Come and play");
		game.facebookShareLink("https://example.com/game", "White Tile", "My best score", "https://example.com/tile.png");
		game.doShareOnFacebook("/sdcard/score.png", "My score", "https://example.com/game", "com.facebook.katana");
		game.doGameRequest("Send me a life");

		// The friend invite adds APP_NON_USERS, while the plain game request carries no filter.
		assertEquals(Arrays.asList("show message=Come and play, filters=APP_NON_USERS", "show message=Send me a life, filters=null"),
				shown("GameRequestDialog"));
		assertEquals(Arrays.asList("show link=https://example.com/game, title=White Tile, description=My best score, image=https://example.com/tile.png"),
				shown("ShareDialog"));
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.facebook.katana", share.getPackage());
		// The path comes back as a file: URI.
		assertEquals(Uri.parse("file:///sdcard/score.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("My score https://example.com/game", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
