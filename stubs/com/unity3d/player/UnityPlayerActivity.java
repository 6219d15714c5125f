// Stand-in for the Unity engine's UnityPlayerActivity (not served): the game's activity, which
// makes itself UnityPlayer.currentActivity and currentContext when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        UnityPlayer.currentContext = this;
    }
}
