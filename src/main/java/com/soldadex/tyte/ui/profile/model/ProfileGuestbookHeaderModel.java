package com.soldadex.tyte.ui.profile.model;

/**
 * Heading row above the guestbook entries.
 */
public class ProfileGuestbookHeaderModel {
    public final boolean guestbookEnabled;

    public ProfileGuestbookHeaderModel(boolean guestbookEnabled) {
        this.guestbookEnabled = guestbookEnabled;
    }
}
