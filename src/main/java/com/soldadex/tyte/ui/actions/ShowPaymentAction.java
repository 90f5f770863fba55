package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

/**
 * Asks the host to show the premium purchase; every field may be null.
 */
public class ShowPaymentAction {
    public final String feature;
    public final String title;
    public final String message;

    public ShowPaymentAction(String feature, String title, String message) {
        this.feature = feature;
        this.title = title;
        this.message = message;
    }

    public static void post(String feature, String title, String message) {
        SoldaDex.BUS().post(new ShowPaymentAction(feature, title, message));
    }
}
