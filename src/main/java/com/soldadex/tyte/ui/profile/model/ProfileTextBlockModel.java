package com.soldadex.tyte.ui.profile.model;

/**
 * Plain text row.
 */
public class ProfileTextBlockModel {
    public final String text;

    public ProfileTextBlockModel(String text) {
        this.text = text;
    }
}
