package com.soldadex.tyte.ui.profile.model;

/**
 * Empty spacer row, its height in dp.
 */
public class ProfilePaddingModel {
    public final int heightDp;

    public ProfilePaddingModel(int heightDp) {
        this.heightDp = heightDp;
    }
}
