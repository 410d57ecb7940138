/*
 * Runs the Unity game activity under Robolectric and sends one Back press, down then up. It checks
 * that both events are handled, that dispatchKeyEvent and onKeyDown each logged a line, and that
 * the activity ends up finishing.
 */
package com.torvaren.games.unityandroidplugin;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ITSGUnityPlayerNativeActivityTest {

	@Test
	public void backKeyGoesThroughTheGameActivityToTheActivityUnderneath() {
		ITSGUnityPlayerNativeActivity game = Robolectric.setupActivity(ITSGUnityPlayerNativeActivity.class);
		// The log checks below pass only if the activity logs under its fully qualified class
		// name.
		String tag = ITSGUnityPlayerNativeActivity.class.getName();

		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

		assertTrue(ShadowLog.getLogsForTag(tag).toString().contains("dispatchKeyEvent called!"));
		assertTrue(ShadowLog.getLogsForTag(tag).toString().contains("onKeyDown called!"));
		// The Back press must end the activity, not just be consumed.
		assertTrue(game.isFinishing());
	}
}
