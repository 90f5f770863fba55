package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.GuestbookData;

/**
 * Fetches entries of a profile's guest book.
 */
public class GuestbookRequest extends GsonRequest<GuestbookData> {

    public GuestbookRequest(String nickname, int offset, int limit, Response.Listener<GuestbookData> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_guestbook), Method.POST, GuestbookData.class, listener, errorListener);
        putParam("action", "gb-get-entries");
        putParam("nickname", nickname);
        // The only caller passes a page index here.
        putParam("page", offset);
        putParam("limit", limit);
    }
}
