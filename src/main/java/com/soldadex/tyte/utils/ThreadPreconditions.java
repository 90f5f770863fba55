package com.soldadex.tyte.utils;

import android.os.Looper;

/**
 * Checks that a call runs on the thread it must run on.
 */
public class ThreadPreconditions {

    public static void checkOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This method should be called from the Main Thread");
        }
    }
}
