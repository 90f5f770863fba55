package com.soldadex.tyte.ui.shoutbox;

import com.soldadex.tyte.data.api.model.ShoutboxData;

/**
 * Row model of a shout, rendered by ShoutBoxPostView.
 */
public class ShoutBoxPostModel {
    public final ShoutboxData.Shout entry;

    public ShoutBoxPostModel(ShoutboxData.Shout entry) {
        this.entry = entry;
    }
}
