/*
 * Drives push handling end to end against the in-process server: tests broadcast intents to
 * PushReceiver, read the notifications Robolectric's notification manager holds, and move
 * MainActivity between foreground and background through its lifecycle. Before each test,
 * Foreground is hooked onto this test's Application and the renderer's static message list is
 * emptied, so no test sees messages rendered by an earlier one. The token and stream tests log in
 * and out through TyteApi or through the login and register screens, then read the server's record
 * of the push token or the app's stream record.
 */
package com.soldadex.tyte;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.requests.LogoutRequest;
import com.soldadex.tyte.data.api.requests.RegisterPushTokenRequest;
import com.soldadex.tyte.gcm.NotificationRenderer;
import com.soldadex.tyte.gcm.PushReceiver;
import com.soldadex.tyte.ui.actions.CheckNotificationPermissionsAction;
import com.soldadex.tyte.ui.activities.LoginActivity;
import com.soldadex.tyte.ui.activities.MainActivity;
import com.soldadex.tyte.ui.activities.RegisterActivity;
import com.soldadex.tyte.ui.fragments.ChatFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fm.websync.Record;

/** Push notifications, the push token and the live stream. */
public class PushTest extends AppTestBase {

    /**
     * Fetched from each test's own Application; shadow() wraps it for inspection, and cancelAll()
     * on it empties what the shadow holds.
     */
    private NotificationManager manager;

    @Before
    public void followForeground() {
        // Foreground keeps the first Application of the run; on a device there is only one.
        SoldaDex.APP().registerActivityLifecycleCallbacks(Foreground.get());
        // The renderer keeps its messages statically, so without this reset the counts and summary
        // lines asserted below would include messages from earlier tests.
        NotificationRenderer.resetMessageList();
        manager = (NotificationManager) SoldaDex.APP().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user leaves the app: its screen stops and, after Foreground's check, the session is suspended. */
    private static ActivityController<MainActivity> toBackground(ActivityController<MainActivity> screen) {
        screen.pause().stop();
        // Foreground decides on background only after its check runs, so the looper clock is moved
        // a second ahead before waiting for the suspended session; the screen is returned so
        // callers can chain destroy() or resume it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> AppPrefs.get().isSessionSuspended());
        return screen;
    }

    private static void push(String to, String from, int uid, String text) {
        // Built by hand with the fields PushReceiver reads; the text goes in as it is, unescaped,
        // so callers pass plain words without quotes.
        String json = "{\"type\":\"message\",\"nickname\":\"" + from + "\",\"userID\":" + uid
                + ",\"message\":\"" + text + "\",\"recipientNickname\":\"" + to + "\"}";
        // An explicit intent to PushReceiver, as the push service would deliver it; idling the
        // looper afterwards lets the receiver and any rendering it posts finish before the caller
        // asserts.
        SoldaDex.APP().sendBroadcast(new Intent(SoldaDex.APP(), PushReceiver.class).putExtra(PushReceiver.EXTRA_MESSAGE, json));
        shadowOf(getMainLooper()).idle();
    }

    private ShadowNotificationManager shadow() {
        return shadowOf(manager);
    }

    @Test
    public void pushShowsGroupedNotificationsTapOpensChatSwipeRemoves() {
        logIn("push_anna");
        // Leaving and destroying the screen puts the app in background, where a message to the
        // logged-in user becomes a notification.
        toBackground(Robolectric.buildActivity(MainActivity.class).setup()).destroy();
        // The doubled space in the text is expected to reach the notification as one space.
        push("push_anna", "push_ben", 4711, "Hi  there");
        assertEquals(1, shadow().size());
        Notification single = shadow().getAllNotifications().get(0);
        assertEquals("push_ben", single.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Hi there", single.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        push("push_anna", "push_cleo", 4712, "Hello");
        // A second sender turns the single notification into a group: each message keeps its own
        // and a summary with id -4321 lists both, newest line first.
        assertEquals(3, shadow().size()); // two messages and their summary
        Notification summary = shadow().getNotification(-4321);
        assertEquals("2 new messages", summary.extras.getCharSequence(NotificationCompat.EXTRA_TITLE_BIG).toString());
        CharSequence[] lines = summary.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
        assertEquals("push_cleo  Hello", lines[0].toString());
        assertEquals("push_ben  Hi there", lines[1].toString());

        // swiping the first away forgets it: the next render shows one message less
        Notification ben = null;
        // Picks ben's message notification, skipping the summary, which may carry the same title.
        for (Notification n : shadow().getAllNotifications()) {
            if ("push_ben".equals(n.extras.getString(NotificationCompat.EXTRA_TITLE)) && n != summary) ben = n;
        }
        // Sends what the delete intent carries, as a swipe does; cancelAll then empties the shadow
        // so the next push is rendered from the renderer's list alone.
        SoldaDex.APP().sendBroadcast(shadowOf(ben.deleteIntent).getSavedIntent());
        shadowOf(getMainLooper()).idle();
        manager.cancelAll();
        push("push_anna", "push_dora", 4713, "Hey");
        // Had ben's message stayed in the list, the summary would now count three; cleo and dora
        // make two.
        assertEquals("2 new messages",
                shadow().getNotification(-4321).extras.getCharSequence(NotificationCompat.EXTRA_TITLE_BIG).toString());

        // tapping a message opens the app on its sender's chat and clears the list
        Intent tap = shadowOf(ben.contentIntent).getSavedIntent();
        // Starting MainActivity with the tap's intent must land on a chat and leave no
        // notification shown.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity main = opened.get();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment);
        assertEquals(0, shadow().size());
        manager.cancelAll();
        toBackground(opened);
        push("push_anna", "push_ben", 4711, "Again");
        // The tap emptied the list, so a new message from ben shows alone, with no summary, and
        // the count is one.
        assertEquals(1, shadow().size());
    }

    @Test
    public void duplicateForeignAndForegroundMessagesDropped() {
        logIn("push_erik");
        toBackground(Robolectric.buildActivity(MainActivity.class).setup()).destroy();
        push("push_erik", "push_fay", 4720, "Once");
        // The same message pushed twice yields one notification, and one addressed to another
        // nickname yields none.
        push("push_erik", "push_fay", 4720, "Once");
        assertEquals(1, shadow().size());
        push("push_other", "push_fay", 4720, "Not for you");
        assertEquals(1, shadow().size());

        manager.cancelAll();
        // A started MainActivity makes Foreground report foreground, and a message then shows no
        // notification at all.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Foreground.get().isForeground());
        push("push_erik", "push_fay", 4720, "While looking");
        assertEquals(0, shadow().size());
    }

    @Test
    public void pushTokenSentOnceAfterLoginOrRegisteringAndDroppedOnLogout() throws Exception {
        server.addUser("push_gus", "secret1", "push_gus@example.org");
        SoldaDex.APP().sendBroadcast(new Intent(SoldaDex.APP(), PushReceiver.class).putExtra(PushReceiver.EXTRA_TOKEN, "tok-gus"));
        shadowOf(getMainLooper()).idle();
        // The token reaches the server later, after login, without being broadcast again, so the
        // app keeps it until a user is logged in.
        assertNull(server.pushToken("push_gus")); // not logged in yet

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.username)).setText("push_gus");
        ((android.widget.EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        // Builds the activity the finished login screen started, so MainActivity runs; after that
        // the server must hold the kept token.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        await(() -> "tok-gus".equals(server.pushToken("push_gus")));

        boolean[] loggedOut = {false};
        // Flags the end of the logout request, so the test waits both for the server to drop the
        // token and for the logout's answer to land.
        requestQueue().addRequestFinishedListener(request -> loggedOut[0] |= LogoutRequest.class.isInstance(request));
        SoldaDex.API().logout();
        await(() -> server.pushToken("push_gus") == null);
        await(() -> loggedOut[0]);

        // a new account registered on this device gets the token too
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AccountsTest.fillRegistration(register, "push_gus2", "pass1234", "push_gus2@example.org");
        await(() -> register.findViewById(R.id.registerbutton).isEnabled());
        register.findViewById(R.id.registerbutton).performClick();
        // Registering leaves the app logged in as the new account, and a started MainActivity then
        // sends the same kept token for it.
        await(() -> SoldaDex.API().isUserLoggedIn());
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> "tok-gus".equals(server.pushToken("push_gus2")));

        // the same token again is not sent again
        List<Request<?>> queued = new ArrayList<>();
        // Records every request queued from here on; the repeated token must not queue a
        // RegisterPushTokenRequest, since the server already has it for this account.
        requestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(request);
        });
        SoldaDex.APP().sendBroadcast(new Intent(SoldaDex.APP(), PushReceiver.class).putExtra(PushReceiver.EXTRA_TOKEN, "tok-gus"));
        shadowOf(getMainLooper()).idle();
        assertFalse(queued.stream().anyMatch(RegisterPushTokenRequest.class::isInstance));
    }

    @Test
    public void notificationPermissionAskedAtMostOncePerInterval() {
        logIn("push_hal");
        // With notifications disabled, the first check asks for POST_NOTIFICATIONS.
        shadowOf(manager).setNotificationsEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckNotificationPermissionsAction.post(true);
        // Keeps the request object itself: a second check within the interval must leave the very
        // same object as the last request, which means no new request was made.
        Object asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        CheckNotificationPermissionsAction.post(true);
        assertTrue("asked again", asked == shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void streamBoundAfterLoginAndDroppedOnLogoutBackgroundAndFailure() throws Exception {
        UserData user = logIn("push_ida");
        // Logging in binds the stream record to the key "user" with the user's id as value.
        Record bound = SoldaDex.APP().getStreamRecord();
        assertNotNull(bound);
        assertEquals("user", bound.getKey());
        assertEquals(String.valueOf(user.userID), bound.getValue());

        // the logout's answer clears the cookies (the jar may empty earlier, with the server's expired cookie)
        boolean[] loggedOut = {false};
        requestQueue().addRequestFinishedListener(request -> loggedOut[0] |= LogoutRequest.class.isInstance(request));
        SoldaDex.API().logout();
        // Asserted straight after the call, before the logout's answer: the record goes as soon as
        // logout starts; the wait that follows keeps that answer from landing during the next
        // login.
        assertNull(SoldaDex.APP().getStreamRecord());
        await(() -> loggedOut[0]);

        // the background suspends the session, the foreground continues it
        logIn("push_ida2");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        toBackground(screen);
        // Background drops the record; restarting and resuming the screen lifts the suspension at
        // once, while the record comes back only later, hence the wait.
        assertNull(SoldaDex.APP().getStreamRecord());
        screen.restart().resume();
        assertFalse(AppPrefs.get().isSessionSuspended());
        await(() -> SoldaDex.APP().getStreamRecord() != null);

        // the server no longer knows the session: the fetch fails and the stream goes
        SoldaDex.APP().clearCookies();
        UserData gone = answer((ok, err) -> SoldaDex.API().fetchUserData(ok, err));
        assertFalse(gone.success);
        assertNull(SoldaDex.APP().getStreamRecord());
    }
}
