package com.soldadex.tyte.data.api.model;

import java.util.List;

/**
 * Everything shown on the profile page of a user.
 */
public class ProfileData extends ResponseBase {

    public Summary summary;

    //! How the viewer and the profile stand to each other.
    public Status status;

    public Details details;

    public Photo[] photos;

    public Video[] videos;

    public static class Summary {
        //! User id, 0 when there is no usable user.
        public int uid;
        public String nickname;
        //! Image url template of the profile photo.
        public String imgsrc;
        public boolean explicit;
        public boolean released;
        public int age;
        public OnlineStatus onlineStatus;
        public boolean premium;
        public boolean showPremiumLogo;
        public boolean guestbookEnabled;
        //! Introduction texts, null when not written.
        public String welcome;
        public String looks;
        public String interest;
        public String search;
        public String sex;
        //! The stored positions; the second one, if any, is shown.
        public Position[] positions;

        public int getUserID() {
            return uid;
        }

        public boolean hasPremium() {
            return premium;
        }

        public boolean isGuestbookEnabled() {
            return guestbookEnabled;
        }
    }

    //! A place; the *MT flags mark a value translated by machine.
    public static class Position {
        public String countryname;
        public boolean countrynameMT;
        public String name;
        public boolean nameMT;
        public String regionname;
        public boolean regionnameMT;
    }

    public static class Status {
        //! The viewer's note on the profile.
        public String noteplain;
        //! The viewer marked the profile as favorite.
        public boolean isFavorite;
        //! The profile marked the viewer as favorite.
        public boolean isFavoriteOf;
        public boolean isIgnored;
        //! Viewer's request for the profile's media: -1 denied, 0 none, 1 requested, 2 allowed.
        public int mediaRequestState;
        //! The profile's request for the viewer's media: -2 .. 2, as mediaRequestState.
        public int mediaGrantState;
    }

    //! Profile details, null when not given; the *MT flags mark a value translated by machine.
    public static class Details {
        public String zodiac;
        public String relationship;
        public String languages;
        public boolean languagesMt;
        public String smoking;
        public boolean smokingMT;
        //! Height in cm and weight in kg, as text.
        public String height;
        public String weight;
        public String bodyType;
        public String bodyHair;
        public String facialHair;
        public String skinType;
        public String cocksize;
        public String orientation;
        public boolean orientationMT;
        public String role;
        public boolean roleMT;
        public String fucking;
        public boolean fuckingMT;
        public String saferSex;
        public boolean saferSexMT;
        public String onPrEP;
        public boolean onPrEPMT;
        public List<String> lookingFor;
        public List<String> prefTypes;
        public String visitors;
        public String lastLogin;
        public String memberSince;
    }
}
