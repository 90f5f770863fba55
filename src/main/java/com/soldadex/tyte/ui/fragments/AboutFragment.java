/*
 * Shows the app's version and bundled legal notes, and lets the user rate the app, send feedback,
 * and flip two process-wide debug flags in AppConfig. A hidden developer panel sits behind a tap
 * sequence: onLogoTap counts logo taps, and onVersionTap reveals the panel only after exactly
 * seven of them and only for an admin user. Inside the panel, setupAutoComplete and onSetClick
 * read and write an API server override and a remembered server list in AppPrefs, and rebuild the
 * suggestion list after every change.
 */
package com.soldadex.tyte.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.soldadex.tyte.AppConfig;
import com.soldadex.tyte.R;
import com.soldadex.tyte.Sounds;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.ui.actions.SendFeedbackAction;

import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class AboutFragment extends ListFragment {
    private static final String TAG = AboutFragment.class.getSimpleName();

    @BindView(R.id.version)             TextView           version;
    @BindView(R.id.notes)               WebView            notes;

    @BindView(R.id.devTools)            LinearLayout       devTools;
    @BindView(R.id.apiServer)           AutoCompleteTextView apiServer;

    @BindView(R.id.toastLogs)           CheckBox           toastLogs;
    @BindView(R.id.positionSounds)      CheckBox           positionSounds;

    public AboutFragment() {
        // The flag is set in the constructor so it is already in place before the lifecycle
        // callbacks that read it run.
        refreshable = false;
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.menu_about);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If no view was created there is nothing to bind, so the method stops before any field is
        // touched.
        View v = getView();
        if (v == null) { return; }

        ButterKnife.bind(this, v);

        // These defaults remain when the package lookup fails, so the label reads "vnull (0)"; on
        // success, versionName "1.2" and versionCode 34 give "v1.2 (34)".
        String versionName = null; int versionCode = 0;
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not get version number.", e);
        }

        version.setText(String.format(Locale.getDefault(), "v%1$s (%2$d)", versionName, versionCode));

        notes.loadUrl("file:///android_res/raw/legal.html");
        // A fully transparent background lets the fragment's own background show behind the HTML.
        notes.setBackgroundColor(0x00000000);
        notes.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The checkboxes start from the current static values. setChecked fires the bound listener
        // only if the state actually changes, and then it writes the same value back.
        toastLogs.setChecked(AppConfig.TOASTDEBUG);
        positionSounds.setChecked(AppConfig.LOCSOUNDS);
    }

    @OnCheckedChanged(R.id.toastLogs)
    public void toastLogChanged() {
        // Only the in-memory static flag changes; nothing here persists it.
        AppConfig.TOASTDEBUG = toastLogs.isChecked();
    }

    @OnCheckedChanged(R.id.positionSounds)
    public void positionSoundsChanged() {
        AppConfig.LOCSOUNDS = positionSounds.isChecked();
    }

    @OnClick(R.id.rateMe)
    public void onRateMe() {
        String pname = getActivity().getPackageName();
        Intent rateIntent;
        // The store app's URI scheme is tried first. If no activity handles it, the
        // ActivityNotFoundException falls through to the same listing as a web page.
        try {
            rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pname));
            startActivity(rateIntent);
        } catch ( ActivityNotFoundException e ) {
            rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pname));
            startActivity(rateIntent);
        }
    }

    @OnClick(R.id.feedback)
    public void onFeedback() {
        SendFeedbackAction.post(null, null);
    }

    /**
     * Shared by onLogoTap, which increments it, and onVersionTap, which checks it and then resets
     * it.
     */
    int logoTaps = 0;

    @OnClick(R.id.logo)
    public void onLogoTap() {
        ++logoTaps;
    }

    @OnClick(R.id.version)
    public void onVersionTap() {
        // The count must be exactly 7, so six or eight logo taps followed by a version tap both
        // fail. Every version tap resets the count, so a failed try means starting over from zero.
        if (logoTaps == 7 && SoldaDex.API().getUserData().isAdmin) {
            Random random = new Random();
            int[] sounds = new int[] {
                    Sounds.soundIdSecret,
                    Sounds.soundIdSecret2,
            };

            // One of the two secret sounds is chosen with equal chance.
            Sounds.play(sounds[random.nextInt(sounds.length)]);
            devTools.setVisibility(View.VISIBLE);
            setupAutoComplete();
        }
        logoTaps = 0;
    }

    private void setupAutoComplete() {
        // Opening the dropdown on focus lists the saved servers before anything is typed.
        apiServer.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) apiServer.showDropDown();
        });

        // With no override stored, the hint shows the default base URL resource, so it always
        // names the server currently in effect.
        String apiOverride = AppPrefs.get().getApiServerOverride();
        if (apiOverride == null) {
            apiOverride = SoldaDex.RES().getString(R.string.url_apiBaseUrl);
        }

        apiServer.setHint(apiOverride);

        // The adapter holds an array copy of the set, which is why the method is called again
        // after each change to pick up new entries.
        Object[] serverList = AppPrefs.get().getApiServerList().toArray();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1, serverList);
        apiServer.setAdapter(adapter);
    }
    @OnClick(R.id.setApi)
    public void onSetClick() {
        String url = apiServer.getText().toString();
        Toast toast;
        // Empty input clears the override (stored as null), and setupAutoComplete then falls back
        // to showing the default URL as the hint.
        if(TextUtils.isEmpty(url)) {
            AppPrefs.get().setApiServerOverride(null);
            setupAutoComplete();

            toast = Toast.makeText(SoldaDex.APP(), "Removed api server override", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 150);
            toast.show();
        } else {
            Set<String> set = AppPrefs.get().getApiServerList();
            // A list that is still empty is seeded with three preset servers before the user's URL
            // is added.
            if (set.size() == 0) {
                set.add("https://api.service.example/");
                set.add("https://beta.service.example/");
                set.add("http://10.0.2.2:2080/");
            }

            if (!set.contains(url)) {
                set.add(url);
            }

            // The list is saved before the override, and the dropdown is rebuilt last so it
            // includes the newly added URL.
            AppPrefs.get().setApiServerList(set);
            AppPrefs.get().setApiServerOverride(url);
            setupAutoComplete();

            toast = Toast.makeText(SoldaDex.APP(), "api server set:\n" + url, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 150);
            toast.show();
        }
        // Clearing the field leaves the hint visible, and the hint now shows the newly applied
        // value.
        apiServer.setText("");
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_about;
    }
}
