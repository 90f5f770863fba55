/*
 * Tests the shoutbox through its screen and through TyteApi. BusCatch and onBus turn calls that
 * answer only on the bus into a returned value. row picks a list row by view type and text, and
 * rows from the base class lays out the list so that its children exist. The first test has bert
 * post two shouts and then views them as anna: it checks link spans, a reply typed under a shout
 * and kept across row recycling, and a profile opened from a nickname. The second test checks the
 * action codes of add and delete answers, that only the author can delete a shout, and that a
 * reply to an unknown shout is refused.
 */
package com.soldadex.tyte.extras;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ShoutboxData;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.ui.fragments.ProfileFragment;
import com.soldadex.tyte.ui.fragments.ShoutboxFragment;
import com.soldadex.tyte.ui.shoutbox.ShoutBoxButtonView;
import com.soldadex.tyte.ui.shoutbox.ShoutBoxPostView;
import com.soldadex.tyte.ui.shoutbox.ShoutBoxReplyView;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.List;

/** The shoutbox screen from the menu, replies, posting and deleting, profiles from shouts. */
public class ShoutboxTest extends ExtrasTestBase {

    /** Catches what TyteApi posts on the bus. */
    public static class BusCatch {
        /**
         * Holds the last ShoutboxData or VolleyError posted; it stays null until an answer
         * arrives.
         */
        Object got;

        @Subscribe
        public void on(ShoutboxData data) {
            got = data;
        }

        @Subscribe
        public void on(VolleyError error) {
            got = error;
        }
    }

    /**
     * Registers a fresh catcher, runs the call, and returns the first answer caught.
     */
    private static Object onBus(Runnable call) {
        BusCatch c = new BusCatch();
        SoldaDex.BUS().register(c);
        try {
            call.run();
            await(() -> c.got != null);
            return c.got;
        } finally {
            // The finally unregisters the catcher even when the wait fails, so no catcher left
            // from an earlier call receives later answers.
            SoldaDex.BUS().unregister(c);
        }
    }

    private static <T extends View> T row(List<View> rows, Class<T> type, String containing) {
        for (View v : rows) {
            // A null text matches any row of the type; otherwise the row's R.id.text must contain
            // the text, and the first match in list order wins.
            if (type.isInstance(v) && (containing == null || ((TextView) v.findViewById(R.id.text)).getText().toString().contains(containing))) {
                return type.cast(v);
            }
        }
        return null;
    }

    @Test
    public void readReplyAndOpenProfileFromShoutboxScreen() {
        logIn("sb_bert");
        ShoutboxData added = answer((ok, err) -> SoldaDex.API().shoutboxAdd("Hello from bert <b>at</b> https://example.org/b?x=1&y=2", null, null, ok, err));
        assertEquals(0, added.error.number);
        // Two shouts give two comment rows, so one row view can be rebound to the other below.
        assertEquals(0, ShoutboxTest.<ShoutboxData>answer((ok, err) -> SoldaDex.API().shoutboxAdd("Second from bert", null, null, ok, err)).error.number);

        logIn("sb_anna");
        launchMain();
        menu(R.id.action_shoutbox);
        ShoutboxFragment screen = current();
        await(() -> row(rows(screen.getView().findViewById(android.R.id.list)), ShoutBoxPostView.class, "Hello from bert") != null);

        // The address is a link; other markup shows as typed.
        TextView text = row(rows(screen.getView().findViewById(android.R.id.list)), ShoutBoxPostView.class, "Hello from bert").findViewById(R.id.text);
        // The typed tags show as text and are not applied as markup.
        assertTrue(text.getText().toString(), text.getText().toString().contains("<b>at</b>"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        // The link keeps the whole address, query and ampersand included.
        assertEquals("https://example.org/b?x=1&y=2", links[0].getURL());

        // Reply through the comment row under bert's shout.
        List<View> rows = rows(screen.getView().findViewById(android.R.id.list));
        int post = rows.indexOf(row(rows, ShoutBoxPostView.class, "Hello from bert"));
        // A shout's comment row sits directly under it.
        ShoutBoxButtonView button = (ShoutBoxButtonView) rows.get(post + 1);
        button.findViewById(R.id.comment).performClick();
        ((EditText) button.findViewById(R.id.text)).setText("Nice one");
        // the row recycled for the other shout's comment row shows that row's empty text, then this one's again
        ListView list = screen.getView().findViewById(android.R.id.list);
        int mine = list.getPositionForView(button);
        // Rebinding the same view to the second shout's comment row shows that row's empty draft,
        // and binding it back shows "Nice one", so a draft belongs to its shout and not to the
        // view.
        list.getAdapter().getView(list.getPositionForView(row(rows, ShoutBoxPostView.class, "Second from bert")) + 1, button, list);
        assertEquals("", ((EditText) button.findViewById(R.id.text)).getText().toString());
        list.getAdapter().getView(mine, button, list);
        assertEquals("Nice one", ((EditText) button.findViewById(R.id.text)).getText().toString());
        // ButterKnife takes one click a frame.
        shadowOf(getMainLooper()).idle();
        button.findViewById(R.id.send).performClick();
        await(() -> row(rows(screen.getView().findViewById(android.R.id.list)), ShoutBoxReplyView.class, "Nice one") != null);
        // Once the reply is listed, the input is emptied.
        assertEquals("", ((EditText) button.findViewById(R.id.text)).getText().toString());

        // Lifting the finger on the nickname opens bert's profile.
        View nick = row(rows(screen.getView().findViewById(android.R.id.list)), ShoutBoxPostView.class, "Hello from bert").findViewById(R.id.nickname);
        assertEquals("sb_bert", ((TextView) nick).getText().toString());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point; the profile opens on the up.
        nick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        nick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(current() instanceof ProfileFragment);
    }

    @Test
    public void postDeleteOwnOnlyAndReplyToMissingShoutRefused() {
        logIn("sb_carl");
        // Both callbacks are null, so the answer is caught from the bus.
        ShoutboxData posted = (ShoutboxData) onBus(() -> SoldaDex.API().shoutboxAdd("Carl was here", null, null, null, null));
        // An add answer carries action 2 and a delete answer carries action 3, whether or not it
        // succeeded.
        assertEquals(2, posted.action);
        int cid = posted.shouts[0].cid;
        assertEquals("sb_carl", posted.shouts[0].nickname);

        // A reply to a shout that does not exist is refused.
        ShoutboxData missing = answer((ok, err) -> SoldaDex.API().shoutboxAdd("Hello?", 987654, 0, ok, err));
        assertNotEquals(0, missing.error.number);

        // Another user cannot delete carl's shout; carl can.
        logIn("sb_dora");
        ShoutboxData refused = (ShoutboxData) onBus(() -> SoldaDex.API().shoutboxDelete(cid));
        assertEquals(3, refused.action);
        assertNotEquals(0, refused.error.number);
        // Logging in as carl again makes the next delete request his own.
        UserData carl = answer((ok, err) -> SoldaDex.API().login("sb_carl", "secret1", null, ok, err));
        assertTrue(carl.success);
        ShoutboxData deleted = (ShoutboxData) onBus(() -> SoldaDex.API().shoutboxDelete(cid));
        assertEquals(0, deleted.error.number);
        ShoutboxData all = (ShoutboxData) onBus(() -> SoldaDex.API().shoutboxFetch(true));
        // The full fetch no longer holds the deleted id.
        for (ShoutboxData.Shout s : all.shouts) assertNotEquals(cid, s.cid);
    }
}
