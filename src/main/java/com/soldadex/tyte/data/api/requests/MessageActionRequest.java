package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.MessageAction;
import com.soldadex.tyte.data.api.model.MessageActionResponse;

/**
 * Performs an action (delete, save, read, ...) on a message.
 */
public class MessageActionRequest extends GsonRequest<MessageActionResponse> {

    public MessageActionRequest(@Nullable MessageAction action, long messageId, int duration, Response.Listener<MessageActionResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, MessageActionResponse.class, listener, errorListener);
        putParam("action", "msg-action");
        putParam("do", action);
        putParam("id", messageId);
        // The only caller passes the other user's id here.
        putParam("uid", duration);
    }
}
