package com.soldadex.tyte.utils;

import android.util.Log;

/**
 * Debug logging of screens and unexpected states.
 */
public class DebugUtils {
    private static final String TAG = "DebugUtils";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Records a state that should not happen. Safe to call from any thread.
     */
    public static void reportBug(String msg) {
        Log.e(TAG, "bug: " + msg);
    }
}
