package com.soldadex.tyte.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.ProfilePrefs;
import com.soldadex.tyte.data.api.model.HeightUnit;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;
import com.soldadex.tyte.ui.BitMaskPreference;
import com.soldadex.tyte.ui.fragments.PreferencesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.Set;

/** The profile settings and the premium gate of a setting, from the profile settings screen opened by the menu. */
public class SettingsTest extends ExtrasTestBase {

    private static Map<String, Object> settings() {
        GenericJSONDictionaryResponse r = answer((ok, err) -> SoldaDex.API().fetchProfileSettings(ok, err));
        return r.getDictionary();
    }

    private static Map<String, Object> texts() {
        GenericJSONDictionaryResponse r = answer((ok, err) -> SoldaDex.API().fetchProfileTexts(ok, err));
        return r.getDictionary();
    }

    private PreferencesFragment openSettings() {
        launchMain();
        menu(R.id.action_profile_settings);
        PreferencesFragment screen = current();
        await(() -> screen.getPreferenceScreen() != null);
        return screen;
    }

    @Test
    public void settingsTextsPushAndUnitsAreSentAndReadBack() {
        logIn("set_anna");
        PreferencesFragment screen = openSettings();

        // A setting loaded from the server, changed, sent and read back.
        CheckBoxPreference prep = screen.findPreference("user.onprep");
        assertFalse(prep.isChecked());
        prep.performClick();
        await(() -> settings().get("onprep").equals(1.0));

        // A profile text.
        EditTextPreference welcome = screen.findPreference("user.hp.welcome");
        welcome.setText("Hi, I am Anna");
        await(() -> "Hi, I am Anna".equals(texts().get("welcome")));

        // Push options travel as one bit mask (all five on at the start).
        CheckBoxPreference pushMessages = screen.findPreference("app.push_notification_messages");
        assertTrue(pushMessages.isChecked());
        pushMessages.performClick();
        await(() -> settings().get("push").equals(30.0));

        // The height unit; the cached user follows the server.
        ListPreference heightUnit = screen.findPreference("app.region_heightunit");
        assertEquals("512", heightUnit.getValue());
        heightUnit.setValue("1024");
        await(() -> settings().get("unitheight").equals(1024.0));
        await(() -> SoldaDex.API().getUserData().heightUnit == HeightUnit.FEETINCHES);

        // Read back into a fresh screen, the local value cleared once the first screen is closed.
        launchMain();
        ProfilePrefs.get().setInt("app.region_heightunit", 0);
        menu(R.id.action_profile_settings);
        PreferencesFragment again = current();
        await(() -> again.getPreferenceScreen() != null);
        assertTrue(((CheckBoxPreference) again.findPreference("user.onprep")).isChecked());
        assertEquals("Hi, I am Anna", ((EditTextPreference) again.findPreference("user.hp.welcome")).getText());
        assertEquals("1024", ((ListPreference) again.findPreference("app.region_heightunit")).getValue());
    }

    @Test
    public void attributesAndBirthdayAreSetFromTheScreenAndReadBack() {
        logIn("set_cleo");
        PreferencesFragment screen = openSettings();

        // A multiple choice is sent as its bit mask: Bisexual (2) and Queer (8) make 10.
        BitMaskPreference orientation = screen.findPreference("user.stats_orientation");
        orientation.performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        AlertDialog dialog = (AlertDialog) choice.getDialog();
        assertEquals("Bisexual", dialog.getListView().getAdapter().getItem(1));
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> settings().get("affine").equals(10.0));
        BitMaskPreference languages = screen.findPreference("user.languages");
        languages.setValues(Set.of("1", "2"));
        await(() -> settings().get("languages").equals(3.0));

        // The birthday through the date dialog; the server keeps it in seconds.
        screen.findPreference("user.birthdaymsecssince1970").performClick();
        android.app.AlertDialog date = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(date).getView()).updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> settings().get("birthunix").equals(642902400.0));

        launchMain();
        menu(R.id.action_profile_settings);
        PreferencesFragment again = current();
        await(() -> again.getPreferenceScreen() != null);
        assertEquals(Set.of("2", "8"), ((BitMaskPreference) again.findPreference("user.stats_orientation")).getValues());
    }

    @Test
    public void localOnlySettingStaysLocalAndPremiumSettingIsRefused() {
        logIn("set_bert");
        PreferencesFragment screen = openSettings();

        // An in-app notification setting goes to AppPrefs and never to the server.
        CheckBoxPreference sound = screen.findPreference("app.bar_sound");
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(AppPrefs.get().getPref().getBoolean("app.bar_sound", true));
        assertFalse(ProfilePrefs.get().propagateSharedPreferenceToServer(sound));

        // Quality visitors is premium only; without premium the box unchecks itself.
        CheckBoxPreference quality = screen.findPreference("user.qualityvisitsrequired");
        quality.performClick();
        assertTrue(quality.isChecked());
        await(() -> !quality.isChecked());
        assertEquals(1.0, settings().get("hpvisibility"));
        GenericJSONDictionaryResponse gate = answer((ok, err) -> SoldaDex.API().setProfileSetting("hpvisibility", "4", ok, err));
        assertEquals(600, gate.premiumError().number);

        // Telling favorites nearby starts on; turning it off is premium only, and the box ticks itself again.
        CheckBoxPreference nearby = screen.findPreference("app.push_notification_favorites_nearby_notify_others");
        assertTrue(nearby.isChecked());
        nearby.performClick();
        assertFalse(nearby.isChecked());
        await(nearby::isChecked);
        assertEquals(1.0, settings().get("showmenearby"));
    }
}
