package com.soldadex.tyte.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Entry point for a push host: hands the payload's JSON (extra EXTRA_MESSAGE) to the
 * NotificationRenderer. Runs on the main thread.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationRenderer.onMessageReceived(intent.getStringExtra(EXTRA_MESSAGE));
    }
}
