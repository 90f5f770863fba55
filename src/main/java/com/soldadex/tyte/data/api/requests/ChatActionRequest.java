/*
 * POSTs a chat-action to the chat URL naming the action, the partner's user id and the entry id,
 * and decodes the reply as ChatActionResponse.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ChatAction;
import com.soldadex.tyte.data.api.model.ChatActionResponse;

/**
 * Performs an action (such as READ) on a chat entry.
 */
public class ChatActionRequest extends GsonRequest<ChatActionResponse> {

    public ChatActionRequest(@Nullable ChatAction action, int uid, long entryId, Response.Listener<ChatActionResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_chat), Method.POST, ChatActionResponse.class, listener, errorListener);
        putParam("action", "chat-action");
        // The enum goes in as the do parameter; the constructor does not check it for null.
        putParam("do", action);
        putParam("uid", uid);
        putParam("id", entryId);
    }
}
