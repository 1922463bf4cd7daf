// Stand-in for the Unity engine's player activity, which cannot be had here: a plain Activity, so
// the player activities built on it start as activities do. No engine runs in it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
