/*
 * POSTs to the shoutbox path with the action number as act plus whichever optional fields are
 * non-null, and maps the answer onto ShoutboxData.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ShoutboxData;

/**
 * Fetches (1), adds (2) or deletes (3) shouts.
 */
public class ShoutboxRequest extends GsonRequest<ShoutboxData> {

    public ShoutboxRequest(int action, @Nullable Boolean fetchAll, @Nullable String text, @Nullable Integer id, @Nullable Integer playedAt, Response.Listener<ShoutboxData> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_shoutbox), Method.POST, ShoutboxData.class, listener, errorListener);
        putParam("act", action);
        // fetchAll goes as 1 or 0 when given, while null Boolean and Integer arguments are left
        // out, so a fetch can omit text, id and ucid.
        putParam("all", fetchAll);
        putParam("text", text);
        putParam("id", id);
        // The only caller of add passes the answered shout's ucid here.
        putParam("ucid", playedAt);
    }
}
