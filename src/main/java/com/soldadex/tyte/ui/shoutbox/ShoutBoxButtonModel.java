package com.soldadex.tyte.ui.shoutbox;

/**
 * Row model of the comment button under a shout, rendered by ShoutBoxButtonView. The view writes
 * the typed text and the open state back here, so a recycled row shows them again.
 */
public class ShoutBoxButtonModel {
    /** Id of the shout the comment answers, sent as shoutboxAdd's id. */
    public final Integer cid;
    /** Sent as shoutboxAdd's last value. */
    public final Integer ucid;

    public CharSequence text;
    public boolean opened = false;

    public ShoutBoxButtonModel(Integer cid, Integer ucid) {
        this.cid = cid;
        this.ucid = ucid;
    }
}
