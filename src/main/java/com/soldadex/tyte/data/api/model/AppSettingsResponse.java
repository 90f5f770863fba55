package com.soldadex.tyte.data.api.model;

/**
 * Api version and general server warnings. The last good answer is kept as the current settings.
 */
public class AppSettingsResponse extends ResponseBase {

    private static AppSettingsResponse currentAppSettings;

    public static AppSettingsResponse getCurrentAppSettings() {
        return currentAppSettings;
    }

    //! null clears the settings.
    public static void setCurrentAppSettings(AppSettingsResponse settings) {
        currentAppSettings = settings;
    }
}
