/*
 * An immutable event on the app bus asking the host to show a profile's actions dialog; post
 * builds and sends it in one call, passing the profile and the explicitMediaCount along unchanged.
 */
package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ProfileData;

/**
 * Asks the host to show the actions dialog of a profile.
 */
public class ShowProfileActionDialogAction {
    public final ProfileData profileData;
    public final int explicitMediaCount;

    public ShowProfileActionDialogAction(ProfileData profileData, int explicitMediaCount) {
        this.profileData = profileData;
        this.explicitMediaCount = explicitMediaCount;
    }

    public static void post(ProfileData profileData, int explicitMediaCount) {
        SoldaDex.BUS().post(new ShowProfileActionDialogAction(profileData, explicitMediaCount));
    }
}
