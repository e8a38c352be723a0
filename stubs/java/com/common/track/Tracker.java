// Stand-in for the analytics SDK: it logs each event under the tag "Tracker".
package com.common.track;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Tracker {
    public static final String TAG = "Tracker";
    private static boolean sDebug;

    public static void init(Context context) {
    }

    public static void errorInit(Context context) {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void onEvent(Context context, String name) {
        Log.i(TAG, name);
    }

    public static void onEvent(Context context, String name, String pkgName, Map<String, String> data) {
        Log.i(TAG, name + " " + pkgName + " " + data);
    }
}
