/*
 * Robolectric tests that drive the profile screen inside a real MainActivity and check both what
 * it shows and what the test server then stores. Each test seeds users and media through the
 * server object from AppTestBase, logs in, posts ShowProfileAction and waits for ProfileFragment;
 * taps then go to views, dialogs and menu items, and outcomes are read back from the views or by
 * fetching ProfileData again through SoldaDex.API(). The helpers share the fields shell and
 * activity: show builds a new activity every time, and closeShell tears it down after each test.
 * The last tests call the API directly, with no screen.
 */
package com.soldadex.tyte.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldadex.tyte.AppTestBase;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.api.model.GuestbookData;
import com.soldadex.tyte.data.api.model.GuestbookItem;
import com.soldadex.tyte.data.api.model.LikeResponse;
import com.soldadex.tyte.data.api.model.MediaRating;
import com.soldadex.tyte.data.api.model.Medium;
import com.soldadex.tyte.data.api.model.PaymentArticle;
import com.soldadex.tyte.data.api.model.Photo;
import com.soldadex.tyte.data.api.model.ProfileData;
import com.soldadex.tyte.data.api.model.ShoutboxData;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.model.UserManagmentAction;
import com.soldadex.tyte.data.api.model.UserManagmentResponse;
import com.soldadex.tyte.data.api.model.Video;
import com.soldadex.tyte.data.api.model.VideoComment;
import com.soldadex.tyte.utils.UIHelper;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;
import com.soldadex.tyte.data.api.requests.GuestbookRequest;
import com.soldadex.tyte.ui.MediaGalleryFragment;
import com.soldadex.tyte.ui.actions.ShowPaymentAction;
import com.soldadex.tyte.ui.actions.ShowProfileAction;
import com.soldadex.tyte.ui.activities.MainActivity;
import com.soldadex.tyte.ui.shoutbox.ShoutBoxPostModel;
import com.soldadex.tyte.ui.shoutbox.ShoutBoxPostView;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** The profile screen, its actions dialog and the gallery, opened through MainActivity against the server. */
public class ProfileTest extends AppTestBase {

    /**
     * Controller of the activity the helpers work on, or null when none is open; show and
     * closeShell keep it in step with activity.
     */
    ActivityController<MainActivity> shell;
    MainActivity activity;

    /**
     * Runs after every test so the next one starts with no live MainActivity; the null check
     * covers tests that never opened one, and clearing the field makes a second call do nothing.
     */
    @After
    public void closeShell() {
        if (shell != null) shell.pause().stop().destroy();
        shell = null;
    }

    /** Opens the shell (logged in) and shows the profile of nick through ShowProfileAction. */
    ProfileFragment show(String nick) {
        // Closing first gives every call a fresh activity, so a test that shows a second profile
        // starts from an empty back stack rather than on top of the first screen.
        closeShell();
        // the user taps: the window is in touch mode, as on a device
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        shell = Robolectric.buildActivity(MainActivity.class).setup();
        activity = shell.get();
        // MainActivity swaps in the ProfileFragment after this action goes out on the app's bus,
        // so the fragment is not there yet and the test must wait for it.
        ShowProfileAction.post(nick);
        await(() -> current() instanceof ProfileFragment);
        return (ProfileFragment) current();
    }

    /**
     * Unlike show, this also waits until the profile data has arrived; tests that expect a refusal
     * (blocked or unknown user) call show instead, because getProfile() stays null for them.
     */
    ProfileFragment open(String nick) {
        ProfileFragment f = show(nick);
        await(() -> f.getProfile() != null);
        return f;
    }

    /**
     * Only the fragment in R.id.container, the main screen; dialog fragments are not placed there,
     * which is why find searches every fragment the manager holds.
     */
    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    <T extends Fragment> T shown(Class<T> type) {
        // Waits for the view as well as the fragment because callers reach into getView() straight
        // away.
        await(() -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    <T extends Fragment> T find(Class<T> type) {
        // Returns the first match in the manager's order, or null; only the activity's own
        // fragments are searched, not child fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * performClick returns false when no click listener ran, so the assertion fails a test whose
     * tap would have done nothing.
     */
    static void click(View v) {
        assertTrue(v.performClick());
        // lets ButterKnife's click debouncing enable the next click
        shadowOf(getMainLooper()).idle();
    }

    static String text(Fragment f, int id) {
        // The id must name a TextView (buttons count, as Button extends TextView) inside the
        // fragment's view.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static String toast() {
        // Null until some toast was shown, which is why callers write "expected".equals(toast())
        // inside their waits.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of all rows the profile list shows. */
    static List<String> texts(ProfileFragment f) {
        // Each row is built fresh with getView(i, null, list), so rows scrolled out of sight are
        // included and the result does not depend on the list's scroll position.
        ListView list = f.getView().findViewById(android.R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) collect(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    /**
     * Depth-first walk that keeps every TextView's text, including buttons and edit fields, in the
     * order the views are nested.
     */
    static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static int guestbookRows(ProfileFragment f) {
        ListView list = f.getView().findViewById(android.R.id.list);
        int n = 0;
        // Counts adapter items, not drawn rows: header, tab and media rows are skipped because
        // their items are not GuestbookItem.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) instanceof GuestbookItem) n++;
        return n;
    }

    /** Logs in as an existing user. */
    static void switchTo(String nick) {
        // Every test user is created with the same password, so this only changes whose session
        // later API calls and screens use; the current activity is kept as it is.
        AppTestBase.<UserData>answer((ok, err) -> SoldaDex.API().login(nick, "secret1", null, ok, err));
    }

    /** Posts a purchase of the logged-in user, as the payment screen would after the store's flow. */
    static void becomePremium(String nick) {
        PaymentArticle article = new PaymentArticle();
        article.id = 1;
        article.playstoreProductID = "premium_1_month";
        Purchase p = new Purchase("{\"orderId\":\"o-" + nick + "\",\"productId\":\"premium_1_month\",\"purchaseToken\":\"t-" + nick + "\"}", "sig");
        SoldaDex.API().postPurchase(article, p, null);
        await(() -> SoldaDex.API().getUserData().userHasPremium());
    }

    static ProfileData profile(String nick) {
        // Fetches straight from the server, apart from any screen, so tests can check what an
        // action in the UI actually changed.
        return answer((ok, err) -> SoldaDex.API().fetchProfileData(nick, ok, err));
    }

    ProfileActionDialogFragment actions() {
        // Opens the dialog from the toolbar menu; the wait is for actionsview to be VISIBLE, not
        // just for the dialog's view, so its buttons are shown before a test reads or taps them.
        shadowOf(activity).clickMenuItem(R.id.menu_btn_action);
        ProfileActionDialogFragment d = shown(ProfileActionDialogFragment.class);
        await(() -> d.getView().findViewById(R.id.actionsview).getVisibility() == View.VISIBLE);
        return d;
    }

    /** The prompt shown after the one given (null: any). */
    PromptDialogFragment prompt(PromptDialogFragment before) {
        // Skipping before lets a test get the next prompt while the previous one may still be
        // listed by the manager.
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof PromptDialogFragment && f != before && f.getView() != null) return true;
            }
            return false;
        });
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PromptDialogFragment && f != before) return (PromptDialogFragment) f;
        }
        return null;
    }

    /** The view of the first row of the given row class (by simple name) in the profile list. */
    static View row(ProfileFragment f, String rowClass, int nth) {
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && item.getClass().getSimpleName().equals(rowClass) && nth-- == 0) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError("no row " + rowClass);
    }

    // ------------------------------------------------------------------ viewing a profile

    @Test
    public void viewProfileJumpToSectionsAndOpenChatAndActions() {
        server.addUser("prof_anna", "secret1", "prof_anna@example.org");
        switchTo("prof_anna");
        // Sets the height as prof_anna herself, so her profile shows a height caption when another
        // user views it.
        AppTestBase.<GenericJSONDictionaryResponse>answer((ok, err) -> SoldaDex.API().setProfileSetting("height", "182", ok, err));
        logIn("prof_me1");
        ProfileFragment f = open("prof_anna");
        List<String> texts = texts(f);
        // The name row is compared as one string of nickname and age.
        assertTrue(texts.toString(), texts.contains("prof_anna, 36"));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.profile_caption_height)));
        assertEquals("prof_anna", f.getTitle());

        // A tab scrolls its section to the top
        ListView list = f.getView().findViewById(android.R.id.list);
        // The third tab belongs to section marker 2; the wait ends when that section's first row
        // is the list's first visible one.
        click(f.getView().findViewById(R.id.tab3));
        await(() -> list.getFirstVisiblePosition() == f.adapter.getMarkerPosition(2));

        // The actions dialog for this profile
        ProfileActionDialogFragment d = actions();
        // Label for a profile this user has not sent a smiley to yet.
        assertEquals(activity.getString(R.string.action_smiley_off), text(d, R.id.smiley));
        click(d.getView().findViewById(R.id.done));
        // The dialog must be gone before the next menu tap, or the menu item would be clicked with
        // the dialog still in front.
        await(() -> find(ProfileActionDialogFragment.class) == null);

        // The chat with this user
        shadowOf(activity).clickMenuItem(R.id.menu_btn_chat);
        await(() -> current() instanceof ChatFragment);
    }

    @Test
    public void profileOpensFromAShoutsNickname() {
        logIn("prof_shouter");
        // The shout is posted through the API, and its answer carries the shout list used below.
        ShoutboxData shouts = answer((ok, err) -> SoldaDex.API().shoutboxAdd("hello all", null, null, ok, err));
        closeShell();
        // A fresh activity with no profile shown, so the only way a ProfileFragment appears is the
        // tap on the nickname.
        shell = Robolectric.buildActivity(MainActivity.class).setup();
        activity = shell.get();
        ShoutBoxPostView post = (ShoutBoxPostView) LayoutInflater.from(activity).inflate(R.layout.shoutbox_post, null);
        ShoutboxData.Shout mine = null;
        // Keeps the last shout by prof_shouter; mine stays null if the list has none.
        for (ShoutboxData.Shout shout : shouts.shouts) if ("prof_shouter".equals(shout.nickname)) mine = shout;
        post.render(null, 0, new ShoutBoxPostModel(mine));
        View nick = post.findViewById(R.id.nickname);
        // A real down and up touch pair at (0,0) rather than performClick, so the nickname's touch
        // handling is what opens the profile.
        nick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        nick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> current() instanceof ProfileFragment && ((ProfileFragment) current()).getProfile() != null);
        assertEquals("prof_shouter", ((ProfileFragment) current()).getProfile().summary.nickname);
    }

    // ------------------------------------------------------------------ the guestbook

    @Test
    public void guestbookIsReadInPagesAndAnEmptyOneEndsPaging() throws Exception {
        server.addUser("prof_gbowner", "secret1", "prof_gbowner@example.org");
        server.addUser("prof_empty", "secret1", "prof_empty@example.org");
        logIn("prof_gbwriter");
        // 51 entries are one more than the 50 the first page shows here, so a second page must be
        // fetched.
        for (int i = 0; i < 51; i++) {
            String entry = "entry " + i;
            AppTestBase.<GuestbookItem>answer((ok, err) -> SoldaDex.API().postGuestbookItem(entry, "prof_gbowner", ok, err));
        }
        // Taken before the screen opens, and posted on the bus later to make the open screen
        // render its profile again.
        ProfileData fresh = profile("prof_gbowner");
        ProfileFragment f = open("prof_gbowner");
        await(() -> guestbookRows(f) == 50);
        // The first page holds the newest entry, so entries are listed newest first.
        assertTrue(texts(f).contains("entry 50"));
        ListView list = f.getView().findViewById(android.R.id.list);
        // a refresh renders the profile again while page 1 is on its way: paging starts over, in order
        untilAnswerQueued(GuestbookRequest.class, () -> list.setSelection(list.getCount() - 1));
        SoldaDex.BUS().post(fresh);
        // After the re-render the list is back to one page of 50 and no page is loading.
        await(() -> guestbookRows(f) == 50 && !f.isLoadingGuestbookEntries);
        list.setSelection(list.getCount() - 1);
        // -1 marks that no further page will be fetched; after it all 51 entries are shown, down
        // to the oldest.
        await(() -> f.nextGuestbookPageToFetch == -1);
        assertEquals(51, guestbookRows(f));
        assertTrue(texts(f).contains("entry 0"));

        // An owner with no entries still gets the guestbook tab heading, and paging stops with
        // zero rows.
        ProfileFragment empty = open("prof_empty");
        assertTrue(texts(empty).contains(activity.getString(R.string.profile_tab_guestbook)));
        await(() -> empty.nextGuestbookPageToFetch == -1);
        assertEquals(0, guestbookRows(empty));
    }

    // ------------------------------------------------------------------ media

    @Test
    public void mediaOpenInTheGalleryAndABlurredOneAsksForSharing() {
        server.addUser("prof_media", "secret1", "prof_media@example.org");
        server.addMedium("prof_media", false, 0);
        server.addMedium("prof_media", true, 0);
        server.addMedium("prof_media", false, 1);
        logIn("prof_me3");
        ProfileFragment f = open("prof_media");

        // The second item of the first media row is the second of three media, so the gallery
        // lists all three and opens at index 1.
        click(((ViewGroup) row(f, "MediaRow", 0)).getChildAt(1));
        MediaGalleryFragment gallery = shown(MediaGalleryFragment.class);
        ViewPager pager = (ViewPager) gallery.getView();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        gallery.dismiss();

        // the private medium is blurred: a tap asks for sharing
        click(((ViewGroup) row(f, "MediaRow", 1)).getChildAt(0));
        PromptDialogFragment ask = prompt(null);
        // The message is the string resource with its %%NICKNAME%% placeholder replaced by the
        // owner's nick.
        assertEquals(activity.getString(R.string.media_request_dialog_message).replace("%%NICKNAME%%", "prof_media"), text(ask, R.id.message));
        click(ask.getView().findViewById(R.id.ok_button));
        // After asking, the request state the server reports for this profile is 1; the sharing
        // test sees 2 once access is granted.
        await(() -> f.getProfile().status.mediaRequestState == 1);
    }

    // ------------------------------------------------------------------ profile actions

    @Test
    public void smileyHotCoverAndNoteWithPremium() {
        server.addUser("prof_bea", "secret1", "prof_bea@example.org");
        logIn("prof_me4");
        // Premium is what lets the note button open a prompt; without it the note asks for
        // payment.
        becomePremium("prof_me4");
        open("prof_bea");
        ProfileActionDialogFragment d = actions();

        // Each button toggles: its label switches between the on and off strings once the server
        // has answered.
        click(d.getView().findViewById(R.id.smiley));
        await(() -> text(d, R.id.smiley).equals(activity.getString(R.string.action_smiley_on)));
        assertEquals("Smiley sent to prof_bea", toast());
        click(d.getView().findViewById(R.id.smiley));
        await(() -> text(d, R.id.smiley).equals(activity.getString(R.string.action_smiley_off)));
        click(d.getView().findViewById(R.id.boner));
        await(() -> text(d, R.id.boner).equals(activity.getString(R.string.action_boner_on)));
        click(d.getView().findViewById(R.id.cover));
        await(() -> text(d, R.id.cover).equals(activity.getString(R.string.action_cover_on)));
        // a covered profile neither counts nor notifies my visits
        String visits = profile("prof_bea").details.visitors;
        assertEquals(visits, profile("prof_bea").details.visitors);

        click(d.getView().findViewById(R.id.note));
        PromptDialogFragment note = prompt(null);
        ((EditText) note.getView().findViewById(R.id.text)).setText("met at the lake");
        click(note.getView().findViewById(R.id.ok_button));
        await(() -> text(d, R.id.note).equals(activity.getString(R.string.action_notes_on)));
        // The note typed in the prompt is stored as its plain text.
        assertEquals("met at the lake", profile("prof_bea").status.noteplain);
    }

    /**
     * Filled by onPayment with every ShowPaymentAction posted while this test instance is
     * registered on the bus.
     */
    public List<ShowPaymentAction> payments = new ArrayList<>();

    @Subscribe
    public void onPayment(ShowPaymentAction a) {
        payments.add(a);
    }

    @Test
    public void withoutPremiumNoteAsksForPaymentAndHotClosesTheDialog() {
        server.addUser("prof_cleo", "secret1", "prof_cleo@example.org");
        logIn("prof_me5");
        ProfileFragment f = open("prof_cleo");
        // Registered only after the profile is open, and unregistered in finally, so only actions
        // from the dialog are recorded and a failed assertion does not leave the test on the
        // shared bus.
        SoldaDex.BUS().register(this);
        try {
            ProfileActionDialogFragment d = actions();
            click(d.getView().findViewById(R.id.note));
            await(() -> payments.size() == 1);
            assertEquals("profileNotes", payments.get(0).feature);
            await(() -> find(ProfileActionDialogFragment.class) == null);
            // MainActivity shows the payment screen on the back stack: back to the profile
            shown(PaymentFragment.class);
            // Popping the payment screen off the back stack brings the profile back.
            activity.getSupportFragmentManager().popBackStackImmediate();
            shown(ProfileFragment.class);
        } finally {
            SoldaDex.BUS().unregister(this);
        }
        // The server refuses the same note request too, with error number 600.
        UserManagmentResponse r = answer((ok, err) -> SoldaDex.API().manageUser(UserManagmentAction.NOTE, f.getProfile().summary.uid, "prof_cleo", "x", ok, err));
        assertEquals(600, r.error.number);

        ProfileActionDialogFragment d = actions();
        // Without premium, hot closes the dialog instead of toggling, and no note was stored by
        // the refused request.
        click(d.getView().findViewById(R.id.boner));
        await(() -> find(ProfileActionDialogFragment.class) == null);
        assertNull(profile("prof_cleo").status.noteplain);
    }

    // ------------------------------------------------------------------ media sharing

    @Test
    public void mediaSharingIsRequestedAndGranted() {
        server.addUser("prof_dan", "secret1", "prof_dan@example.org");
        server.addMedium("prof_dan", false, 1);
        logIn("prof_me6");
        open("prof_dan");
        ProfileActionDialogFragment d = actions();
        // The request label carries the count of that user's media, one here.
        assertEquals("Request media (1)", text(d, R.id.hismedia));
        click(d.getView().findViewById(R.id.hismedia));
        await(() -> text(d, R.id.hismedia).equals(activity.getString(R.string.action_hismedia_requested)));

        // The owner now sees the same request from his side; open rebuilds the activity for the
        // new session.
        switchTo("prof_dan");
        open("prof_me6");
        ProfileActionDialogFragment mine = actions();
        assertEquals(activity.getString(R.string.action_mymedia_requested), text(mine, R.id.mymedia));
        click(mine.getView().findViewById(R.id.mymedia));
        await(() -> text(mine, R.id.mymedia).equals(activity.getString(R.string.action_mymedia_allowed)));

        switchTo("prof_me6");
        ProfileData p = profile("prof_dan");
        // Once granted, the request state is 2 and the photo is released to the requester.
        assertEquals(2, p.status.mediaRequestState);
        assertTrue(p.photos[0].released);
    }

    // ------------------------------------------------------------------ favorites, reports, blocking

    @Test
    public void favoriteReportWithACommentAndBlock() {
        server.addUser("prof_eve", "secret1", "prof_eve@example.org");
        logIn("prof_me7");
        open("prof_eve");
        ProfileActionDialogFragment d = actions();
        click(d.getView().findViewById(R.id.fav));
        await(() -> text(d, R.id.fav).equals(activity.getString(R.string.action_fav_remove_favorite)));

        click(d.getView().findViewById(R.id.ignore_or_report));
        PromptDialogFragment choice = prompt(null);
        assertEquals(activity.getString(R.string.block_or_report_title), text(choice, R.id.title));
        // On this choice prompt the cancel button is the way to the list of report reasons.
        click(choice.getView().findViewById(R.id.cancel_button));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reasons = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Harassment", reasons.getListView().getAdapter().getItem(3));
        // Selects position 3 with id 3, the row just checked as "Harassment", before confirming.
        reasons.getListView().performItemClick(null, 3, 3);
        click(reasons.getButton(AlertDialog.BUTTON_POSITIVE));
        // The comment prompt follows the choice prompt, so the earlier one is passed in to be
        // skipped.
        PromptDialogFragment comment = prompt(choice);
        ((EditText) comment.getView().findViewById(R.id.text)).setText("insults in every message");
        click(comment.getView().findViewById(R.id.ok_button));
        await(() -> activity.getString(R.string.report_success_message).equals(toast()));

        ProfileActionDialogFragment again = actions();
        // The dialog opened again reads the favorite set earlier from its freshly loaded profile.
        assertTrue(again.profileDetails.status.isFavorite);
        click(again.getView().findViewById(R.id.ignore));
        // Blocking leaves the profile for the search screen, and the server then shows the user as
        // ignored and no longer a favorite.
        await(() -> current() instanceof SearchFragment);
        ProfileData p = profile("prof_eve");
        assertTrue(p.status.isIgnored);
        assertFalse(p.status.isFavorite);
    }

    // ------------------------------------------------------------------ rules: a blocked user, error answers

    @Test
    public void blockedUserUnknownProfileAndNetworkErrorAreShown() {
        server.addUser("prof_me8", "secret1", "prof_me8@example.org");
        server.addUser("prof_gil", "secret1", "prof_gil@example.org");
        switchTo("prof_gil");
        AppTestBase.<UserManagmentResponse>answer((ok, err) -> SoldaDex.API().manageUser(UserManagmentAction.BLOCK, null, "prof_me8", null, ok, err));
        switchTo("prof_me8");
        // show rather than open, because a blocked viewer never gets profile data.
        ProfileFragment blocked = show("prof_gil");
        await(() -> "This user has blocked you".equals(toast()));
        assertNull(blocked.getProfile());

        // the actions dialog, shown again after the screen is recreated, fetches a profile that now refuses: it closes
        server.addUser("prof_jo", "secret1", "prof_jo@example.org");
        open("prof_jo");
        actions();
        switchTo("prof_jo");
        AppTestBase.<UserManagmentResponse>answer((ok, err) -> SoldaDex.API().manageUser(UserManagmentAction.BLOCK, null, "prof_me8", null, ok, err));
        switchTo("prof_me8");
        // Recreating restores the actions dialog, which loads the profile again, now refused by
        // the block, and closes itself.
        shell.recreate();
        activity = shell.get();
        await(() -> find(ProfileActionDialogFragment.class) == null);

        show("prof_nobody");
        await(() -> "This profile does not exist".equals(toast()));

        // no answer at all: the error view, and its retry loads the profile
        AppPrefs.get().setApiServerOverride("http://localhost:1/");
        ProfileFragment f = show("prof_me8");
        View error = f.getView().findViewById(R.id.error);
        await(() -> error.getVisibility() == View.VISIBLE);
        // Points the app back at the test server before retrying, so the retry gets a real answer.
        AppPrefs.get().setApiServerOverride("http://localhost:" + server.port() + "/");
        click(f.getView().findViewById(R.id.retry));
        await(() -> f.getProfile() != null);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void refusedGuestbookOpensAndUnblockWorksFromABlockedProfile() {
        server.addUser("prof_ida", "secret1", "prof_ida@example.org");
        server.addUser("prof_hal", "secret1", "prof_hal@example.org");
        switchTo("prof_ida");
        // prof_ida hides her guestbook; paging for her profile then ends without loading any
        // entries.
        AppTestBase.<GenericJSONDictionaryResponse>answer((ok, err) -> SoldaDex.API().setProfileSetting("showgb", "0", ok, err));
        logIn("prof_me10");
        ProfileFragment off = open("prof_ida");
        await(() -> off.nextGuestbookPageToFetch == -1);

        // The logged-in user blocks prof_hal; his profile still opens, and guestbook paging ends
        // as well.
        AppTestBase.<UserManagmentResponse>answer((ok, err) -> SoldaDex.API().manageUser(UserManagmentAction.BLOCK, null, "prof_hal", null, ok, err));
        ProfileFragment blocked = open("prof_hal");
        await(() -> blocked.nextGuestbookPageToFetch == -1);
        ProfileActionDialogFragment d = actions();
        // The ignore button shows the block_on label for an already blocked user, and tapping it
        // lifts the block on the server.
        assertEquals(activity.getString(R.string.action_block_on), text(d, R.id.ignore));
        click(d.getView().findViewById(R.id.ignore));
        await(() -> text(d, R.id.ignore).equals(activity.getString(R.string.action_block_off)));
        assertFalse(profile("prof_hal").status.isIgnored);
    }

    // ------------------------------------------------------------------ dialogs

    @Test
    public void promptAlertAndCheckboxDialogs() {
        logIn("prof_me9");
        show("prof_me9");
        String[] typed = {"unset"};
        // The preset text fills the field, and the 10 caps its length: "a longer text than
        // allowed" is cut to its first 10 characters.
        UIHelper.prompt(activity, "Title", "OK", "preset", 3, 10, t -> typed[0] = t);
        PromptDialogFragment p = prompt(null);
        EditText input = p.getView().findViewById(R.id.text);
        assertEquals("preset", input.getText().toString());
        assertTrue(p.isCancelable());
        input.setText("a longer text than allowed");
        assertEquals("a longer t", input.getText().toString());
        // Once the text has been changed the prompt is no longer cancelable, so an edit is not
        // lost by tapping outside.
        assertFalse(p.isCancelable());
        click(p.getView().findViewById(R.id.ok_button));
        assertEquals("a longer t", typed[0]);

        int[] which = {0};
        // With no cancel label the cancel button and the text field are hidden; "Later" is given
        // as the neutral button, and its listener receives BUTTON_NEUTRAL.
        UIHelper.alert(activity, 0, "Title", "Message", "Yes", (dlg, w) -> which[0] = w, null, null, "Later", (dlg, w) -> which[0] = w);
        PromptDialogFragment a = prompt(p);
        assertEquals(View.GONE, a.getView().findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, a.getView().findViewById(R.id.text).getVisibility());
        click(a.getView().findViewById(R.id.neutral_button));
        assertEquals(DialogInterface.BUTTON_NEUTRAL, which[0]);

        Boolean[] checked = {null};
        PromptDialogFragment c = PromptDialogFragment.newInstance("Title", null, "Remember", true, "OK", "Cancel");
        // The cast picks the boolean listener type, the one that receives the checkbox state on
        // OK.
        c.setListener((UIHelper.SimpleBooleanInputListener) b -> checked[0] = b);
        c.show(activity.getSupportFragmentManager(), "checkbox");
        prompt(a);
        CheckBox box = c.getView().findViewById(R.id.checkbox);
        // Starts checked from the true passed to newInstance; unchecking and pressing OK delivers
        // FALSE.
        assertTrue(box.isChecked());
        box.setChecked(false);
        click(c.getView().findViewById(R.id.ok_button));
        assertEquals(Boolean.FALSE, checked[0]);
    }

    // ------------------------------------------------------------------ through TyteApi (no screen)

    /** Waits for a TyteApi callback that answers null on success or a VolleyError. */
    static VolleyError outcome(Consumer<Response.Listener<VolleyError>> call) {
        // A success answers null, so the string "ok" marks that the callback ran and box[0] only
        // stays null while it has not; the method returns null on success and the VolleyError
        // otherwise.
        Object[] box = new Object[1];
        call.accept(e -> box[0] = e == null ? "ok" : e);
        await(() -> box[0] != null);
        return box[0] instanceof VolleyError ? (VolleyError) box[0] : null;
    }

    @Test
    public void mediumIsLikedRatedFavoritedAndReported() {
        server.addUser("prof_owner", "secret1", "prof_owner@example.org");
        int pid = server.addMedium("prof_owner", false, 0);
        logIn("prof_fan");
        Photo photo = profile("prof_owner").photos[0];
        assertEquals(pid, photo.getId());
        LikeResponse like = answer((ok, err) -> SoldaDex.API().likeMediaElement(photo, true, ok, err));
        assertFalse(like.hasError());
        GenericJSONDictionaryResponse rated = answer((ok, err) -> SoldaDex.API().rateMediaElement(photo, 4, ok, err));
        assertFalse(rated.hasError());
        GenericJSONDictionaryResponse refused = answer((ok, err) -> SoldaDex.API().rateMediaElement(photo, 9, ok, err));
        // A rating of 9 is refused with error 101, and the ratings list afterwards holds only the
        // accepted rating of 4.
        assertEquals(101, refused.error.number);
        List<MediaRating> ratings = answer((ok, err) -> SoldaDex.API().fetchMediaRatings(new Medium.MediaDescriptor(Medium.Type.PHOTO, pid), ok, err));
        assertEquals(1, ratings.size());
        assertEquals("prof_fan", ratings.get(0).nickname);
        assertEquals(4, ratings.get(0).rating);
        Medium fav = answer((ok, err) -> SoldaDex.API().setMediaElementAsFavorite(photo, true, ok, err));
        assertTrue(fav.isFavorite);
        // Marking the photo as favorite shows up in the owner's profile data as well.
        assertTrue(profile("prof_owner").photos[0].isFavorite);
        GenericJSONDictionaryResponse reported = answer((ok, err) -> SoldaDex.API().reportMediaElement(photo, "not his photo", ok, err));
        assertFalse(reported.hasError());
    }

    @Test
    public void videoCommentsAreAddedListedDeletedAndSwitchedOff() {
        server.addUser("prof_vowner", "secret1", "prof_vowner@example.org");
        server.addMedium("prof_vowner", true, 0);
        logIn("prof_viewer");
        Video video = profile("prof_vowner").videos[0];
        assertNull(outcome(l -> SoldaDex.API().addVideoComment(video, "great view", l)));
        VideoComment[] comments = answer((ok, err) -> SoldaDex.API().fetchVideoComments(video, ok, err));
        assertEquals("great view", comments[0].text);
        assertNull(outcome(l -> SoldaDex.API().deleteVideoComment(video, comments[0].id, l)));
        assertEquals(0, AppTestBase.<VideoComment[]>answer((ok, err) -> SoldaDex.API().fetchVideoComments(video, ok, err)).length);
        // A viewer who is not the owner gets an error when switching comments off.
        assertNotNull(outcome(l -> SoldaDex.API().setVideoCommentable(video, false, l)));

        switchTo("prof_vowner");
        // The owner may switch comments off; after that a viewer's comment is refused with a
        // message saying so.
        assertNull(outcome(l -> SoldaDex.API().setVideoCommentable(video, false, l)));
        switchTo("prof_viewer");
        assertTrue(outcome(l -> SoldaDex.API().addVideoComment(video, "again", l)).getMessage().contains("switched off"));
    }

    @Test
    public void guestbookEntryIsWrittenCommentedAndDeleted() {
        server.addUser("prof_host", "secret1", "prof_host@example.org");
        logIn("prof_guest");
        GuestbookItem entry = answer((ok, err) -> SoldaDex.API().postGuestbookItem("hello host", "prof_host", ok, err));
        assertEquals("prof_guest", entry.nickname);

        switchTo("prof_host");
        // Passing no callbacks leaves the refusal to the app, which shows it as a toast, because
        // an owner may not write in his own guestbook.
        SoldaDex.API().postGuestbookItem("to myself", "prof_host", null, null);
        await(() -> "Not in your own guestbook".equals(toast()));
        GuestbookItem commented = answer((ok, err) -> SoldaDex.API().postGuestbookComment("thanks", entry, ok, err));
        assertEquals("thanks", commented.comment);
        List<GuestbookItem> cleared = answer((ok, err) -> SoldaDex.API().deleteGuestbookComments(Collections.singletonList(commented), ok, err));
        // Deleting a comment keeps the entry and clears only its comment, as the fetched page then
        // shows.
        assertNull(cleared.get(0).comment);
        GuestbookData page = answer((ok, err) -> SoldaDex.API().fetchGuestbookEntries("prof_host", 0, 50, ok, err));
        assertEquals(1, page.entries.length);
        assertNull(page.entries[0].comment);
        // Deleting the entry itself leaves the owner's guestbook empty.
        AppTestBase.<List<GuestbookItem>>answer((ok, err) -> SoldaDex.API().deleteGuestbookItems(Collections.singletonList(entry), ok, err));
        page = answer((ok, err) -> SoldaDex.API().fetchGuestbookEntries("prof_host", 0, 50, ok, err));
        assertEquals(0, page.entries.length);
    }
}
