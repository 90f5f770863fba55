package com.soldadex.tyte.data.api.model;

/**
 * The logged in user, as answered by login, profile switch and user data requests. AppPrefs keeps
 * it as JSON.
 */
public class UserData extends ResponseBase {

    public boolean success;

    public int userID;

    //! Nickname of the active profile.
    public String nickname;

    public String lang;

    public String emailAddress;

    public boolean isAdmin;

    public boolean premium;

    public Profiles profiles;

    public OnlineStatus onlineStatus;

    public HeightUnit heightUnit;

    public WeightUnit weightUnit;

    //! The profiles of the account.
    public static class Profiles {
        public Profile firstProfile;
        public Profile secondProfile;
    }

    public boolean userHasPremium() {
        return premium;
    }

    public boolean hasPremium() {
        return userHasPremium();
    }
}
