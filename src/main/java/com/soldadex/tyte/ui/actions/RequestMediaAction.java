package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ProfileData;

/**
 * Asks for access to the media of a profile.
 */
public class RequestMediaAction {
    public final ProfileData profileData;

    public RequestMediaAction(ProfileData profileData) {
        this.profileData = profileData;
    }

    public static void post(ProfileData profileData) {
        SoldaDex.BUS().post(new RequestMediaAction(profileData));
    }
}
