package com.soldadex.tyte.ui.shoutbox;

import android.content.Context;

import com.soldadex.tyte.data.api.model.ShoutboxData;
import com.soldadex.tyte.ui.ExtendedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the shoutbox. Each shout becomes a post row, followed by one row per reply and
 * the comment button row.
 */
public class ShoutboxAdapter extends ExtendedAdapter<ShoutboxAdapter> {

    public ShoutboxAdapter(Context context) {
        super(context);
        // minSize stays 0: the shout views cannot render a padding row's null item.
        addMapping(ShoutBoxPostModel.class, ShoutBoxPostView.class, ShoutBoxPostView.LAYOUT);
        addMapping(ShoutBoxReplyModel.class, ShoutBoxReplyView.class, ShoutBoxReplyView.LAYOUT);
        addMapping(ShoutBoxButtonModel.class, ShoutBoxButtonView.class, ShoutBoxButtonView.LAYOUT);
    }

    /**
     * Replaces the rows with those of data. Must be called on the main thread.
     */
    public void setShoutboxData(ShoutboxData data) {
        List<Object> rows = new ArrayList<>();
        if (data != null && data.shouts != null) {
            for (ShoutboxData.Shout shout : data.shouts) {
                rows.add(new ShoutBoxPostModel(shout));
                if (shout.replies != null) {
                    for (ShoutboxData.Shout reply : shout.replies) {
                        rows.add(new ShoutBoxReplyModel(reply));
                    }
                }
                rows.add(new ShoutBoxButtonModel(shout.cid, shout.ucid));
            }
        }
        setData(rows);
    }
}
