package com.soldadex.tyte.data.api.model;

import android.text.TextUtils;

import java.util.Locale;

/**
 * A profile in a search result list.
 */
public class ProfileListItem {

    public int userID;

    public String nickname;

    //! Image url template of the profile photo.
    public String imgsrc;

    public boolean explicit;

    public boolean released;

    public String city;

    public int age;

    //! Short text of the profile, e.g. its headline.
    public String headline;

    public OnlineStatus onlineStatus;

    //! Only premium users see this profile in full.
    public boolean premiumonly;

    //! Distance in kilometers.
    public double distance;

    //! Set by TyteApi for searches around a position.
    public transient boolean secureShortDistance;

    public Extra extra;

    //! The profile blocked the viewer: a tap does nothing.
    public boolean blocked;

    //! The profile is barred: a tap shows blockingReasonDescription.
    public boolean barred;

    public String blockingReasonDescription;

    //! Counters shown on the cell.
    public static class Extra {
        public int dickyCount;
        public int smileyCount;
    }

    public String getNickname() {
        return nickname;
    }

    //! One line about the profile: age and headline, e.g. "34, Hello".
    public String getSummary() {
        StringBuilder summary = new StringBuilder();
        if (age > 0)
            summary.append(age);
        if (!TextUtils.isEmpty(headline)) {
            if (summary.length() > 0)
                summary.append(", ");
            summary.append(headline);
        }
        return summary.toString();
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isBarred() {
        return barred;
    }

    //! The same profile: nicknames are unique, compared ignoring case (as the server does).
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ProfileListItem && nickname != null
                && nickname.equalsIgnoreCase(((ProfileListItem) o).nickname);
    }

    @Override
    public int hashCode() {
        return nickname != null ? nickname.toLowerCase(Locale.ROOT).hashCode() : 0;
    }
}
