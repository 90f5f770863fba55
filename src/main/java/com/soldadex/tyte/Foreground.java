/*
 * Works out when the app as a whole moves between foreground and background by watching activity
 * resume and pause callbacks, and posts a Transition on SoldaDex.BUS() for each change. A resume
 * marks the app foreground at once and cancels any pending check. A pause schedules a delayed
 * check that reports background only if no resume arrived in the meantime. init must run with the
 * Application before get returns anything but null.
 */
package com.soldadex.tyte;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 *
 * Posts a Transition on the app bus on background/foreground transitions
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * Milliseconds, as passed to postDelayed, that a pause must last before it counts as going to
     * background, so moving from one activity to another does not post a transition.
     */
    public static final long CHECK_DELAY = 500;
    public static final String TAG = "Foreground";

    public class Transition {
        boolean toForeground;
        public Transition(boolean toForeground) {
            this.toForeground = toForeground;
        }
        public boolean toBackground() { return !toForeground; }
        public boolean toForeground() { return toForeground; }

        public String toString() { return toForeground ? "to foreground" : "to background"; }
    }

    private static Foreground instance;

    /**
     * Starting with foreground false makes the first resume post a foreground transition.
     */
    private boolean foreground = false, paused = true;
    /**
     * Uses the looper of the thread that creates the singleton, which is where the delayed check
     * runs.
     */
    private Handler handler = new Handler();
    private Runnable check;

    /**
     *
     * Registers the singleton for the application's activity lifecycle callbacks
     *
     * @param application the application to register with
     */
    public static void init(Application application){
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    private Foreground() {}

    public void onForeground() {
        SoldaDex.BUS().post(new Transition(true));
    }

    public void onBackground() {
        SoldaDex.BUS().post(new Transition(false));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        // Removing the pending check keeps a short pause followed by a resume from being reported
        // as background.
        if (check != null) handler.removeCallbacks(check);

        if (wasBackground){
            Log.i(TAG, "went foreground");
            onForeground();
        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (check != null) handler.removeCallbacks(check);

        // Example: a pause at 0 ms and a resume at 300 ms removes this check. With no resume by
        // 500 ms, paused is still true and the background transition is posted.
        handler.postDelayed(check = new Runnable(){
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    Log.i(TAG, "went background");
                    onBackground();
                } else {
                Log.i(TAG, "still foreground");
            }
            }
        }, CHECK_DELAY);
    }

    /**
     * @return the Foreground singleton, or null before init
     */
    public static Foreground get() {
        return instance;
    }

    public boolean isForeground(){
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
