// Stand-in for the Unity engine's UnityPlayer (not served): only the members this plug-in calls.
// UnitySendMessage logs each message under tag "Unity" as "<gameObject>.<method>: <text>".
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;
    public static Context currentContext;

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("Unity", gameObject + "." + method + ": " + text);
    }
}
