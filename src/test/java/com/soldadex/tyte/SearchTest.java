/*
 * Exercises the search screen, the tabbed result grids and the location picker against the
 * in-process server, together with the TyteApi calls behind them. Static helpers create users
 * through the app's own calls, drive Robolectric dialogs, walk view trees, and replay the
 * activity-result round trip between the main screen and LocationPickerActivity, which Robolectric
 * only records. As user() and logIn() each leave the app logged in as the account they create,
 * every test ends its setup with the searcher's logIn before opening MainActivity. Grid assertions
 * read only the cells the grid has laid out, and each wait goes through await so that answers
 * queued on the main looper run.
 */
package com.soldadex.tyte;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldadex.tyte.data.api.model.AugmentedLocation;
import com.soldadex.tyte.data.api.model.PicSearchResponse;
import com.soldadex.tyte.data.api.model.ProfileAction;
import com.soldadex.tyte.data.api.model.ProfileActionResponse;
import com.soldadex.tyte.data.api.model.ProfileListItem;
import com.soldadex.tyte.data.api.model.TopListResponse;
import com.soldadex.tyte.data.api.model.UserListData;
import com.soldadex.tyte.data.api.model.UserListItemOperation;
import com.soldadex.tyte.data.api.model.VidSearchResponse;
import com.soldadex.tyte.data.api.model.SetLocationResponse;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;
import com.soldadex.tyte.ui.actions.ShowPaymentAction;
import com.soldadex.tyte.ui.actions.ShowTabbedProfileListsAction;
import com.soldadex.tyte.ui.activities.LocationPickerActivity;
import com.soldadex.tyte.ui.activities.MainActivity;
import com.soldadex.tyte.ui.fragments.ProfileFragment;
import com.soldadex.tyte.ui.fragments.SearchFragment;
import com.soldadex.tyte.ui.fragments.PaymentFragment;
import com.soldadex.tyte.ui.fragments.TabbedProfileListsFragment;
import com.soldadex.tyte.ui.profilepicker.ProfilePickerSearchResultsAdapter;
import com.soldadex.tyte.ui.userlist.ProfileListAdapter;
import com.soldadex.tyte.ui.userlist.ProfileListParameters;
import com.squareup.otto.Subscribe;
import com.soldadex.tyte.ui.profilepicker.ProfilePickerSearchResultsAdapter;
import com.soldadex.tyte.ui.userlist.ProfileListAdapter;
import com.soldadex.tyte.ui.userlist.ProfileListParameters;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The main screen, the search form, the result grids and the location picker against the server. */
public class SearchTest extends AppTestBase {

    static Fragment current(MainActivity a) {
        // The fragment MainActivity's container now shows, which navigation replaces as the user
        // moves between search, results, profile and payment.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The nicknames the grid of the shown result tab renders. */
    static List<String> gridNicknames(MainActivity a) {
        // Returns an empty list while the shown fragment has no grid, so waits on its size just
        // keep polling; only laid-out child views are read, so cells outside the grid's window are
        // not listed, and hidden ones are skipped.
        GridView grid = current(a).getView().findViewById(R.id.grid);
        List<String> out = new ArrayList<>();
        if (grid == null) return out;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getVisibility() != android.view.View.VISIBLE) continue;
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.nickname)).getText().toString());
        }
        return out;
    }

    /** Adds a user whose profile settings are set through the app's own call, logged in as him. */
    static void user(String nick, Object... kv) {
        // Logs in as the new user first, since profile settings are set for the logged-in account;
        // the app stays logged in as this user afterwards.
        logIn(nick);
        Map<String, String> settings = new HashMap<>();
        // Arguments come in name and value pairs: user("x", "height", 180) sends height as "180";
        // an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) settings.put((String) kv[i], String.valueOf(kv[i + 1]));
        GenericJSONDictionaryResponse r = answer((ok, err) -> SoldaDex.API().setProfileSettings(settings, ok, err));
        assertFalse(r.hasError());
    }

    static AlertDialog dialog() {
        // Robolectric's most recently shown dialog; callers open one just before asking, so it is
        // the one they mean.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Ticks the given rows of the open multi-choice dialog and presses Select. */
    static void choose(int... rows) {
        AlertDialog d = dialog();
        // Clicks each row with its index as position and id, which toggles it in the multi-choice
        // list; rows count from zero.
        for (int r : rows) d.getListView().performItemClick(null, r, r);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a dialog button; the dialog handles it through the main looper. */
    static void press(AlertDialog d, int button) {
        // The dialog posts its handling, so without idling, the listener behind the button would
        // not yet have run when the caller asserts.
        d.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, a view before its children, returning the first match, or null when nothing
        // in the tree has the type.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void filtersAreSentAndHonoured() {
        // Each other user differs from srch_f_hit in one filtered value: beard, body hair, a
        // height below the minimum of 175 set below, or a birth year that makes him younger than
        // the minimum age of 30.
        user("srch_f_hit", "height", 180, "beard", 2, "bodyhair", 4);
        user("srch_f_beard", "height", 180, "beard", 16, "bodyhair", 4);
        user("srch_f_body", "height", 180, "beard", 2, "bodyhair", 8);
        user("srch_f_short", "height", 160, "beard", 2, "bodyhair", 4);
        user("srch_f_young", "height", 180, "beard", 2, "bodyhair", 4, "birthyear", 2004, "birthmonth", 1, "birthday", 1);
        logIn("srch_f_me");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.nickname)).setText("srch_f_");
        ((EditText) a.findViewById(R.id.agefrom)).setText("30");
        a.findViewById(R.id.heightfrom).performClick();
        // The height dialog holds a NumberPicker; setting it and pressing OK fixes the minimum
        // height.
        find(dialog().getWindow().getDecorView(), NumberPicker.class).setValue(175);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.facialhairvalues).performClick();
        // Row 1 of facial hair and row 2 of body hair, labelled Stubble and Average as asserted
        // next, are the choices that keep srch_f_hit and drop srch_f_beard and srch_f_body.
        choose(1);
        a.findViewById(R.id.bodyhairvalues).performClick();
        choose(2);
        assertEquals("Stubble", ((TextView) a.findViewById(R.id.facialhairvalues)).getText().toString());
        assertEquals("Average", ((TextView) a.findViewById(R.id.bodyhairvalues)).getText().toString());

        a.findViewById(R.id.searchbutton).performClick();
        await(() -> current(a) instanceof TabbedProfileListsFragment && gridNicknames(a).size() > 0);
        assertEquals(List.of("srch_f_hit"), gridNicknames(a));
    }

    @Test
    public void searchByNicknameShowsResultGrid() {
        // srch_other does not start with the typed prefix, so exactly the two srch_nick users are
        // expected, compared as a set since their order is not checked.
        server.addUser("srch_nick_anna", "secret1", "srch_nick_anna@example.org");
        server.addUser("srch_nick_bert", "secret1", "srch_nick_bert@example.org");
        server.addUser("srch_other", "secret1", "srch_other@example.org");
        logIn("srch_me");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(current(a) instanceof SearchFragment);
        ((EditText) a.findViewById(R.id.nickname)).setText("srch_nick");
        a.findViewById(R.id.searchbutton).performClick();
        await(() -> current(a) instanceof TabbedProfileListsFragment);
        await(() -> gridNicknames(a).size() == 2);
        assertEquals(Set.of("srch_nick_anna", "srch_nick_bert"), new HashSet<>(gridNicknames(a)));
    }

    static AugmentedLocation place(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Only latitude and longitude are filled in; the calls below need nothing else.
        return new AugmentedLocation(l, null, -1);
    }

    /** The home location as getHomeLocation answers it, null for none. */
    static AugmentedLocation home() {
        AugmentedLocation[] box = new AugmentedLocation[1];
        // A separate done flag, because null is a valid answer meaning no home location, which
        // answer() could not tell from no answer yet; an error fails the test from within the
        // looper's run.
        boolean[] done = new boolean[1];
        SoldaDex.API().getHomeLocation(l -> { box[0] = l; done[0] = true; }, e -> { throw new AssertionError(e); });
        await(() -> done[0]);
        return box[0];
    }

    /** The picker the screen started for a result, and the request that started it. */
    static LocationPickerActivity openedPicker(Activity a, ShadowActivity.IntentForResult[] started) {
        // Assigns inside the wait so the caller gets the start request through the array; its
        // intent then builds the picker, since Robolectric records started activities without
        // launching them.
        await(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(LocationPickerActivity.class.getName(), started[0].intent.getComponent().getClassName());
        LocationPickerActivity p = Robolectric.buildActivity(LocationPickerActivity.class, started[0].intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return p;
    }

    /** Presses Pick and hands the picker's answer back to the screen that opened it. */
    static void pick(LocationPickerActivity p, Activity a, ShadowActivity.IntentForResult started) {
        p.findViewById(R.id.pick_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // receiveResult hands the picker's result intent to the opening screen as onActivityResult
        // would, and idling lets the screen act on it.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void placeChosenByAutocompleteIsSearchedAround() {
        // Each user sets his home location while logged in as himself: srch_loc_far first, then
        // srch_loc_near.
        user("srch_loc_far");
        SearchTest.<AugmentedLocation>answer((ok, err) -> SoldaDex.API().setHomeLocation(place(53.5511, 9.9937), ok, err));
        user("srch_loc_near");
        SearchTest.<AugmentedLocation>answer((ok, err) -> SoldaDex.API().setHomeLocation(place(52.5201, 13.4051), ok, err));
        logIn("srch_loc_me");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.nickname)).setText("srch_loc_");
        a.findViewById(R.id.location).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LocationPickerActivity p = openedPicker(a, started);

        AutoCompleteTextView address = p.findViewById(R.id.address);
        address.setText("berl");
        // Moves the looper clock 300 ms on, then waits for suggestions to fill the adapter.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> address.getAdapter().getCount() > 0);
        assertEquals("Berlin, Berlin, Germany", address.getAdapter().getItem(0).toString());
        // Calls the listener directly, as choosing the first suggestion would; the field then
        // shows its full text, while the main screen shows only the first part, Berlin.
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Berlin, Berlin, Germany", address.getText().toString());
        pick(p, a, started[0]);
        assertEquals("Berlin", ((TextView) a.findViewById(R.id.location)).getText().toString());

        a.findViewById(R.id.searchbutton).performClick();
        await(() -> current(a) instanceof TabbedProfileListsFragment && gridNicknames(a).size() == 2);
        // Results come nearest first: srch_loc_near at 1.0 km before srch_loc_far at 255 km, and
        // srch_loc_me, without a home location, is not listed.
        assertEquals(List.of("srch_loc_near", "srch_loc_far"), gridNicknames(a));
        assertEquals("Berlin", ((TextView) a.findViewById(R.id.locationText)).getText().toString());
        GridView grid = current(a).getView().findViewById(R.id.grid);
        assertEquals("1.0 km", ((TextView) grid.getChildAt(0).findViewById(R.id.distance)).getText().toString());
        assertEquals("255 km", ((TextView) grid.getChildAt(1).findViewById(R.id.distance)).getText().toString());
    }

    @Test
    public void pickerOpensAtHomeLocationAndTakesMapTap() {
        logIn("srch_home_me");
        // A new account has no home location until one is set, and setting one answers with a
        // positive pid.
        assertNull(home());
        AugmentedLocation home = SearchTest.<AugmentedLocation>answer((ok, err) -> SoldaDex.API().setHomeLocation(place(48.1351, 11.582), ok, err));
        assertTrue(home.pid > 0);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.location).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LocationPickerActivity p = openedPicker(a, started);
        // The picker opens at the home point, written with five decimals and separated by "; ".
        assertEquals("48.13510; 11.58200", ((TextView) p.findViewById(R.id.address)).getText().toString());

        View map = p.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        // Aims 100 px right of the map's centre; a down and an up at the same point and time make
        // a tap, not a drag.
        float x = map.getWidth() / 2f + 100, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // The address changes once the tap is handled; the latitude must stay as it was and the
        // longitude move only in its later decimals.
        await(() -> !((TextView) p.findViewById(R.id.address)).getText().toString().startsWith("48.13510; 11.58200"));
        assertTrue(((TextView) p.findViewById(R.id.address)).getText().toString().startsWith("48.13510; 11.58"));
        pick(p, a, started[0]);

        a.findViewById(R.id.searchbutton).performClick();
        await(() -> current(a) instanceof TabbedProfileListsFragment);
        // the page renders its location bar once its first results are in
        TextView locationText = current(a).getView().findViewById(R.id.locationText);
        // The result page's location bar uses four decimals and ", "; it must show the tapped
        // point, so it may not carry the home longitude 11.582 unchanged.
        await(() -> locationText.getText().toString().startsWith("48.1351, 11.58"));
        assertFalse(locationText.getText().toString().startsWith("48.1351, 11.582,"));
    }

    @Test
    public void homeLocationIsSetReadAndClearedBesidePositionReports() {
        logIn("srch_pos_me");
        // With no home set, clearing answers FALSE; a chatpos position report gets its own pid yet
        // leaves the home location empty.
        assertEquals(Boolean.FALSE, SearchTest.<Boolean>answer((ok, err) -> SoldaDex.API().clearHomeLocation(ok, err)));
        SetLocationResponse report = answer((ok, err) -> SoldaDex.API().setLocation("chatpos", 50.1f, 8.6f, 13, "Frankfurt", null, "DE", ok, err));
        assertTrue(report.pid > 0);
        assertNull(home());

        SearchTest.<AugmentedLocation>answer((ok, err) -> SoldaDex.API().setHomeLocation(place(52.52, 13.405), ok, err));
        // A second setHomeLocation replaces the first: home answers with the second's pid and
        // coordinates, within 0.001.
        AugmentedLocation second = SearchTest.<AugmentedLocation>answer((ok, err) -> SoldaDex.API().setHomeLocation(place(53.55, 9.99), ok, err));
        AugmentedLocation home = home();
        assertEquals(second.pid, home.pid);
        assertEquals(53.55, home.location.getLatitude(), 0.001);
        assertEquals(9.99, home.location.getLongitude(), 0.001);

        // Clearing an existing home answers TRUE and leaves none.
        assertEquals(Boolean.TRUE, SearchTest.<Boolean>answer((ok, err) -> SoldaDex.API().clearHomeLocation(ok, err)));
        assertNull(home());
    }

    static ProfileListAdapter gridAdapter(MainActivity a) {
        // getRealCount counts the profiles loaded so far, while getCount, as the paging test
        // shows, can already be larger, holding the total the server reported.
        return (ProfileListAdapter) ((GridView) current(a).getView().findViewById(R.id.grid)).getAdapter();
    }

    /** Runs a search for the nickname prefix, with a minimum age so that pages are of 40. */
    static MainActivity search(String nickname) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.nickname)).setText(nickname);
        ((EditText) a.findViewById(R.id.agefrom)).setText("18");
        a.findViewById(R.id.searchbutton).performClick();
        await(() -> current(a) instanceof TabbedProfileListsFragment);
        return a;
    }

    /** The pull gesture ends in the layout's refresh listener, which the page registered. */
    static SwipeRefreshLayout pullToRefresh(MainActivity a) throws Exception {
        SwipeRefreshLayout swipe = current(a).getView().findViewById(R.id.swiperefresh);
        // Reads the layout's private listener by reflection and calls it, as the pull gesture
        // would; Robolectric does not perform the gesture itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void gridPagesOnScrollUntilAShortPageAndShowsEmptyBadge() throws Exception {
        // 45 matches: the first page loads 40 while the count already reports all 45.
        for (int i = 0; i < 45; i++) server.addUser(String.format("srch_pg_%02d", i), "secret1", "srch_pg_" + i + "@example.org");
        logIn("srch_pg_me");
        MainActivity a = search("srch_pg_");
        await(() -> gridAdapter(a).getRealCount() == 40);
        assertEquals(45, gridAdapter(a).getCount());
        // a profile new since the first page comes first and pushes the first page's last onto the next
        server.addUser("srch_pg_new", "secret1", "srch_pg_new@example.org");
        GridView grid = current(a).getView().findViewById(R.id.grid);
        // Selecting cell 39, the last loaded, loads the next page; with 46 profiles now, that page
        // holds six, one already shown, and the expected real count of 45 means that one is not
        // added twice.
        grid.setSelection(39);
        await(() -> gridAdapter(a).getRealCount() == 45);
        // The second page was short, so scrolling to its end loads nothing more; the count stays
        // 45 and the empty badge stays hidden.
        grid.setSelection(44);
        shadowOf(getMainLooper()).idle();
        assertEquals(45, gridAdapter(a).getCount());
        assertEquals(View.GONE, current(a).getView().findViewById(R.id.nocontentbadge).getVisibility());

        // each refresh counts what the server has
        for (int i = 0; i < 2; i++) {
            // A refresh starts over from the first page and the count now reports all 46; the
            // second pass checks that a repeated refresh gives the same.
            SwipeRefreshLayout swipe = pullToRefresh(a);
            await(() -> gridAdapter(a).getRealCount() >= 40 && !swipe.isRefreshing());
            assertEquals(46, gridAdapter(a).getCount());
        }

        // A prefix no profile has: a count of zero and the no-content badge shown.
        MainActivity none = search("srch_none_");
        await(() -> current(none).getView().findViewById(R.id.nocontentbadge).getVisibility() == View.VISIBLE);
        assertEquals(0, gridAdapter(none).getCount());
    }

    @Test
    public void pullToRefreshReloadsAndTabLocationFilterComesAndGoes() throws Exception {
        server.addUser("srch_tab_a", "secret1", "srch_tab_a@example.org");
        user("srch_tab_hh");
        // Only srch_tab_hh has a home location, which the tab's location filter later ranks and
        // measures.
        SearchTest.<AugmentedLocation>answer((ok, err) -> SoldaDex.API().setHomeLocation(place(53.56, 10.0), ok, err));
        logIn("srch_tab_me");
        MainActivity a = search("srch_tab_");
        await(() -> gridAdapter(a).getRealCount() == 2);

        server.addUser("srch_tab_new", "secret1", "srch_tab_new@example.org");
        SwipeRefreshLayout swipe = pullToRefresh(a);
        // isRefreshing is true right after the call, before the answer; the wait then needs the
        // new profile and the spinner gone.
        assertTrue(swipe.isRefreshing());
        await(() -> gridAdapter(a).getRealCount() == 3 && !swipe.isRefreshing());

        TextView where = current(a).getView().findViewById(R.id.locationText);
        // Without a location filter the bar offers to choose a place; clicking it opens the same
        // picker the search form uses.
        assertEquals(a.getString(R.string.locfilter_choose_other_location), where.getText().toString());
        where.performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LocationPickerActivity p = openedPicker(a, started);
        AutoCompleteTextView address = p.findViewById(R.id.address);
        address.setText("hamb");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> address.getAdapter().getCount() > 0);
        // Takes the first suggestion for "hamb"; the picked place becomes the tab's filter, shown
        // as Hamburg, and the grid reloads nearest first with srch_tab_hh at 1.0 km.
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        pick(p, a, started[0]);
        assertEquals("Hamburg", where.getText().toString());
        await(() -> gridNicknames(a).size() == 3 && gridNicknames(a).get(0).equals("srch_tab_hh"));
        GridView grid = current(a).getView().findViewById(R.id.grid);
        assertEquals("1.0 km", ((TextView) grid.getChildAt(0).findViewById(R.id.distance)).getText().toString());

        // The location button drops the filter: the bar shows its prompt again, and after the
        // reload the first cell has no distance.
        current(a).getView().findViewById(R.id.locationButton).performClick();
        assertEquals(a.getString(R.string.locfilter_choose_other_location), where.getText().toString());
        await(() -> gridAdapter(a).getRealCount() == 3 && "".equals(((TextView) grid.getChildAt(0).findViewById(R.id.distance)).getText().toString()));
    }

    /** Shows one result tab for the given search parameters, as the app's other lists do. */
    static MainActivity showList(List<UserListItemOperation> operations, String... kv) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        // Pairs as in user(), where an odd count throws; the given operations become the entries
        // of the cells' long-press menu.
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        ProfileListParameters tab = new ProfileListParameters("test", null, params, 0);
        tab.profileOperations = operations;
        // Posting the action makes the already started MainActivity show the list, the same path
        // the app's own lists take.
        ShowTabbedProfileListsAction.post("Test", List.of(tab), 0, false);
        await(() -> current(a) instanceof TabbedProfileListsFragment);
        return a;
    }

    static View cell(MainActivity a, int i) {
        // Child i of the laid-out grid, counted from the first rendered cell rather than from
        // adapter position 0.
        return ((GridView) current(a).getView().findViewById(R.id.grid)).getChildAt(i);
    }

    @Test
    public void gridCellOpensProfileOnBackStack() {
        server.addUser("srch_open_x", "secret1", "srch_open_x@example.org");
        logIn("srch_open_me");
        MainActivity a = search("srch_open_");
        await(() -> gridNicknames(a).size() == 1);
        cell(a, 0).performClick();
        await(() -> current(a) instanceof ProfileFragment);
        assertEquals("srch_open_x", current(a).getArguments().getString("nickname"));
        a.getOnBackPressedDispatcher().onBackPressed();
        await(() -> current(a) instanceof TabbedProfileListsFragment && gridNicknames(a).size() == 1);
    }

    @Test
    public void longPressRunsListOperationOnTheProfile() {
        server.addUser("srch_op_a", "secret1", "srch_op_a@example.org");
        server.addUser("srch_op_b", "secret1", "srch_op_b@example.org");
        logIn("srch_op_me");
        List<String> processed = new ArrayList<>();
        // Records which profile it got and at once reports it deleted through the callback, with
        // no server call.
        UserListItemOperation remove = new UserListItemOperation("Remove", (profile, cb) -> {
            processed.add(profile.nickname);
            cb.onProfileProcessed(null, UserListItemOperation.Result.Deleted, null);
        });
        MainActivity a = showList(List.of(remove), "NickName", "srch_op_*", "sort", "5", "get", "user");
        await(() -> gridNicknames(a).size() == 2);
        // A long press opens a popup of the list's operations; its item is clicked through the
        // shadow's listener, and idling runs the operation.
        assertTrue(cell(a, 0).performLongClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Remove", popup.getMenu().getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("srch_op_a"), processed);
        // The deleted profile leaves the grid, so only srch_op_b is left.
        assertEquals(List.of("srch_op_b"), gridNicknames(a));
    }

    @Test
    public void pastTheFreeResultsTheListStopsWithPremiumError() {
        // 245 matches, more than the 240 the loop below loads.
        for (int i = 0; i < 245; i++) server.addUser(String.format("srch_pr_%03d", i), "secret1", "srch_pr_" + i + "@example.org");
        logIn("srch_pr_me");
        List<Object> payments = new ArrayList<>();
        List<UserListData> pages = new ArrayList<>();
        // Collects what the app posts on its bus: payment requests and each result page, including
        // the refused one.
        Object subscriber = new Object() {
            @Subscribe public void on(ShowPaymentAction action) { payments.add(action); }
            @Subscribe public void on(UserListData page) { pages.add(page); }
        };
        SoldaDex.BUS().register(subscriber);
        try {
            MainActivity a = showList(null, "NickName", "srch_pr_*", "lat", "52.5", "long", "13.4", "sort", "15", "get", "user");
            await(() -> gridAdapter(a).getRealCount() == 40);
            GridView grid = current(a).getView().findViewById(R.id.grid);
            SwipeRefreshLayout swipe = current(a).getView().findViewById(R.id.swiperefresh);
            // Each pass selects the last loaded cell, which loads the next page: for n = 80 that
            // is cell 39, the 40th, and the real count must grow to 80, and so on up to 240.
            for (int n = 80; n <= 240; n += 40) {
                grid.setSelection(n - 41);
                int expected = n;
                await(() -> gridAdapter(a).getRealCount() == expected);
            }
            // Page 6 is refused with 600 beside an empty page: nothing more loads, nothing breaks.
            grid.setSelection(239);
            // The last page posted must carry error 600 and no users; the grid keeps its 240 cells
            // and no refresh spinner is left running.
            await(() -> !pages.isEmpty() && pages.get(pages.size() - 1).error.number == 600);
            assertTrue(pages.get(pages.size() - 1).users.isEmpty());
            assertFalse(swipe.isRefreshing());
            assertEquals(240, gridAdapter(a).getRealCount());
            // Item 119 is a real profile, while item 120 is marked premiumonly.
            assertEquals("srch_pr_119", ((ProfileListItem) gridAdapter(a).getItem(119)).nickname);
            assertTrue(((ProfileListItem) gridAdapter(a).getItem(120)).premiumonly);

            grid.setSelection(120);
            shadowOf(getMainLooper()).idle();
            View locked = null;
            // Finds the first rendered cell at adapter position 120 or later by adding the grid's
            // first visible position to each child index.
            for (int i = 0; i < grid.getChildCount() && locked == null; i++) {
                if (grid.getFirstVisiblePosition() + i >= 120) locked = grid.getChildAt(i);
            }
            // A locked cell shows only the nickname's first letter and an ellipsis; clicking it
            // posts one ShowPaymentAction, which leads to the payment screen.
            assertEquals("s\u2026", ((TextView) locked.findViewById(R.id.nickname)).getText().toString());
            locked.performClick();
            // ButterKnife takes clicks again only once the main looper runs.
            shadowOf(getMainLooper()).idle();
            assertEquals(1, payments.size());
            await(() -> current(a) instanceof PaymentFragment);
        } finally {
            // Unregistered even when an assertion fails, so the subscriber is not left on the bus.
            SoldaDex.BUS().unregister(subscriber);
        }
    }

    @Test
    public void profilePickerAdapterListsFoundProfiles() {
        user("srch_pp_anna");
        // Only srch_pp_anna reports a position, named Berlin; srch_pp_bert has none.
        SearchTest.<SetLocationResponse>answer((ok, err) -> SoldaDex.API().setLocation("userpos", 52.5f, 13.4f, 13, "Berlin", null, "DE", ok, err));
        server.addUser("srch_pp_bert", "secret1", "srch_pp_bert@example.org");
        logIn("srch_pp_me");
        Map<String, String> params = new HashMap<>(Map.of("NickName", "srch_pp_*", "sort", "5", "get", "user"));
        // Calls findProfiles directly and fills the adapter by hand, with no screen involved.
        UserListData found = answer((ok, err) -> SoldaDex.API().findProfiles(params, 40, 0, "picker", ok, err));
        ProfilePickerSearchResultsAdapter adapter = new ProfilePickerSearchResultsAdapter();
        adapter.setProfiles(found.users);
        assertEquals(2, adapter.getCount());
        View anna = adapter.getView(0, null, null);
        assertEquals("srch_pp_anna", ((TextView) anna.findViewById(R.id.nickname)).getText().toString());
        // A place is shown after " - ", and the summary is expected to hold digits only.
        assertEquals(" - Berlin", ((TextView) anna.findViewById(R.id.place)).getText().toString());
        assertTrue(((TextView) anna.findViewById(R.id.summary)).getText().toString().matches("\\d+"));
        // Passing anna's view as convertView reuses it, so the empty place and status show that
        // the adapter clears these fields for a profile without them.
        View bert = adapter.getView(1, anna, null);
        assertEquals("srch_pp_bert", ((TextView) bert.findViewById(R.id.nickname)).getText().toString());
        assertEquals("", ((TextView) bert.findViewById(R.id.place)).getText().toString());
        assertEquals("", ((TextView) bert.findViewById(R.id.status)).getText().toString());
    }

    static void smiley(int uid) {
        // Sets a smiley on the given user id as the account now logged in.
        AppTestBase.<ProfileActionResponse>answer((ok, err) -> SoldaDex.API().profileAction(ProfileAction.SMILEY_SET, uid, ok, err));
    }

    @Test
    public void topListAndMediaSearchPagesAnswer() {
        TopListResponse top = answer((ok, err) -> SoldaDex.API().toplistFetch(0, ok, err));
        // Before anyone logs in, the top list answers with error 401.
        assertEquals(401, top.error.number);
        // addUser answers with the new user's id, used below as the smiley's target.
        int one = server.addUser("srch_top_one", "secret1", "srch_top_one@example.org");
        int two = server.addUser("srch_top_two", "secret1", "srch_top_two@example.org");
        logIn("srch_top_fan");
        // srch_top_two gets smileys from two accounts and srch_top_one from one, and two must rank
        // ahead of one; the order list is the message if it does not.
        smiley(two);
        logIn("srch_top_me");
        smiley(one);
        smiley(two);
        top = answer((ok, err) -> SoldaDex.API().toplistFetch(0, ok, err));
        List<String> order = top.users.stream().map(ProfileListItem::getNickname).collect(Collectors.toList());
        assertTrue(order.toString(), order.indexOf("srch_top_two") >= 0 && order.indexOf("srch_top_two") < order.indexOf("srch_top_one"));

        // public media of the nicknames asked for; a private photo is left out
        server.addUser("srch_med_owner", "secret1", "srch_med_owner@example.org");
        // The search must find only the first medium; the second, the private photo, is left out,
        // and the third, a video, is what pageVids finds.
        int pid = server.addMedium("srch_med_owner", false, 0);
        server.addMedium("srch_med_owner", false, 1);
        int vid = server.addMedium("srch_med_owner", true, 0);
        Map<String, String> owner = new HashMap<>(Map.of("NickName", "srch_med_*"));
        PicSearchResponse pics = answer((ok, err) -> SoldaDex.API().pagePics(owner, 1, 0, ok, err));
        assertEquals(1, pics.count);
        assertEquals(pid, pics.pics.get(0).pid);
        assertEquals("srch_med_owner", pics.pics.get(0).nickname);
        VidSearchResponse vids = answer((ok, err) -> SoldaDex.API().pageVids(owner, 0, 0, ok, err));
        assertEquals(1, vids.count);
        assertEquals(vid, vids.vids.get(0).vid);
    }
}
