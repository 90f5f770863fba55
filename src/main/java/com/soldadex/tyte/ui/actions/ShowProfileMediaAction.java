package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

/**
 * Asks the host to show the user's own media.
 */
public class ShowProfileMediaAction {
    public final boolean startWithUpload;

    public ShowProfileMediaAction(boolean startWithUpload) {
        this.startWithUpload = startWithUpload;
    }

    public static void post(boolean startWithUpload) {
        SoldaDex.BUS().post(new ShowProfileMediaAction(startWithUpload));
    }
}
