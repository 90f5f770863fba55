package com.soldadex.tyte.ui.profile.model;

import com.soldadex.tyte.data.api.model.ProfileData;

/**
 * Introduction row: where the user lives.
 */
public class ProfileIntroductionModel {
    public final ProfileData data;

    public ProfileIntroductionModel(ProfileData data) {
        this.data = data;
    }
}
