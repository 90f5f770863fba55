/*
 * Checks the launch screen and the data-layer rules screens depend on: the login screen's prefill
 * and button gating, API URL construction with and without a server override, picture URLs scaled
 * into a box, storing the logged-in user and resolving the active profile, and parsing error
 * responses with GSON.
 */
package com.soldadex.tyte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.api.GSON;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.Profile;
import com.soldadex.tyte.data.api.model.ResponseBase;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.ui.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start (the launcher activity) and the data-layer rules every screen rests on. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensLoginWithLastNicknameAndGatedButton() {
        // commit() writes synchronously, so the nickname is stored before the activity reads it
        // during setup.
        AppPrefs.get().getPref().edit().putString(LoginActivity.LastNickname, "anna").commit();
        Intent launch = SoldaDex.APP().getPackageManager().getLaunchIntentForPackage(SoldaDex.APP().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("anna", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        TextView login = activity.findViewById(R.id.login);
        // With a prefilled username and an empty password, the button starts out disabled; it is
        // enabled only while both fields have text.
        assertFalse(login.isEnabled());
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        assertTrue(login.isEnabled());
        ((EditText) activity.findViewById(R.id.username)).setText("");
        assertFalse(login.isEnabled());
    }

    @Test
    public void absoluteUrlUsesOverrideWhenSet() {
        TyteApi api = SoldaDex.API();
        // An absolute URL passes through unchanged, whatever the override is.
        assertEquals("https://other/x", api.constructAbsoluteUrl("https://other/x"));
        AppPrefs.get().setApiServerOverride("http://override:1/");
        // The override already ends in a slash and the path starts with one, yet the result
        // contains a single slash.
        assertEquals("http://override:1/api/login", api.constructAbsoluteUrl("/api/login"));
        // Clearing the override with null makes URLs fall back to the url_apiBaseUrl resource.
        AppPrefs.get().setApiServerOverride(null);
        assertEquals(SoldaDex.RES().getString(R.string.url_apiBaseUrl) + "api/login", api.constructAbsoluteUrl("/api/login"));
    }

    @Test
    public void picUrlFitsSourceIntoBox() {
        TyteApi api = SoldaDex.API();
        // A 2400x1600 source fitted into a 640x640 box keeps its 3:2 ratio; the expected size is
        // 639x426, not 640x426.
        assertEquals("p_639x426.jpg", api.getPicUrl("p_-w-x-h-.jpg", 640, 640, 2400, 1600));
        // A source that already fits is not enlarged: 100x50 stays 100x50.
        assertEquals("p_100x50.jpg", api.getPicUrl("p_-w-x-h-.jpg", 640, 640, 100, 50));
        // With zero source dimensions, the Small size gives its full 212x212 box.
        assertEquals("p_212x212.jpg", api.getPicUrl(TyteApi.Size.Small, "p_-w-x-h-.jpg", 0, 0));
        // A null pattern gives an empty string rather than throwing.
        assertEquals("", api.getPicUrl(null, 1, 1));
    }

    @Test
    public void loginUserIsStoredAndActiveProfileFollowsNickname() {
        UserData user = GSON.fromJson("{\"success\":true,\"userID\":7,\"nickname\":\"Bob\","
                + "\"profiles\":{\"firstProfile\":{\"nickname\":\"anna\"},\"secondProfile\":{\"nickname\":\"Bob\"}}}", UserData.class);
        AppPrefs.get().setLoginUser(user);
        assertTrue(SoldaDex.API().isUserLoggedIn());
        assertEquals("Bob", AppPrefs.get().getLastLoggedInNickname());
        Profile active = SoldaDex.API().getActiveProfile();
        assertEquals("Bob", active.nickname);
        // Changing the nickname on the object that was stored changes the active profile, so the
        // lookup reads that same object, and "ANNA" matching "anna" shows the comparison ignores
        // case.
        user.nickname = "ANNA";
        assertEquals("anna", SoldaDex.API().getActiveProfile().nickname);

        // Storing null logs the user out, after which there is no active profile.
        AppPrefs.get().setLoginUser(null);
        assertFalse(SoldaDex.API().isUserLoggedIn());
        assertNull(SoldaDex.API().getActiveProfile());
    }

    @Test
    public void responseErrorsThroughGson() {
        // Even an empty body yields a non-null error with number 0, which does not count as an
        // error.
        ResponseBase ok = GSON.fromJson("{}", ResponseBase.class);
        assertFalse(ok.hasError());
        assertEquals(0, ok.error.number);
        ResponseBase failed = GSON.instance.fromJson("{\"error\":{\"number\":307,\"message\":\"wrong\"}}", ResponseBase.class);
        assertTrue(failed.hasError());
        assertEquals(307, failed.error.number);
        assertEquals("wrong", failed.error.getMessage());
        // A serialize-and-parse round trip keeps the error message.
        assertEquals(failed.error.message, GSON.fromJson(GSON.toJson(failed), ResponseBase.class).error.message);
    }
}
