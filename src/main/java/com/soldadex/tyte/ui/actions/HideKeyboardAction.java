package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

/**
 * Asks the host to hide the soft keyboard.
 */
public class HideKeyboardAction {
    public HideKeyboardAction() {
    }

    public static void post() {
        SoldaDex.BUS().post(new HideKeyboardAction());
    }
}
