package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's proxy (launcher) activity, which is not rebuilt here: a plain
 * Activity, so that ITSGUnityPlayerProxyActivity runs on Android's own activity code.
 */
public class UnityPlayerProxyActivity extends Activity {
}
