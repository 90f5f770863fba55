package com.soldadex.tyte.data.api.model;

/**
 * The server's settings for the app: the current terms of service version and whether the user
 * agreed to it. The last good answer is kept as the current settings.
 */
public class AppSettingsResponse extends ResponseBase {

    //! The version that agreeTerms and disagreeTerms take.
    public String termsVersion;

    //! The logged-in user agreed to termsVersion; false without a login.
    public boolean termsAgreed;

    private static AppSettingsResponse currentAppSettings;

    public static AppSettingsResponse getCurrentAppSettings() {
        return currentAppSettings;
    }

    //! null clears the settings.
    public static void setCurrentAppSettings(AppSettingsResponse settings) {
        currentAppSettings = settings;
    }
}
