/*
 * Tests the account flows end to end against the test server in AppTestBase: login, registration,
 * a second profile, logout, suspension and the server-side profile calls. The UI tests build real
 * activities with Robolectric, click views, and wait with await for asynchronous answers such as
 * toasts, prompts or a finishing activity. The API tests call SoldaDex.API() directly through
 * answer, which hands back the success or error result. Mail-based steps read server.sentMails().
 * They note its size first, so the index of the next mail is known.
 */
package com.soldadex.tyte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.ProfilePrefs;
import com.soldadex.tyte.data.api.model.AppSettingsResponse;
import com.soldadex.tyte.data.api.model.EmailVerifiedResponse;
import com.soldadex.tyte.data.api.model.OnlineStatus;
import com.soldadex.tyte.data.api.model.ResponseBase;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.model.UserStatusResponse;
import com.soldadex.tyte.data.api.requests.AppSettingsRequest;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;
import com.soldadex.tyte.data.api.requests.UserDataRequest;
import com.soldadex.tyte.ui.activities.LoginActivity;
import com.soldadex.tyte.ui.activities.MainActivity;
import com.soldadex.tyte.ui.activities.RegisterActivity;
import com.soldadex.tyte.ui.fragments.PromptDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Logging in, registering and the account calls, and the profile settings on the server. */
public class AccountsTest extends AppTestBase {

    /**
     * getNextStartedActivity pops the intent from the shadow's queue, so each call sees the next
     * start, and null means none is left.
     */
    private static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * UIHelper adds dialogs with an asynchronous commit, so pending transactions are run first.
     * Without that, a just-shown prompt would not be listed yet.
     */
    private static PromptDialogFragment prompt(FragmentActivity a) {
        a.getSupportFragmentManager().executePendingTransactions();
        PromptDialogFragment found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Keeps the last match, so with several prompts the newest one in the manager's order
            // is returned. It returns null when there is none.
            if (f instanceof PromptDialogFragment) found = (PromptDialogFragment) f;
        }
        return found;
    }

    private static String promptTitle(FragmentActivity a) {
        PromptDialogFragment p = prompt(a);
        // Reads the title from the shown dialog's view rather than the fragment's arguments, so it
        // checks what the user sees.
        return p == null ? null : ((TextView) p.getDialog().findViewById(R.id.title)).getText().toString();
    }

    private static LoginActivity loginScreen(String nick, String password) {
        // setup drives the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.username)).setText(nick);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        return a;
    }

    /**
     * Reads the current text of any TextView, including EditText fields that were cleared after an
     * error.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedInUserSkipsLoginAndMainFetchesUserData() throws Exception {
        // Leaves a stored login user and a session cookie behind, as after an earlier run.
        logIn("acc_skip");
        // a new start: the stream is not connected yet, and the server has changed the user meanwhile
        SoldaDex.APP().disconnectStream();
        // This changes the user only on the server after login. isAdmin can only turn true through
        // a new fetch of the user data.
        server.makeAdmin("acc_skip");
        List<Request<?>> queued = new ArrayList<>();
        // Registered before any activity starts, so every request queued by the starts below is
        // recorded.
        requestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(request);
        });
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a stored user, LoginActivity skips its form: it starts MainActivity and finishes
        // itself.
        Intent main = nextStarted(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The stream record appears after MainActivity's start work has run, which marks the point
        // to check the fetched user.
        await(() -> SoldaDex.APP().getStreamRecord() != null);
        assertTrue(SoldaDex.API().getUserData().isAdmin);

        // the app settings once per interval, the user data at each start
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Two MainActivity starts give two user-data requests, one per start.
        assertEquals(2, queued.stream().filter(UserDataRequest.class::isInstance).count());
        // Just one settings request for both starts, since the second comes within the interval.
        assertEquals(1, queued.stream().filter(AppSettingsRequest.class::isInstance).count());
    }

    @Test
    public void loginStoresUserAndOpensMain() {
        // The user exists only on the server, so the client knows nothing about the user before
        // the login.
        server.addUser("acc_login", "secret1", "acc_login@example.org");
        LoginActivity a = loginScreen("acc_login", "secret1");
        a.findViewById(R.id.login).performClick();
        // The login answer arrives asynchronously, and the activity finishes only once it is
        // handled.
        await(a::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("acc_login", SoldaDex.API().getUserData().nickname);
        // The nickname is remembered in the app preferences, so the login form can be prefilled
        // next time.
        assertEquals("acc_login", AppPrefs.get().getPref().getString(LoginActivity.LastNickname, null));
        // the session cookie carries over to the next call
        UserData again = answer((ok, err) -> SoldaDex.API().fetchUserData(ok, err));
        // A success here shows the cookie jar kept the session set by the login response.
        assertTrue(again.success);
        assertEquals("acc_login", again.nickname);
    }

    @Test
    public void loginErrors307OffersResetOthersToast() {
        server.addUser("acc_wrong", "secret1", "acc_wrong@example.org");
        // The count before the login, so the reset mail below is found at this index.
        int mails = server.sentMails().size();
        LoginActivity a = loginScreen("acc_wrong", "nope");
        a.findViewById(R.id.login).performClick();
        // A wrong password is answered with error 307, which opens the prompt offering a reset
        // rather than a toast.
        await(() -> prompt(a) != null);
        assertEquals(a.getString(R.string.password_reset_or_try_title), promptTitle(a));
        // The password field is emptied after the failed attempt.
        assertEquals("", text(a, R.id.password));
        // The failed attempt stores no user.
        assertFalse(SoldaDex.API().isUserLoggedIn());
        // the alert's neutral button resets the password of that nickname
        prompt(a).getDialog().findViewById(R.id.neutral_button).performClick();
        await(() -> server.sentMails().size() > mails);
        // The reset mail goes to the address stored for that nickname, not to anything typed.
        assertEquals("acc_wrong@example.org", server.sentMails().get(mails).get("to"));

        // an unknown nickname is no 307: the server's message in a toast, no alert
        LoginActivity b = loginScreen("acc_nobody", "secret1");
        b.findViewById(R.id.login).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // For errors other than 307 the server's own message text is shown.
        assertEquals("Unknown nickname", ShadowToast.getTextOfLatestToast());
        assertNull(prompt(b));

        // no server: the network toast, the password cleared
        ShadowToast.reset();
        // Nothing answers on port 1 of localhost, so the call fails at the network level instead
        // of getting a server error.
        AppPrefs.get().setApiServerOverride("http://localhost:1/");
        LoginActivity c = loginScreen("acc_wrong", "secret1");
        c.findViewById(R.id.login).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(c.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The password is cleared on a network failure as on a wrong password.
        assertEquals("", text(c, R.id.password));
    }

    @Test
    public void resetFormSendsMail() {
        server.addUser("acc_reset", "secret1", "acc_reset@example.org");
        int mails = server.sentMails().size();
        // An empty password is enough, since the reset form needs only the nickname.
        LoginActivity a = loginScreen("acc_reset", "");
        a.findViewById(R.id.forgotPWLabel).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        // The reset button appears only after the forgot-password label has switched the form,
        // hence the idle before it.
        a.findViewById(R.id.reset).performClick();
        await(() -> prompt(a) != null);
        assertEquals(a.getString(R.string.check_your_email), promptTitle(a));
        // The mail goes to the address of the user named in the nickname field.
        assertEquals("acc_reset@example.org", server.sentMails().get(mails).get("to"));
        String link = server.sentMails().get(mails).get("body");
        // Passes the body as the failure message, so a failing run shows the mail text.
        assertTrue(link, link.contains("mail-reset?token="));
    }

    /**
     * Package-private, so other tests can reuse it. A null password skips both password fields,
     * for a second profile whose form hides them.
     */
    static void fillRegistration(RegisterActivity a, String nick, String password, String email) {
        ((EditText) a.findViewById(R.id.nickname)).setText(nick);
        if (password != null) {
            ((EditText) a.findViewById(R.id.password)).setText(password);
            ((EditText) a.findViewById(R.id.password_repeat)).setText(password);
        }
        ((EditText) a.findViewById(R.id.email_address)).setText(email);
        // The birthday field opens a date picker dialog instead of taking typed text.
        a.findViewById(R.id.birthday).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        DatePicker date = (DatePicker) shadowOf(picker).getView();
        // DatePicker months count from zero, so 4 here is May.
        date.updateDate(1990, 4, 17);
        // Confirming writes the date into the form. Without it the form stays invalid and the
        // register button stays disabled.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void registerNewAccountThenLogsIn() {
        // Its nickname is the taken one used below.
        server.addUser("acc_held", "secret1", "acc_held@example.org");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegistration(a, "acc_newbie", "pass1234", "acc_newbie@example.org");
        // The button is enabled only after all fields are valid and the asynchronous nickname
        // check has answered that the name is free.
        await(() -> a.findViewById(R.id.registerbutton).isEnabled());

        // the nickname edited while the check of its earlier text is on its way: that answer is not the new text's
        EditText nick = a.findViewById(R.id.nickname);
        nick.setText("acc_newbie_free");
        // Waits until the check for "acc_newbie_free" is under way, so the next edit happens while
        // that answer is still pending.
        untilQueued();
        // The upper-case spelling of a taken name must still be reported taken. The earlier answer
        // for the free name must not enable the button for this text.
        nick.setText("ACC_HELD");
        await(() -> "This nickname is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.registerbutton).isEnabled());
        nick.setText("acc_newbie");
        // Going back to a free name enables the button again once its own check has answered.
        await(() -> a.findViewById(R.id.registerbutton).isEnabled());

        // no server: the progress closes and a toast says so
        AppPrefs.get().setApiServerOverride("http://localhost:1/");
        a.findViewById(R.id.registerbutton).performClick();
        await(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog of the failed attempt is closed, not left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Points back at the test server, so the second click really registers.
        AppPrefs.get().setApiServerOverride("http://localhost:" + server.port() + "/");
        a.findViewById(R.id.registerbutton).performClick();
        // After registering, a list dialog of next steps appears. The wait needs its list view,
        // not just the dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        assertEquals("acc_newbie", SoldaDex.API().getUserData().nickname);
        // Registering counts as a login: the user and the last nickname are stored as after
        // logging in.
        assertEquals("acc_newbie", AppPrefs.get().getPref().getString(LoginActivity.LastNickname, null));
        // The second item of that list leads on to MainActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // registering sent the confirmation mail
        assertEquals("acc_newbie@example.org", server.sentMails().get(server.sentMails().size() - 1).get("to"));
    }

    @Test
    public void nicknameCheckAsTyped() {
        server.addUser("acc_taken", "secret1", "acc_taken@example.org");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.nickname)).setText("acc");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.reg_validation_error_nickname_length), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.nickname)).setText("ACC_TAKEN");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This nickname is already taken", ShadowToast.getTextOfLatestToast());

        // a nickname checked on the way to another stays free; taken in between, insert-user refuses it
        GenericJSONDictionaryResponse free = answer((ok, err) -> SoldaDex.API().registerCheckNickname("acc_race", ok, err));
        // The registerGuid from this check is the one the registration below must use.
        String guid = (String) free.getDictionary().get("registerGuid");
        // A check of another name in between. It must not make the earlier name or its guid
        // unusable.
        this.<GenericJSONDictionaryResponse>answer((ok, err) -> SoldaDex.API().registerCheckNickname("acc_race_blue", ok, err));
        // The first name is still reported free.
        GenericJSONDictionaryResponse again = answer((ok, err) -> SoldaDex.API().registerCheckNickname("acc_race", ok, err));
        assertFalse(again.hasError());
        // This name differs from "acc_race" only in case and is created after the check. The
        // registration below collides with it.
        server.addUser("acc_Race", "secret1", "acc_race@example.org");
        UserData refused = answer((ok, err) -> SoldaDex.API().registerUser(guid, "acc_race", "pass1234",
                "acc_race2@example.org", new Date(0), ok, err));
        assertFalse(refused.success);
        // Error 302 is what the server answers for a nickname that is taken.
        assertEquals(302, refused.error.number);
        // A refused registration logs nobody in.
        assertFalse(SoldaDex.API().isUserLoggedIn());
    }

    /** Starts MainActivity and waits for the user data that it fetches at its start. */
    private static MainActivity startMain() throws Exception {
        List<Request<?>> finished = new ArrayList<>();
        // Added before the activity starts, so the user-data request of its start is counted even
        // if it finishes quickly.
        requestQueue().addRequestFinishedListener(finished::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only after that request finished, so menu checks see the fetched user.
        await(() -> finished.stream().anyMatch(UserDataRequest.class::isInstance));
        return main;
    }

    private static boolean menuShows(MainActivity main, int id) {
        // The menu is rebuilt from the current user, and idling lets the rebuild run before the
        // item is read.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getOptionsMenu().findItem(id).isVisible();
    }

    @Test
    public void secondProfileAddedAndSwitchedToFromTheMenu() throws Exception {
        logIn("acc_first");
        MainActivity main = startMain();
        // With one profile, switching is hidden and adding is offered.
        assertFalse(menuShows(main, R.id.action_switch_profile));
        assertTrue(menuShows(main, R.id.action_add_profile));
        shadowOf(main).clickMenuItem(R.id.action_add_profile);
        // The add-profile item starts RegisterActivity. The started intent is used to build it, so
        // its extras mark it as a second profile.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, nextStarted(main)).setup().get();
        // A second profile belongs to the logged-in account and has no password of its own, so the
        // row is hidden.
        assertFalse(a.findViewById(R.id.password_row).isShown());
        // The email is the first profile's, since both profiles belong to one account.
        fillRegistration(a, "acc_second", null, "acc_first@example.org");
        await(() -> a.findViewById(R.id.registerbutton).isEnabled());
        a.findViewById(R.id.registerbutton).performClick();
        // After registering, the new profile is the active one.
        await(() -> "acc_second".equals(SoldaDex.API().getUserData().nickname));
        assertEquals("acc_second", SoldaDex.API().getActiveProfile().nickname);
        // The first profile stays reachable under profiles.firstProfile.
        assertEquals("acc_first", SoldaDex.API().getUserData().profiles.firstProfile.nickname);

        MainActivity second = startMain();
        // With two profiles the menu swaps its items: add is hidden and switch is shown.
        assertFalse(menuShows(second, R.id.action_add_profile));
        assertTrue(menuShows(second, R.id.action_switch_profile));
        shadowOf(second).clickMenuItem(R.id.action_switch_profile);
        await(() -> "acc_first".equals(SoldaDex.API().getActiveProfile().nickname));
        // The restart is started from the application context, so it shows up on the app's shadow,
        // not the activity's.
        Intent restarted = shadowOf(SoldaDex.APP()).getNextStartedActivity();
        // Skips any other activities the switch started, until the MainActivity restart is found.
        while (restarted != null && !MainActivity.class.getName().equals(restarted.getComponent().getClassName())) {
            restarted = shadowOf(SoldaDex.APP()).getNextStartedActivity();
        }
        assertNotNull(restarted);
        // CLEAR_TASK makes the restart drop the screens of the old profile.
        assertTrue((restarted.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void refusedSecondProfileKeepsTheUserLoggedIn() {
        logIn("acc_main");
        GenericJSONDictionaryResponse free = answer((ok, err) -> SoldaDex.API().registerCheckNickname("acc_extra", ok, err));
        // The name is taken after its check, so the registration meets a 302.
        server.addUser("acc_extra", "secret1", "acc_extra@example.org");
        // A null password is the second-profile case, made while a user is logged in.
        UserData refused = answer((ok, err) -> SoldaDex.API().registerUser((String) free.getDictionary().get("registerGuid"),
                "acc_extra", null, "acc_main@example.org", new Date(0), ok, err));
        assertEquals(302, refused.error.number);
        // The refusal must not log out the user who tried to add the profile.
        assertTrue(SoldaDex.API().isUserLoggedIn());
        // The session still works on the server, not just in local state.
        assertTrue(AppTestBase.<UserData>answer((ok, err) -> SoldaDex.API().fetchUserData(ok, err)).success);
    }

    @Test
    public void logoutFromMenuEndsSession() {
        logIn("acc_logout");
        // Logging in left a session cookie in the jar, so there is something for logout to clear.
        assertFalse(SoldaDex.APP().getCookies().isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // Logout returns straight to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(SoldaDex.API().isUserLoggedIn());
        // The cookies are cleared asynchronously, after the local logout, hence the wait.
        await(() -> SoldaDex.APP().getCookies().isEmpty());
        // the server ended the session too
        UserData gone = answer((ok, err) -> SoldaDex.API().fetchUserData(ok, err));
        assertFalse(gone.success);
        // A 401 shows the server no longer knows the session.
        assertEquals(401, gone.error.number);
    }

    @Test
    public void suspendDropsRequestsAndResumeFetchesUser() {
        UserData before = logIn("acc_suspend");
        // The suspension is saved to the preferences asynchronously, hence the await.
        SoldaDex.API().setSessionSuspended(true);
        await(() -> AppPrefs.get().isSessionSuspended());
        boolean[] answered = new boolean[1];
        // Both callbacks set the flag, so any answer at all, success or error, would be detected.
        SoldaDex.API().fetchUserData(u -> answered[0] = true, e -> answered[0] = true);

        SoldaDex.API().setSessionSuspended(false);
        assertFalse(AppPrefs.get().isSessionSuspended());
        // A reference comparison: it waits until the stored user object is replaced, which only
        // the fetch on resume does.
        await(() -> AppPrefs.get().getLoginUser() != before);
        assertEquals("acc_suspend", SoldaDex.API().getUserData().nickname);
        // A request made while suspended is dropped, not sent later on resume.
        assertFalse("a request made while suspended was sent", answered[0]);
        // the session survived the suspension
        UserData again = answer((ok, err) -> SoldaDex.API().fetchUserData(ok, err));
        assertTrue(again.success);
    }

    @Test
    public void fetchUserDataRefreshesStoredUser() {
        logIn("acc_fetch");
        // Clearing the stored user shows that the fetch itself stores the answer, and not the
        // login.
        AppPrefs.get().setLoginUser(null);
        UserData user = answer((ok, err) -> SoldaDex.API().fetchUserData(ok, err));
        assertTrue(user.success);
        // The address comes from the fetched and stored user data.
        assertEquals("acc_fetch@example.org", SoldaDex.API().getUserData().emailAddress);
    }

    @Test
    public void appSettingsBecomeCurrent() {
        // Cleared first, so the equality below can only hold if the fetch set the current
        // settings.
        AppSettingsResponse.setCurrentAppSettings(null);
        AppSettingsResponse s = answer((ok, err) -> SoldaDex.API().fetchAppSettings(ok, err));
        assertFalse(s.hasError());
        assertEquals(s, AppSettingsResponse.getCurrentAppSettings());
    }

    @Test
    public void termsReadAgreedDeclined() {
        logIn("acc_terms");
        // The text is fetched while logged in.
        String tos = answer((ok, err) -> SoldaDex.API().fetchTermsOfService(ok, err));
        assertTrue(tos.contains("Terms of service"));
        AppSettingsResponse settings = answer((ok, err) -> SoldaDex.API().fetchAppSettings(ok, err));
        // A new user has not agreed to the current terms.
        assertFalse(settings.termsAgreed);
        // Agreeing is tied to the version the server reported.
        ResponseBase agreed = answer((ok, err) -> SoldaDex.API().agreeTerms(settings.termsVersion, ok, err));
        assertFalse(agreed.hasError());
        assertTrue(AppTestBase.<AppSettingsResponse>answer((ok, err) -> SoldaDex.API().fetchAppSettings(ok, err)).termsAgreed);
        // Declining the same version undoes the agreement on the server.
        ResponseBase declined = answer((ok, err) -> SoldaDex.API().disagreeTerms(settings.termsVersion, ok, err));
        assertFalse(declined.hasError());
        assertFalse(AppTestBase.<AppSettingsResponse>answer((ok, err) -> SoldaDex.API().fetchAppSettings(ok, err)).termsAgreed);
        // A version the server does not know is rejected.
        ResponseBase unknown = answer((ok, err) -> SoldaDex.API().agreeTerms("99", ok, err));
        assertTrue(unknown.hasError());
        // kept per primary nickname
        AppPrefs.get().setAgreed2TOS(true);
        assertTrue(AppPrefs.get().getAgreed2TOS());
        logIn("acc_terms2");
        // Another primary nickname starts without the local agreement flag.
        assertFalse(AppPrefs.get().getAgreed2TOS());
    }

    @Test
    public void emailConfirmVerifyAndChange() {
        logIn("acc_mail");
        int mails = server.sentMails().size();
        // The confirmation mail is sent by the server and counted through sentMails.
        ResponseBase sent = answer((ok, err) -> SoldaDex.API().sendMailConfirm(ok, err));
        assertFalse(sent.hasError());
        assertEquals(mails + 1, server.sentMails().size());
        EmailVerifiedResponse before = answer((ok, err) -> SoldaDex.API().emailVerified(ok, err));
        assertFalse(before.verified);
        assertEquals("acc_mail@example.org", before.emailAddress);
        String link = server.sentMails().get(mails).get("body");
        // Opening the link from the mail body does the verification. The response text itself is
        // not checked.
        AppTestBase.<String>answer((ok, err) -> SoldaDex.API().fetchURLString(link, ok, err));
        EmailVerifiedResponse after = answer((ok, err) -> SoldaDex.API().emailVerified(ok, err));
        assertTrue(after.verified);

        GenericJSONDictionaryResponse changed = answer((ok, err) -> SoldaDex.API().changeEmailAddressTo("acc_mail2@example.org", ok, err));
        assertFalse(changed.hasError());
        // A successful change also updates the locally stored user data.
        assertEquals("acc_mail2@example.org", SoldaDex.API().getUserData().emailAddress);
        GenericJSONDictionaryResponse bad = answer((ok, err) -> SoldaDex.API().changeEmailAddressTo("no-address", ok, err));
        // An address without an @ is rejected by the server.
        assertTrue(bad.hasError());
    }

    @Test
    public void changePasswordNeedsOldOne() {
        logIn("acc_pw");
        GenericJSONDictionaryResponse wrong = answer((ok, err) -> SoldaDex.API().changePassword("nope", "newpass1", ok, err));
        // A wrong old password gets the same 307 as a wrong login password.
        assertEquals(307, wrong.error.number);
        GenericJSONDictionaryResponse done = answer((ok, err) -> SoldaDex.API().changePassword("secret1", "newpass1", ok, err));
        assertFalse(done.hasError());
        // Logging in with the new password proves the change reached the server.
        UserData again = answer((ok, err) -> SoldaDex.API().login("acc_pw", "newpass1", null, ok, err));
        assertTrue(again.success);
    }

    @Test
    public void deleteAccountWithPassword() {
        logIn("acc_delete");
        // Deletion takes two steps: this call hands out the GUID that the delete call must carry.
        GenericJSONDictionaryResponse init = answer((ok, err) -> SoldaDex.API().initProfileDeletion(ok, err));
        String guid = (String) init.getDictionary().get("deleteGUID");
        assertNotNull(guid);
        GenericJSONDictionaryResponse wrong = answer((ok, err) -> SoldaDex.API().deleteProfile(guid, "nope", false, 1, "bye", ok, err));
        // A wrong password is refused with 307 and deletes nothing, so the same GUID is used again
        // below.
        assertEquals(307, wrong.error.number);
        GenericJSONDictionaryResponse done = answer((ok, err) -> SoldaDex.API().deleteProfile(guid, "secret1", true, 1, "bye", ok, err));
        assertFalse(done.hasError());
        UserData gone = answer((ok, err) -> SoldaDex.API().login("acc_delete", "secret1", null, ok, err));
        // After deletion the account can no longer log in.
        assertFalse(gone.success);
    }

    @Test
    public void profileSettingsTextsAndStatusKeptOnServer() {
        logIn("acc_prefs");
        GenericJSONDictionaryResponse all = answer((ok, err) -> SoldaDex.API().fetchProfileSettings(ok, err));
        // The stored push value of a new user is 31. Numbers come from JSON, so they are compared
        // as doubles.
        assertEquals(31.0, ((Number) all.getDictionary().get("push")).doubleValue(), 0);
        this.<GenericJSONDictionaryResponse>answer((ok, err) -> SoldaDex.API().setBitmapProfileSetting("body", 0, ok, err));
        this.<GenericJSONDictionaryResponse>answer((ok, err) -> SoldaDex.API().setProfileSetting("height", "182", ok, err));
        GenericJSONDictionaryResponse again = answer((ok, err) -> SoldaDex.API().fetchProfileSettings(ok, err));
        // Copying the server settings into ProfilePrefs maps server keys to local ones: height to
        // user.height, body to user.pref_body_type, push to app.push_notification_messages.
        ProfilePrefs.get().setSharedPreferencesFromJSONAProfileSettings(again.getDictionary());
        assertEquals(182, ProfilePrefs.get().getPref().getInt("user.height", 0));
        // The default is -1, so reading 0 proves the bitmap setting came through.
        assertEquals(0, ProfilePrefs.get().getPref().getInt("user.pref_body_type", -1));
        assertTrue(ProfilePrefs.get().getPref().getBoolean("app.push_notification_messages", false));

        this.<GenericJSONDictionaryResponse>answer((ok, err) -> SoldaDex.API().setProfileText("welcome", "Hello there", ok, err));
        GenericJSONDictionaryResponse texts = answer((ok, err) -> SoldaDex.API().fetchProfileTexts(ok, err));
        // Profile texts are a separate store from the settings and are read back by key.
        assertEquals("Hello there", texts.getDictionary().get("welcome"));

        SoldaDex.API().setStatus(OnlineStatus.AWAY);
        // The status is sent asynchronously, and the local value changes once the server has
        // answered.
        await(() -> SoldaDex.API().getStatus() == OnlineStatus.AWAY);
        int me = SoldaDex.API().getUserData().userID;
        UserStatusResponse status = answer((ok, err) -> SoldaDex.API().getUserStatus(me, ok, err));
        assertEquals(me, status.userID);
        // The server reports for this user the status that was set.
        assertEquals(OnlineStatus.AWAY, status.onlineStatus);

        // settings are kept per user
        logIn("acc_prefs2");
        GenericJSONDictionaryResponse other = answer((ok, err) -> SoldaDex.API().fetchProfileSettings(ok, err));
        // The other user's height is still 0, so the 182 set above belongs to the first user only.
        assertEquals(0.0, ((Number) other.getDictionary().get("height")).doubleValue(), 0);
    }
}
