package com.soldadex.tyte.ui.profile.model;

/**
 * Invisible anchor row of the profile list. Tabs and media lists find their place by its id.
 */
public class ProfileMarkerModel {
    public final int markerId;

    public ProfileMarkerModel(int markerId) {
        this.markerId = markerId;
    }
}
