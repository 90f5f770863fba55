package com.soldadex.tyte.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Entry point for a push host: hands the payload's JSON (extra EXTRA_MESSAGE) to the
 * NotificationRenderer, and keeps a new push token (extra EXTRA_TOKEN) and sends it to the server.
 * Runs on the main thread.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TOKEN = "token";

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra(EXTRA_TOKEN);
        if (token != null) {
            GcmPrefs.setRegID(token);
            GcmPrefs.sendTokenToServerIfNeeded();
        }
        NotificationRenderer.onMessageReceived(intent.getStringExtra(EXTRA_MESSAGE));
    }
}
