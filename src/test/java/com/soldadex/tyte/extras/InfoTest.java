/*
 * Calls TyteApi against the test server without opening any screen, and answer turns each call
 * into its result. The order matters. Anna's status is set while she is logged in, anna then sends
 * bert a smiley, and bert logs in again so that the info bar, the notification list and the popup
 * are all read as him. The info bar is read with one type excluded, reset for one type, and read
 * again with none excluded, so the counts and nulls show which types each request carried.
 */
package com.soldadex.tyte.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.ProfilePrefs;
import com.soldadex.tyte.data.api.model.InfoBarEvent;
import com.soldadex.tyte.data.api.model.NotificationData;
import com.soldadex.tyte.data.api.model.OnlineStatus;
import com.soldadex.tyte.data.api.model.ProfileActionResponse;
import com.soldadex.tyte.data.api.model.ProfileAction;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.model.UserStatusResponse;
import com.soldadex.tyte.data.api.requests.InfoBarRequest;

import org.junit.Test;

import java.util.EnumSet;

/** Through TyteApi: online status, info bar, notifications, popups and texts. */
public class InfoTest extends ExtrasTestBase {

    @Test
    public void statusInfoBarNotificationsAndPopup() {
        UserData bert = logIn("inf_bert");
        UserData anna = logIn("inf_anna");

        // Anna goes away and the server tells so; bert left when anna logged in on this app.
        SoldaDex.API().setStatus(OnlineStatus.AWAY);
        // setStatus answers later, so the test waits until the status stored in the profile prefs
        // has changed before reading it back.
        await(() -> ProfilePrefs.get().getOnlineStatus() == OnlineStatus.AWAY);
        assertEquals(OnlineStatus.AWAY, SoldaDex.API().getStatus());
        UserStatusResponse status = answer((ok, err) -> SoldaDex.API().getUserStatus(anna.userID, ok, err));
        assertEquals(OnlineStatus.AWAY, status.onlineStatus);
        status = answer((ok, err) -> SoldaDex.API().getUserStatus(bert.userID, ok, err));
        assertEquals(OnlineStatus.OFFLINE, status.onlineStatus);

        // This is sent while anna is logged in, so the smiley goes from anna to bert.
        ProfileActionResponse smiley = answer((ok, err) -> SoldaDex.API().profileAction(ProfileAction.SMILEY_SET, bert.userID, ok, err));
        assertFalse(smiley.hasError());
        UserData again = answer((ok, err) -> SoldaDex.API().login("inf_bert", "secret1", null, ok, err));
        assertTrue(again.success);

        // The smiley counts, excluded types stay out, a reset clears.
        InfoBarEvent bar = answer((ok, err) -> SoldaDex.API().getInfoBar(EnumSet.of(InfoBarRequest.Type.Hots), ok, err));
        assertEquals(Integer.valueOf(1), bar.smileys);
        // Hots was the excluded type, so its field stays null while smileys counts one.
        assertNull(bar.hots);
        InfoBarEvent reset = answer((ok, err) -> SoldaDex.API().resetInfoBar(EnumSet.of(InfoBarRequest.Type.Smileys), ok, err));
        assertFalse(reset.hasError());
        // With no type excluded, both counts come back, and the reset smileys count is 0.
        bar = answer((ok, err) -> SoldaDex.API().getInfoBar(EnumSet.noneOf(InfoBarRequest.Type.class), ok, err));
        assertEquals(Integer.valueOf(0), bar.smileys);
        assertEquals(Integer.valueOf(0), bar.hots);

        // The notification list.
        NotificationData notes = answer((ok, err) -> SoldaDex.API().fetchNotifications(0, ok, err));
        assertEquals(1, notes.count);
        NotificationData.Notification note = notes.notifications.get(0);
        assertEquals("inf_anna sent you a smiley", note.message);
        // uid names the sender of the notification, here anna.
        assertEquals(anna.userID, note.uid);

        // A popup addressed to the user, and the terms as a plain text.
        String popup = answer((ok, err) -> SoldaDex.API().fetchPopupHtml("welcome", ok, err));
        // The popup is built for bert, the user who logged in last.
        assertTrue(popup, popup.contains("Welcome, inf_bert!"));
        String terms = answer((ok, err) -> SoldaDex.API().fetchURLString(SoldaDex.API().constructAbsoluteUrl("/api/tos"), ok, err));
        // constructAbsoluteUrl prefixes the path with the current API server before the plain text
        // is fetched.
        assertTrue(terms.contains("Terms of service"));
    }
}
