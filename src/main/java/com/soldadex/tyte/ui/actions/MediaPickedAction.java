package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

import java.util.List;

/**
 * Media the user picked from his own uploads for the chat with userID; media is null
 * when nothing was picked.
 */
public class MediaPickedAction {
    public final int userID;
    public final List<?> media;

    public MediaPickedAction(int userID, List<?> media) {
        this.userID = userID;
        this.media = media;
    }

    public static void post(int userID, List<?> media) {
        SoldaDex.BUS().post(new MediaPickedAction(userID, media));
    }
}
