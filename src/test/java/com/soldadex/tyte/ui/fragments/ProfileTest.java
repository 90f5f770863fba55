package com.soldadex.tyte.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.soldadex.tyte.AppTestBase;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.api.model.GuestbookItem;
import com.soldadex.tyte.data.api.model.PaymentArticle;
import com.soldadex.tyte.data.api.model.ProfileData;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;
import com.soldadex.tyte.ui.MediaGalleryFragment;
import com.soldadex.tyte.ui.actions.ShowPaymentAction;
import com.soldadex.tyte.ui.actions.ShowProfileAction;
import com.soldadex.tyte.ui.activities.MainActivity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The profile screen, its actions dialog and the gallery, opened through MainActivity against the server. */
public class ProfileTest extends AppTestBase {

    ActivityController<MainActivity> shell;
    MainActivity activity;

    @After
    public void closeShell() {
        if (shell != null) shell.pause().stop().destroy();
        shell = null;
    }

    /** Opens the shell (logged in) and shows the profile of nick through ShowProfileAction. */
    ProfileFragment show(String nick) {
        closeShell();
        // the user taps: the window is in touch mode, as on a device
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        shell = Robolectric.buildActivity(MainActivity.class).setup();
        activity = shell.get();
        ShowProfileAction.post(nick);
        await(() -> current() instanceof ProfileFragment);
        return (ProfileFragment) current();
    }

    ProfileFragment open(String nick) {
        ProfileFragment f = show(nick);
        await(() -> f.getProfile() != null);
        return f;
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    <T extends Fragment> T shown(Class<T> type) {
        await(() -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static void click(View v) {
        assertTrue(v.performClick());
        await(() -> true);
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of all rows the profile list shows. */
    static List<String> texts(ProfileFragment f) {
        ListView list = f.getView().findViewById(android.R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) collect(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static int guestbookRows(ProfileFragment f) {
        ListView list = f.getView().findViewById(android.R.id.list);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) instanceof GuestbookItem) n++;
        return n;
    }

    /** Logs in as an existing user. */
    static void switchTo(String nick) {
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
        return answer((ok, err) -> SoldaDex.API().fetchProfileData(nick, ok, err));
    }

    ProfileActionDialogFragment actions() {
        shadowOf(activity).clickMenuItem(R.id.menu_btn_action);
        ProfileActionDialogFragment d = shown(ProfileActionDialogFragment.class);
        await(() -> d.getView().findViewById(R.id.actionsview).getVisibility() == View.VISIBLE);
        return d;
    }

    PromptDialogFragment prompt() {
        return shown(PromptDialogFragment.class);
    }

    // ------------------------------------------------------------------ jobs 27, 28, 31, 32

    @Test
    public void viewProfileJumpToSectionsAndOpenChatAndActions() {
        server.addUser("prof_anna", "secret1", "prof_anna@example.org");
        switchTo("prof_anna");
        AppTestBase.<GenericJSONDictionaryResponse>answer((ok, err) -> SoldaDex.API().setProfileSetting("height", "182", ok, err));
        logIn("prof_me1");
        ProfileFragment f = open("prof_anna");
        List<String> texts = texts(f);
        assertTrue(texts.toString(), texts.contains("prof_anna, 36"));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.profile_caption_height)));
        assertEquals("prof_anna", f.getTitle());

        // job 28: a tab scrolls its section to the top
        ListView list = f.getView().findViewById(android.R.id.list);
        click(f.getView().findViewById(R.id.tab3));
        await(() -> list.getFirstVisiblePosition() == f.adapter.getMarkerPosition(2));

        // job 32: the actions dialog for this profile
        ProfileActionDialogFragment d = actions();
        assertEquals(activity.getString(R.string.action_smiley_off), text(d, R.id.smiley));
        click(d.getView().findViewById(R.id.done));
        await(() -> find(ProfileActionDialogFragment.class) == null);

        // job 31: the chat with this user
        shadowOf(activity).clickMenuItem(R.id.menu_btn_chat);
        await(() -> current() instanceof ChatFragment);
    }

    // ------------------------------------------------------------------ job 29 and the empty guestbook

    @Test
    public void guestbookIsReadInPagesAndAnEmptyOneEndsPaging() {
        server.addUser("prof_gbowner", "secret1", "prof_gbowner@example.org");
        server.addUser("prof_empty", "secret1", "prof_empty@example.org");
        logIn("prof_gbwriter");
        for (int i = 0; i < 51; i++) {
            String entry = "entry " + i;
            AppTestBase.<GuestbookItem>answer((ok, err) -> SoldaDex.API().postGuestbookItem(entry, "prof_gbowner", ok, err));
        }
        ProfileFragment f = open("prof_gbowner");
        await(() -> guestbookRows(f) == 50);
        assertTrue(texts(f).contains("entry 50"));
        ListView list = f.getView().findViewById(android.R.id.list);
        list.setSelection(list.getCount() - 1);
        await(() -> guestbookRows(f) == 51);
        assertTrue(texts(f).contains("entry 0"));

        ProfileFragment empty = open("prof_empty");
        assertTrue(texts(empty).contains(activity.getString(R.string.profile_tab_guestbook)));
        await(() -> empty.nextGuestbookPageToFetch == -1);
        assertEquals(0, guestbookRows(empty));
    }
}
