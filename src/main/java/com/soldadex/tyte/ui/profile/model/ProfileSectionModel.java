package com.soldadex.tyte.ui.profile.model;

/**
 * Section heading row.
 */
public class ProfileSectionModel {
    public final String title;

    public ProfileSectionModel(String title) {
        this.title = title;
    }
}
