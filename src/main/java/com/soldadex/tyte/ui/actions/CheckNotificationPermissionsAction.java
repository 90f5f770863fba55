package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

/**
 * Asks the host to check that notifications are allowed, and to ask for them if not.
 */
public class CheckNotificationPermissionsAction {
    public final boolean askIfDisabled;

    public CheckNotificationPermissionsAction(boolean askIfDisabled) {
        this.askIfDisabled = askIfDisabled;
    }

    public static void post(boolean askIfDisabled) {
        SoldaDex.BUS().post(new CheckNotificationPermissionsAction(askIfDisabled));
    }
}
