package com.soldadex.tyte.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.soldadex.tyte.data.api.model.PushMessage;

/**
 * Told when a notification is swiped away: forgets its message, or all messages when the
 * summary (or the single legacy notification) goes.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {
    private static final String EXTRA_NOTIFICATION_ID = "notificationID";

    public static Intent newIntent(Context ctx, @Nullable PushMessage message) {
        Intent intent = new Intent(ctx, NotificationDeleteReceiver.class);
        if (message != null) intent.putExtra(EXTRA_NOTIFICATION_ID, message.notificationID);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
            NotificationRenderer.removeByNotificationID(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
        } else {
            NotificationRenderer.resetMessageList();
        }
    }
}
