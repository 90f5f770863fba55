/*
 * Drives the About screen opened from the shell's menu and checks what it shows and what it
 * starts. Each test logs in, launches the shell through the base class, and then clicks views by
 * id with tap, which idles the main looper after each click so that the next click is taken. One
 * test checks the version label, the legal page, the rate and feedback intents, and that a user
 * without admin rights gets no developer tools. The other makes an admin on the test server,
 * unlocks the tools with seven logo taps and a version tap, and then sets and clears the API
 * server override.
 */
package com.soldadex.tyte.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldadex.tyte.AppConfig;
import com.soldadex.tyte.BuildConfig;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.AppPrefs;

import org.junit.Test;

/** The About screen from the menu, and its developer tools for an admin. */
public class AboutTest extends ExtrasTestBase {

    private View tap(int id) {
        View v = main.findViewById(id);
        v.performClick();
        // ButterKnife takes one click a frame.
        current();
        return v;
    }

    @Test
    public void versionLegalNotesRateAndFeedback() {
        logIn("abt_anna");
        launchMain();
        menu(R.id.action_about);
        // The label is "v", then the version name, then the version code in brackets: name 1.2
        // with code 12 shows "v1.2 (12)".
        assertEquals("v" + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")",
                ((TextView) main.findViewById(R.id.version)).getText().toString());
        // The notes view loads the legal page from the app's raw resources.
        assertEquals("file:///android_res/raw/legal.html", shadowOf((WebView) main.findViewById(R.id.notes)).getLastLoadedUrl());

        tap(R.id.rateMe);
        Intent rate = shadowOf(main).getNextStartedActivity();
        // Rating opens the store page for this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());

        tap(R.id.feedback);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback mail is a SENDTO intent, and its body carries the version name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(BuildConfig.VERSION_NAME));

        // Without admin rights the version taps open nothing.
        for (int i = 0; i < 7; i++) tap(R.id.logo);
        tap(R.id.version);
        assertEquals(View.GONE, main.findViewById(R.id.devTools).getVisibility());
    }

    @Test
    public void adminUnlocksDeveloperToolsAndSetsApiServer() {
        // The admin is made on the server and logged in through TyteApi directly, so the user data
        // the app holds already carries the admin flag when the shell starts.
        server.addUser("abt_root", "secret1", "abt_root@example.org");
        server.makeAdmin("abt_root");
        UserData root = answer((ok, err) -> SoldaDex.API().login("abt_root", "secret1", null, ok, err));
        assertTrue(root.isAdmin);
        launchMain();
        menu(R.id.action_about);
        for (int i = 0; i < 7; i++) tap(R.id.logo);
        tap(R.id.version);
        assertEquals(View.VISIBLE, main.findViewById(R.id.devTools).getVisibility());

        tap(R.id.toastLogs);
        // After the tap the checkbox and the static flag must agree; the second tap turns the flag
        // back for the tests that follow.
        assertEquals(((CheckBox) main.findViewById(R.id.toastLogs)).isChecked(), AppConfig.TOASTDEBUG);
        tap(R.id.toastLogs);

        ((TextView) main.findViewById(R.id.apiServer)).setText("http://other.example:2080/");
        tap(R.id.setApi);
        assertEquals("http://other.example:2080/", AppPrefs.get().getApiServerOverride());
        // A set address is also added to the stored list of servers.
        assertTrue(AppPrefs.get().getApiServerList().contains("http://other.example:2080/"));
        ((TextView) main.findViewById(R.id.apiServer)).setText("");
        // An empty address clears the override, which then reads back as null.
        tap(R.id.setApi);
        assertEquals(null, AppPrefs.get().getApiServerOverride());
    }
}
