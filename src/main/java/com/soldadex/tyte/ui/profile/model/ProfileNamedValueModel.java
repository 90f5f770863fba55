package com.soldadex.tyte.ui.profile.model;

/**
 * "caption: value" row. machineTranslated marks a value the server translated.
 */
public class ProfileNamedValueModel {
    public final String caption;
    public final String value;
    public final boolean machineTranslated;

    public ProfileNamedValueModel(String caption, String value, boolean machineTranslated) {
        this.caption = caption;
        this.value = value;
        this.machineTranslated = machineTranslated;
    }
}
