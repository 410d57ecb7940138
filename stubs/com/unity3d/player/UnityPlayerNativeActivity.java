package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's native player activity, which is not rebuilt here: a plain
 * Activity, so that ITSGUnityPlayerNativeActivity runs on Android's own activity code.
 */
public class UnityPlayerNativeActivity extends Activity {
}
