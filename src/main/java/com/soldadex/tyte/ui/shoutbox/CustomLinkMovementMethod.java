package com.soldadex.tyte.ui.shoutbox;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the links in a shout's HTML text tappable. Unlike LinkMovementMethod, a link that no app
 * can open is logged instead of crashing the list.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static final String LOGTAG = CustomLinkMovementMethod.class.getSimpleName();

    private static CustomLinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new CustomLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            Log.w(LOGTAG, "No app opens this link: " + e.getMessage());
            return true;
        }
    }
}
