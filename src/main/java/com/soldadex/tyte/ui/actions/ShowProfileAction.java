package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ProfileListItem;

/**
 * Asks the host to show the profile of a user.
 */
public class ShowProfileAction {
    public final String nickname;

    public ShowProfileAction(String nickname) {
        this.nickname = nickname;
    }

    public static void post(ProfileListItem item) {
        post(item.nickname);
    }

    public static void post(String nickname) {
        SoldaDex.BUS().post(new ShowProfileAction(nickname));
    }
}
