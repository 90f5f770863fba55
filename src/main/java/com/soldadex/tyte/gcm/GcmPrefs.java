package com.soldadex.tyte.gcm;

import android.content.SharedPreferences;

import com.soldadex.tyte.SoldaDex;

/**
 * Push registration state and the notification ID counter.
 */
public class GcmPrefs {
    private static final String PREFS_NAME = "gcm_preferences";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_TOKEN_SENT = "tokenSentToServer";
    private static final String KEY_NEXT_NOTIFICATION_ID = "nextNotificationID";

    /**
     * IDs run from 1 to this and start over; 1337 and the summary's -4321 are never handed out.
     */
    private static final int MAX_NOTIFICATION_ID = 100000;
    private static final int LEGACY_NOTIFICATION_ID = 1337;

    private static SharedPreferences prefs() {
        return SoldaDex.APP().getPreferences(PREFS_NAME);
    }

    /**
     * @return the push token, or null while the device has none
     */
    public static String getRegID() {
        return prefs().getString(KEY_REG_ID, null);
    }

    /**
     * After a login the token has to be sent to the server again.
     */
    public static void resetTokenSentToServer() {
        prefs().edit().putBoolean(KEY_TOKEN_SENT, false).apply();
    }

    /**
     * Keeps a new push token; it has to reach the server again. The same token again changes nothing.
     */
    public static void setRegID(String token) {
        if (token != null && token.equals(getRegID())) return;
        prefs().edit().putString(KEY_REG_ID, token).putBoolean(KEY_TOKEN_SENT, false).apply();
    }

    /**
     * Sends the push token to the server once per login: only while logged in, with a token, and
     * not yet sent.
     */
    public static void sendTokenToServerIfNeeded() {
        String token = getRegID();
        if (token == null || prefs().getBoolean(KEY_TOKEN_SENT, false) || !SoldaDex.API().isUserLoggedIn()) return;
        SoldaDex.API().registerPushToken(token, response -> {
            if (!response.hasError()) prefs().edit().putBoolean(KEY_TOKEN_SENT, true).apply();
        }, null);
    }

    public static synchronized int getNextNotificationID() {
        int id = prefs().getInt(KEY_NEXT_NOTIFICATION_ID, 1);
        if (id == LEGACY_NOTIFICATION_ID) id++;
        int next = id >= MAX_NOTIFICATION_ID ? 1 : id + 1;
        prefs().edit().putInt(KEY_NEXT_NOTIFICATION_ID, next).apply();
        return id;
    }
}
