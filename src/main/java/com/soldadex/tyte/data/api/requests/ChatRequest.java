package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ChatFilter;
import com.soldadex.tyte.data.api.model.ChatResponse;

/**
 * Fetches messages of a conversation (fetchCnt given: older than fetchUntil or newer than
 * fetchSince) or posts a message to it (fetchCnt null).
 */
public class ChatRequest extends GsonRequest<ChatResponse> {

    public ChatRequest(int corid, @Nullable ChatFilter filter, @Nullable Integer fetchCnt, @Nullable Long fetchSince, @Nullable Long fetchUntil, @Nullable Boolean markRead,
                       @Nullable String chattext, @Nullable Boolean chatisprivate, @Nullable String chatrecipient, @Nullable String chatquote,
                       @Nullable String chatmedia, @Nullable String chatmediatype, @Nullable Integer chatlatitude, @Nullable Integer chatlongitude,
                       Response.Listener<ChatResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_chat), Method.POST, ChatResponse.class, listener, errorListener);
        putParam("action", fetchCnt != null ? "fetch" : "post");
        putParam("corid", corid);
        putParam("filter", filter);
        putParam("count", fetchCnt);
        putParam("since", fetchSince);
        putParam("until", fetchUntil);
        putParam("markread", markRead);
        // The post fields are named after what the only caller (the chat page) passes into them:
        // the partner's nickname, the conversation's crypt token, the message text, the photo and
        // video ids, and the id of a stored chat position.
        putParam("nickname", chattext);
        putParam("private", chatisprivate);
        putParam("crypt", chatrecipient);
        putParam("text", chatquote);
        putParam("pics", chatmedia);
        putParam("vids", chatmediatype);
        putParam("lat", chatlatitude);
        putParam("posid", chatlongitude);
    }
}
