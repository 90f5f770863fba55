/*
 * Bundles a ChatFilter with the other user's ID and nickname into one event. The static post()
 * builds it and sends it on the app bus, and a subscriber reads the three fields to open that
 * chat.
 */
package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ChatFilter;

/**
 * Asks the host to show the chat with a user.
 */
public class ShowChatAction {
    public final ChatFilter filter;
    public final int userID;
    public final String nickname;

    public ShowChatAction(ChatFilter filter, int userID, String nickname) {
        this.filter = filter;
        this.userID = userID;
        this.nickname = nickname;
    }

    public static void post(ChatFilter filter, int userID, String nickname) {
        SoldaDex.BUS().post(new ShowChatAction(filter, userID, nickname));
    }
}
