package com.soldadex.tyte.ui.profile.model;

/**
 * One of the user's own texts under its caption.
 */
public class ProfileIntroTextBlockModel {
    public final String caption;
    public final String text;

    public ProfileIntroTextBlockModel(String caption, String text) {
        this.caption = caption;
        this.text = text;
    }
}
