package com.soldadex.tyte;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;
import com.soldadex.tyte.ui.activities.MainActivity;
import com.soldadex.tyte.ui.fragments.SearchFragment;
import com.soldadex.tyte.ui.fragments.TabbedProfileListsFragment;
import com.soldadex.tyte.ui.userlist.ProfileListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

/** The main screen, the search form, the result grids and the location picker against the server. */
public class SearchTest extends AppTestBase {

    static Fragment current(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The nicknames the grid of the shown result tab renders. */
    static List<String> gridNicknames(MainActivity a) {
        GridView grid = current(a).getView().findViewById(R.id.grid);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getVisibility() != android.view.View.VISIBLE) continue;
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.nickname)).getText().toString());
        }
        return out;
    }

    /** Adds a user whose profile settings are set through the app's own call, logged in as him. */
    static void user(String nick, Object... kv) {
        logIn(nick);
        Map<String, String> settings = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) settings.put((String) kv[i], String.valueOf(kv[i + 1]));
        GenericJSONDictionaryResponse r = answer((ok, err) -> SoldaDex.API().setProfileSettings(settings, ok, err));
        assertFalse(r.hasError());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Ticks the given rows of the open multi-choice dialog and presses Select. */
    static void choose(int... rows) {
        AlertDialog d = dialog();
        for (int r : rows) d.getListView().performItemClick(null, r, r);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a dialog button; the dialog handles it through the main looper. */
    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static <T extends View> T find(View root, Class<T> type) {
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
        find(dialog().getWindow().getDecorView(), NumberPicker.class).setValue(175);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.facialhairvalues).performClick();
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
}
