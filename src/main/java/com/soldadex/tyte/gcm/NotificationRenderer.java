/*
 * Turns incoming push-message JSON into Android status-bar notifications. onMessageReceived parses
 * each payload, drops duplicates seen within a 20-minute window and messages for another account,
 * and, only while the app is in the background, appends the message to a shared persistent list.
 * It then re-renders the whole list: one combined notification on API 23 and below, or one
 * notification per message plus a group summary on newer versions, after recreating the channels.
 * The static fields hold the dedup state and that list across calls, and removeByNotificationID
 * and resetMessageList let other code shrink it. When an avatar is shown, an AsyncTask loads it
 * off the main thread and posts the notification itself.
 */
package com.soldadex.tyte.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.DeadSystemException;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.load.model.GlideUrl;
import com.soldadex.tyte.Foreground;
import com.soldadex.tyte.GlideApp;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.PushMessage;
import com.soldadex.tyte.ui.activities.MainActivity;
import com.soldadex.tyte.utils.TagFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class NotificationRenderer {

    /**
     * Shared group key, so the system bundles every per-message notification under the summary.
     */
    private static final String GROUP_KEY_ALL = "com.soldadex.TYTE";

    private static final String TAG = "NotificationRenderer";
    private static final String CHANNEL_ID_MESSAGES = "tytemessages";
    private static final String CHANNEL_ID_ACTIONS = "tyteactions";

    /**
     * Fixed ID, so each summary render replaces the previous summary and renderMessages can cancel
     * it when only one message remains.
     */
    private static int GROUP_SUMMARY_NOTIFICATION_ID = -4321;
    /**
     * Hash codes of recently accepted messages, oldest at index 0. The capacity of 15 is only the
     * initial size, since the list grows to 50 entries.
     */
    private static ArrayList<Integer> pushHashCodes = new ArrayList<>(15);
    /**
     * elapsedRealtime of the last received payload. Starting at 0 makes the first delta equal to
     * the device uptime.
     */
    private static long lastMsgMillis = 0L;
    /**
     * Messages are appended in arrival order, so the last index is always the newest one.
     */
    private static PersistentPushMessageList messages = PersistentPushMessageList.getInstance();

    /**
     * When more messages than this exist, the last inbox line becomes "..." instead of a message.
     */
    private static final int MAX_INBOX_LINES = 7;

    public static void resetMessageList(){
        messages.clear();
    }

    /**
     * Linear scan. If several entries share the ID, only the last match is removed, and nothing
     * happens when none matches.
     */
    public static void removeByNotificationID( int notificationID ) {
        int indexToRemove = -1 ;
        for ( int i = 0; i < messages.size(); i++) {
            if (messages.get(i).notificationID == notificationID) {
                indexToRemove = i;
            }
        }
        if (indexToRemove >= 0) {
            messages.remove(indexToRemove);
        }
    }

    /**
     * Here we decide if/how a received push message is rendered on screen.
     */
    static void onMessageReceived(String messageJson) {
        // Null or empty payloads are dropped before parsing.
        if (TextUtils.isEmpty(messageJson)) {
            return;
        }

        PushMessage message;
        // Any parse failure drops the message silently.
        try {
            message = PushMessage.from(messageJson);
        } catch (Exception e) {
            return;
        }

        //*******Start deduping recently received messages
        int hc = message.hashCodeWithoutImageSrc();

        // reset dedup cache when last msg was long ago or none has been recorded yet
        long time = SystemClock.elapsedRealtime();
        // The threshold is 20 * 60 * 1000 = 1,200,000 ms. With the last message at 1,000,000 and
        // now at 2,300,000, the delta of 1,300,000 exceeds it and the cache is cleared.
        long deltaLastAdd = time - lastMsgMillis;
        if (deltaLastAdd > 20 * 60 * 1000) {
            pushHashCodes.clear();
        }
        // Updated before the duplicate check, so repeated duplicates keep extending the window.
        lastMsgMillis = time;

        // skip if already processed one like this before
        if (pushHashCodes.contains(hc)) {
            // The hash ignores the image source, so the same message sent with a different image
            // still counts as a duplicate.
            Log.d(TAG, "skipped - already received this one");
            return;
        }

        // archive this msg in hash list for next comparisons
        pushHashCodes.add(hc);
        // After the 51st add, index 0 is evicted, so the list stays at 50 entries.
        if (pushHashCodes.size() > 50) {
            pushHashCodes.remove(0);
        }// keep memory footage low by limiting to the latest 50
        //***** end. Early return if dupe found.

        String lastLogged = AppPrefs.get().getLastLoggedInNickname();
        // With no stored nickname every recipient is accepted. Otherwise the match is
        // case-insensitive.
        if (lastLogged != null && !message.recipientNickname.equalsIgnoreCase(lastLogged)) {
            Log.d(TAG, "skipped - wrong recipient");
            return;
        }

        // Only background messages are queued. The fresh ID serves as both the notification ID and
        // the PendingIntent request code.
        if (!Foreground.get().isForeground()) {
            message.notificationID = GcmPrefs.getNextNotificationID();
            messages.add(message);
        }

        // In the foreground nothing is rendered.
        if (Foreground.get().isForeground()) {
            return;
        }

        // The whole list is re-rendered each time, not just the new message.
        if (messages.size() > 0) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                renderMessagesLegacy(messages);
            } else {
                updateChannels();
                renderMessages(messages);
            }
        }
    }

    /**
     * Legacy path: one notification with the fixed ID 1337 covers every queued message, using
     * BigTextStyle for one message and InboxStyle listing newest first for several.
     */
    private static void renderMessagesLegacy(PersistentPushMessageList pushMessages) {
        Context ctx = SoldaDex.APP().getBaseContext();
        int messagesCount = pushMessages.size();
        int messagesToShow = Math.min(messagesCount, MAX_INBOX_LINES);

        Set<String> senders = new HashSet<>();
        for (int i = 0; i < pushMessages.size(); ++i) {
            PushMessage m = pushMessages.get(i);
            senders.add(m.nickname);
        }
        // A single distinct nickname changes the tap intent, the title template, the nick prefixes
        // and whether an avatar is loaded.
        boolean allFromSameSender = senders.size() == 1;
        // Despite its name, this is the newest message, the last one appended.
        PushMessage first = pushMessages.get(messagesCount - 1);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        // FLAG_IMMUTABLE is added from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Request code 0 makes every legacy render reuse and update the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                ctx, 0, MainActivity.newIntent(ctx, first, allFromSameSender), flags
        );

        PendingIntent dismissedIntent = PendingIntent.getBroadcast(
                ctx, 0, new Intent(ctx, NotificationDeleteReceiver.class), flags
        );

        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // No channel is given, since this path runs only on API 23 and below. Whitespace runs
        // collapse to one space, so "hi\n\nthere" becomes "hi there" on the single collapsed line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_statusbar)
                .setSound(
                        Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.tyte), 5
                )
                .setLights(Color.WHITE, 500, 2000)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(dismissedIntent)
                .setContentTitle(first.nickname)
                .setContentText(first.message.replaceAll("\\s+", " "));

        // The expanded view of a lone message keeps its original line breaks.
        if (messagesCount == 1) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(first.nickname)
                    .bigText(first.message);
            builder.setStyle(bigTextStyle);
        } else {
            // TagFormat fills the count and nick placeholders of the chosen template.
            String title = allFromSameSender
                    ? SoldaDex.RES().getString(R.string.count_new_messages_from)
                    : SoldaDex.RES().getString(R.string.count_new_messages);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                    .setBigContentTitle(
                            TagFormat.from(title).with("count", messagesCount)
                                    .with("nick", first.nickname).format()
                    );

            // Walks newest to oldest. With 10 messages, i=0..5 show indices 9..4, and i=6 adds
            // "..." instead of index 3. With exactly 7 messages, all 7 are shown because the count
            // is not above 7.
            for (int i = 0; i < messagesToShow; i++) {
                PushMessage curMessage = pushMessages.get(messagesCount - i - 1);
                boolean isAlert = "message".equalsIgnoreCase(curMessage.type);
                if (i == MAX_INBOX_LINES - 1 && messagesCount > MAX_INBOX_LINES) {
                    inboxStyle.addLine("...");
                } else {
                    // The bold nick prefix, followed by two spaces, appears only with mixed
                    // senders and a type of "message".
                    boolean showNick = !allFromSameSender && isAlert;
                    String line = (showNick ? curMessage.nickname + "  " : "")
                            + curMessage.message.replaceAll("\\s+", " ");
                    Spannable spannable = new SpannableString(line);
                    if (showNick) {
                        spannable.setSpan(
                                new StyleSpan(Typeface.BOLD), 0, curMessage.nickname.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    inboxStyle.addLine(spannable);
                }
            }

            // The summary shows the total count, not the number of lines shown.
            inboxStyle.setSummaryText(TagFormat.from(
                    SoldaDex.RES().getString(R.string.messages_summary)
            ).with("count", messagesCount).format());
            builder.setStyle(inboxStyle);
        }

        // Private visibility hides the content on a secure lock screen.
        builder
                .setColor(ctx.getResources().getColor(R.color.airforce))
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE);

        // should only retrieve profile image from server if needed
        if (allFromSameSender && !TextUtils.isEmpty(first.imageSource)) {
            // The avatar is fetched only for a single sender. The task then posts the notification
            // itself, so the notify call is made on only one branch.
            GlideUrl url = SoldaDex.API().getGlideUrl(TyteApi.Size.Small, first.imageSource);
            new NotificationLargeBitmapLoaderAsyncTask(ctx, url, mgr, builder, 1337).execute();
        } else {
            mgr.notify(1337, builder.build());
        }
    }

    /**
     * Called before every modern render. It deletes the older channel IDs and creates the two
     * current ones. Recreating an existing channel does not change its sound, vibration or light
     * settings, because those apply only when the channel is first created.
     */
    @TargetApi(26)
    private static void updateChannels(){
        // delete old channels if present
        NotificationManager notificationManager = (NotificationManager) SoldaDex.APP().getSystemService(Context.NOTIFICATION_SERVICE);
        // The runtime guard is needed because @TargetApi does not stop calls on API 24 and 25,
        // which also reach this method.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.deleteNotificationChannel("all");
            notificationManager.deleteNotificationChannel("messages");
            notificationManager.deleteNotificationChannel("actions");
        } else{
            return;
        }

        // message channel
        NotificationChannel channelMessages = new NotificationChannel(
                CHANNEL_ID_MESSAGES,SoldaDex.APP().getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_HIGH
        );
        // Channel sound uses the app's bundled raw resource with notification audio usage.
        channelMessages.setSound(Uri.parse("android.resource://" + SoldaDex.APP().getPackageName() + "/" + R.raw.tyte), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build() );
        channelMessages.enableVibration(true);
        channelMessages.enableLights(true);
        // Android reads the pattern as alternating off and on durations, starting with a 100 ms
        // delay.
        channelMessages.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
        channelMessages.setLightColor(Color.WHITE);
        channelMessages.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channelMessages);

        // action channel
        NotificationChannel channelActions = new NotificationChannel(
                CHANNEL_ID_ACTIONS,SoldaDex.APP().getString(R.string.notification_channel_actions), NotificationManager.IMPORTANCE_HIGH
        );
        channelActions.setSound(Uri.parse("android.resource://" + SoldaDex.APP().getPackageName() + "/" + R.raw.tyte), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build() );
        channelActions.enableVibration(true);
        channelActions.enableLights(true);
        channelActions.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
        channelActions.setLightColor(Color.WHITE);
        channelActions.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channelActions);
    }

    /**
     * Per-message rendering. A lone message alerts by itself and any stale summary is cancelled.
     * With several messages, each child uses GROUP_ALERT_SUMMARY so only the summary sounds, and
     * setOnlyAlertOnce keeps reposted children quiet.
     */
    private static void renderMessages(PersistentPushMessageList pushMessages) {
        Context ctx = SoldaDex.APP().getBaseContext();
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        int messageCount = pushMessages.size();
        // An empty list removes every notification this app posted.
        if (messageCount == 0){
            mgr.cancelAll();
            return;
        }

        if (messageCount == 1) {
            PushMessage message = pushMessages.get(0);
            renderNotification(ctx, mgr, message, GROUP_KEY_ALL, NotificationCompat.GROUP_ALERT_ALL);
            mgr.cancel(GROUP_SUMMARY_NOTIFICATION_ID);
        } else {
            for (int i = 0; i < pushMessages.size(); i++) {
                PushMessage message = pushMessages.get(i);
                renderNotification(ctx, mgr, message, GROUP_KEY_ALL, NotificationCompat.GROUP_ALERT_SUMMARY);
            }
            renderSummaryNotification(ctx, mgr, pushMessages, GROUP_KEY_ALL);
        }
    }

    /**
     * Builds the group summary, an InboxStyle digest of the newest messages that carries the
     * group's alert.
     */
    private static void renderSummaryNotification(Context ctx, NotificationManager mgr, PersistentPushMessageList pushMessages, String groupKeyChildren) {
        int messagesCount = pushMessages.size();
        int messagesToShow = Math.min(messagesCount, MAX_INBOX_LINES);

        Set<String> senders = new HashSet<>();
        for (int i = 0; i < pushMessages.size(); ++i) {
            PushMessage m = pushMessages.get(i);
            senders.add(m.nickname);
        }
        boolean allFromSameSender = senders.size() == 1;
        PushMessage mostRecentMessage = pushMessages.get(messagesCount - 1);
        // A null newest entry aborts the summary without posting anything.
        if (mostRecentMessage == null){
            return;
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Using the summary ID as request code separates this PendingIntent from ones keyed by
        // other IDs. It opens the main screen without a specific message.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                ctx, GROUP_SUMMARY_NOTIFICATION_ID, MainActivity.newIntent(ctx, null, false), flags
        );
        PendingIntent dismissedIntent = PendingIntent.getBroadcast(
                ctx, GROUP_SUMMARY_NOTIFICATION_ID, NotificationDeleteReceiver.newIntent(ctx, null), flags
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID_MESSAGES)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_statusbar)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(dismissedIntent)
                .setContentTitle(mostRecentMessage.nickname)
                .setGroup(groupKeyChildren)
                .setGroupSummary(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setContentText(mostRecentMessage.message.replaceAll("\\s+", " "));
        // The accent color is set only below API 31.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            builder.setColor(ctx.getResources().getColor(R.color.airforce));
        }

        String title = allFromSameSender
                ? SoldaDex.RES().getString(R.string.count_new_messages_from)
                : SoldaDex.RES().getString(R.string.count_new_messages);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                .setBigContentTitle(
                        TagFormat.from(title).with("count", messagesCount)
                                .with("nick", mostRecentMessage.nickname).format()
                );

        // Same newest-first walk as the legacy path. Null entries are skipped but still use up a
        // slot, so fewer lines can appear.
        for (int i = 0; i < messagesToShow; i++) {
            PushMessage curMessage = pushMessages.get(messagesCount - i - 1);
            if (curMessage != null){
                boolean isAlert = "message".equalsIgnoreCase(curMessage.type);
                if (i == MAX_INBOX_LINES - 1 && messagesCount > MAX_INBOX_LINES) {
                    inboxStyle.addLine("...");
                } else {
                    boolean showNick = !allFromSameSender && isAlert;
                    String line = (showNick ? curMessage.nickname + "  " : "")
                            + curMessage.message.replaceAll("\\s+", " ");
                    Spannable spannable = new SpannableString(line);
                    if (showNick) {
                        spannable.setSpan(
                                new StyleSpan(Typeface.BOLD), 0, curMessage.nickname.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    inboxStyle.addLine(spannable);
                }
            }
        }

        inboxStyle.setSummaryText(TagFormat.from(
                SoldaDex.RES().getString(R.string.messages_summary)
        ).with("count", messagesCount).format());
        builder.setStyle(inboxStyle);


        // The fixed ID makes this replace the previous summary.
        mgr.notify(GROUP_SUMMARY_NOTIFICATION_ID, builder.build());
    }

    /**
     * The channel is chosen by a substring test against the literal "message|comments". A null
     * type, or any type not found inside that literal, goes to the actions channel.
     */
    private static void renderNotification(Context ctx, NotificationManager mgr, PushMessage message, String groupKeyChildren, int group_alert_behavior) {
        String channelID = CHANNEL_ID_MESSAGES;
        if ( message.type == null || !"message|comments".contains(message.type) ){
            channelID = CHANNEL_ID_ACTIONS;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Keying the request code by notification ID gives each message its own PendingIntent.
        // With a shared code, FLAG_UPDATE_CURRENT would overwrite the extras of the others.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                ctx, message.notificationID, MainActivity.newIntent(ctx, message, true), flags
        );

        // The delete intent carries the message, so the receiver can tell which notification was
        // dismissed.
        PendingIntent dismissedIntent = PendingIntent.getBroadcast(
                ctx, message.notificationID, NotificationDeleteReceiver.newIntent(ctx, message), flags
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_statusbar)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(dismissedIntent)
                .setContentTitle(message.nickname)
                .setGroup(groupKeyChildren)
                .setGroupAlertBehavior(group_alert_behavior)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setContentText(message.message.replaceAll("\\s+", " "));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            builder.setColor(ctx.getResources().getColor(R.color.airforce));
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(message.nickname)
                .bigText(message.message);
        builder.setStyle(bigTextStyle);

        // should only retrieve profile image from server if needed
        if (!TextUtils.isEmpty(message.imageSource)) {
            // With an image source, posting moves to the async task so the avatar can be attached
            // first.
            GlideUrl url = SoldaDex.API().getGlideUrl(TyteApi.Size.Small, message.imageSource);
            new NotificationLargeBitmapLoaderAsyncTask(ctx, url, mgr, builder, message.notificationID).execute();
        } else {
            mgr.notify(message.notificationID, builder.build());
        }

    }

    /**
     * Loads the avatar, then posts the prepared builder under the given ID. The notification is
     * posted even when loading fails, just without a large icon.
     */
    private static class NotificationLargeBitmapLoaderAsyncTask extends AsyncTask<Void,Void,Bitmap> {
        private Context context;
        private GlideUrl url;
        private NotificationManager mgr;
        private NotificationCompat.Builder builder;
        private int notificationID;

        NotificationLargeBitmapLoaderAsyncTask(Context context, GlideUrl url, NotificationManager mgr, NotificationCompat.Builder builder, int notificationID) {
            this.context = context;
            this.url = url;
            this.mgr = mgr;
            this.builder = builder;
            this.notificationID = notificationID;
        }

        /**
         * Glide's into(256, 256) returns a future, so get() blocks. That is allowed here because
         * this runs on a background thread.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Failure and/or success response is handled synchronously
                return GlideApp.with(context)
                        .asBitmap().load(url)
                        .into(256, 256).get();
            } catch (InterruptedException | ExecutionException e){
                // Interruption or load failure yields null, which onPostExecute treats as no icon.
                e.printStackTrace();
                return null;
            } catch (Exception e){
                // if for some reason icon loading throws a deadSystemException, simply bail
                if (Build.VERSION.SDK_INT >= 24 && e instanceof DeadSystemException){
                    return null;
                }
                // rethrow anything else
                throw e;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap leaves the large icon unset, and the notification is still posted.
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            try {
                mgr.notify(notificationID, builder.build());
            } catch (Exception e){
                // If the system server has died, posting fails and the notification is dropped.
                // Every other exception propagates.
                if (Build.VERSION.SDK_INT >= 24 && e instanceof DeadSystemException){
                    // noop - fail silently
                } else {
                    // rethrow anything else
                    throw e;
                }
            }
        }
    }
}
