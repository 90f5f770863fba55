/*
 * Wraps a Volley error in an event that post() puts on the app bus, so a failed request can hand
 * its error to the host from anywhere.
 */
package com.soldadex.tyte.ui.actions;

import com.android.volley.VolleyError;
import com.soldadex.tyte.SoldaDex;

/**
 * Asks the host to show an error.
 */
public class ShowErrorMessageAction {
    public final VolleyError error;

    public ShowErrorMessageAction(VolleyError error) {
        this.error = error;
    }

    public static void post(VolleyError error) {
        SoldaDex.BUS().post(new ShowErrorMessageAction(error));
    }
}
