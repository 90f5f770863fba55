package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

/**
 * Asks the host to compose a feedback mail; subject and text may be null.
 */
public class SendFeedbackAction {
    public final String subject;
    public final String text;

    public SendFeedbackAction(String subject, String text) {
        this.subject = subject;
        this.text = text;
    }

    public static void post(String subject, String text) {
        SoldaDex.BUS().post(new SendFeedbackAction(subject, text));
    }
}
