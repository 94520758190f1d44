// Plain stand-in for the Unity engine's host activity: the game's scripts call the public methods of its subclasses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
