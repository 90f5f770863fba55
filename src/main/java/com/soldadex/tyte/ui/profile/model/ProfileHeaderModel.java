package com.soldadex.tyte.ui.profile.model;

import com.soldadex.tyte.data.api.model.ProfileData;

/**
 * Top row of the profile list.
 */
public class ProfileHeaderModel {
    public final ProfileData data;

    public ProfileHeaderModel(ProfileData data) {
        this.data = data;
    }
}
