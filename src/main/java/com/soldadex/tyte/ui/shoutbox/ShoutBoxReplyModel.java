package com.soldadex.tyte.ui.shoutbox;

import com.soldadex.tyte.data.api.model.ShoutboxData;

/**
 * Row model of a reply to a shout, rendered by ShoutBoxReplyView.
 */
public class ShoutBoxReplyModel {
    public final ShoutboxData.Shout entry;

    public ShoutBoxReplyModel(ShoutboxData.Shout entry) {
        this.entry = entry;
    }
}
