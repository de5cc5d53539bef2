package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity (the Unity engine, which is not rebuilt here): a plain
 * activity for MainActivity to extend.
 */
public class UnityPlayerActivity extends Activity {
}
