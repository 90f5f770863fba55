/*
 * post() carries the new state on the app bus: suspended is true when the session was suspended
 * and false when it was continued.
 */
package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

/**
 * The session was suspended or continued.
 */
public class SessionSuspendedDidChangeAction {
    public final boolean suspended;

    public SessionSuspendedDidChangeAction(boolean suspended) {
        this.suspended = suspended;
    }

    public static void post(boolean suspended) {
        SoldaDex.BUS().post(new SessionSuspendedDidChangeAction(suspended));
    }
}
