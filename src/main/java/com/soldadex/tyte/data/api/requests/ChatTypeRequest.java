package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ResponseBase;

/**
 * Tells the chat partner that the user is typing.
 */
public class ChatTypeRequest extends GsonRequest<ResponseBase> {

    public ChatTypeRequest(int ichat, Response.Listener<ResponseBase> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_chat), Method.POST, ResponseBase.class, listener, errorListener);
        putParam("action", "typing");
        // The only caller passes the partner's user id.
        putParam("corid", ichat);
    }
}
