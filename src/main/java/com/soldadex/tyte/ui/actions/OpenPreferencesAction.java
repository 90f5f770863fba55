package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

/**
 * Asks the host to open a preferences screen built from an XML resource.
 */
public class OpenPreferencesAction {
    public final int xmlResId;
    public final int titleResId;
    public final boolean profilePrefs;

    public OpenPreferencesAction(int xmlResId, int titleResId, boolean profilePrefs) {
        this.xmlResId = xmlResId;
        this.titleResId = titleResId;
        this.profilePrefs = profilePrefs;
    }

    public static void post(int xmlResId, int titleResId, boolean profilePrefs) {
        SoldaDex.BUS().post(new OpenPreferencesAction(xmlResId, titleResId, profilePrefs));
    }
}
