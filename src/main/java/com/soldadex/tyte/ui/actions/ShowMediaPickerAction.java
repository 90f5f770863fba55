package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

/**
 * Asks the host to let the user pick from his own uploads for the chat with userID: kind 1
 * photos, 2 videos. The result is a MediaPickedAction.
 */
public class ShowMediaPickerAction {
    public final int userID;
    public final int kind;

    public ShowMediaPickerAction(int userID, int kind) {
        this.userID = userID;
        this.kind = kind;
    }

    public static void post(int userID, int kind) {
        SoldaDex.BUS().post(new ShowMediaPickerAction(userID, kind));
    }
}
