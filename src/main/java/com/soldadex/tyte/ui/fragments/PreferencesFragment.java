/*
 * Builds a preference screen from the XML resource in its arguments, bound either to the app-wide
 * preferences file or, with profilePrefs set, to the current profile's file. For a profile, the
 * file is seeded from AppPrefs and then from the server's settings and texts, fetched one after
 * the other. The screen is built after the texts answer or after the first network error. Once it
 * is built, the fragment listens to its file and forwards each change of a key that has a
 * preference on this screen.
 */
package com.soldadex.tyte.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.ProfilePrefs;
import com.soldadex.tyte.ui.actions.OpenPreferencesAction;

/**
 * A preferences screen from an XML resource. With profilePrefs it works on the logged-in user's
 * ProfilePrefs file: the settings and texts are loaded from the server first, and each change goes
 * back through ProfilePrefs.propagateSharedPreferenceToServer, or, for the local-only keys,
 * through AppPrefs.propagateSharedPreferenceToAppPrefs.
 */
public class PreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final String XML_RES_ID = "xmlResId";
    static final String TITLE_RES_ID = "titleResId";
    static final String PROFILE_PREFS = "profilePrefs";

    public static PreferencesFragment newInstance(OpenPreferencesAction action) {
        Bundle args = new Bundle();
        args.putInt(XML_RES_ID, action.xmlResId);
        args.putInt(TITLE_RES_ID, action.titleResId);
        args.putBoolean(PROFILE_PREFS, action.profilePrefs);

        PreferencesFragment fragment = new PreferencesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (!getArguments().getBoolean(PROFILE_PREFS)) {
            getPreferenceManager().setSharedPreferencesName(SoldaDex.class.getName() + "_preferences");
            showPreferences();
            return;
        }
        getPreferenceManager().setSharedPreferencesName(ProfilePrefs.get().getPrefName());
        ProfilePrefs.get().setSharedPreferencesFromAppPrefs();

        // The screen is built once the server's values are in the file, so loading them sends
        // nothing back. Without them the stored values are shown.
        SoldaDex.API().fetchProfileSettings(settings -> {
            if (!settings.hasError()) {
                ProfilePrefs.get().setSharedPreferencesFromJSONAProfileSettings(settings.getDictionary());
            }
            // Texts are asked for only after the settings answer. A settings answer with an error
            // still goes on to the texts, and only a network error stops early.
            SoldaDex.API().fetchProfileTexts(texts -> {
                if (!texts.hasError()) {
                    ProfilePrefs.get().setSharedPreferencesFromJSONAProfileTexts(texts.getDictionary());
                }
                showPreferences();
            }, error -> showLoadError());
        }, error -> showLoadError());
    }

    void showLoadError() {
        // The fragment may be detached by the time the answer comes. Then there is no toast and no
        // screen.
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        showPreferences();
    }

    void showPreferences() {
        // The screen is built at most once, so a later call neither inflates it again nor
        // registers the listener a second time.
        if (getActivity() == null || getPreferenceScreen() != null) return;
        setPreferencesFromResource(getArguments().getInt(XML_RES_ID), null);
        // Registered only after inflating, so writes made while loading reach no listener.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getArguments().getInt(TITLE_RES_ID));
    }

    @Override
    public void onDestroy() {
        // If the screen was never built, the listener was never registered, and unregistering it
        // changes nothing.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        // Keys without a preference on this screen are not forwarded.
        if (preference == null) return;
        // On a profile screen, a key the server path accepts (true) is done. Every other key, and
        // every key on the app-wide screen, goes to AppPrefs.
        if (getArguments().getBoolean(PROFILE_PREFS) && ProfilePrefs.get().propagateSharedPreferenceToServer(preference)) return;
        AppPrefs.get().propagateSharedPreferenceToAppPrefs(preference);
    }
}
