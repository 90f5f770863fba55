/*
 * Wraps the tapped Medium in an event and posts it on the app bus from SoldaDex.BUS(), where
 * subscribers read the medium field.
 */
package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.Medium;

/**
 * A medium of a profile was tapped.
 */
public class MediaClickAction {
    public final Medium medium;

    public MediaClickAction(Medium medium) {
        this.medium = medium;
    }

    public static void post(Medium medium) {
        SoldaDex.BUS().post(new MediaClickAction(medium));
    }
}
