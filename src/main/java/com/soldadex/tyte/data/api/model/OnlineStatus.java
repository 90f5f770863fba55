package com.soldadex.tyte.data.api.model;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;

/**
 * Online status of a user. Stored and sent by GSON under its name.
 */
public enum OnlineStatus {
    ONLINE(0xFF43A047, R.string.onlinestatus_online),
    AWAY(0xFFFDD835, R.string.onlinestatus_away),
    OFFLINE(0xFF9E9E9E, R.string.onlinestatus_offline);

    private final int color;
    private final int label;

    OnlineStatus(int color, int label) {
        this.color = color;
        this.label = label;
    }

    //! Colour of the nickname of a user with this status.
    public int getColor() {
        return color;
    }

    //! The status as plain text.
    public String getUnstyledString() {
        return SoldaDex.RES().getString(label);
    }
}
