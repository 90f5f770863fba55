package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ResponseBase;

/**
 * Reports messages as spam.
 */
public class MessageSpamRequest extends GsonRequest<ResponseBase> {

    public MessageSpamRequest(@Nullable Long reportedMessageSpamID, String reportMessage, Response.Listener<ResponseBase> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, ResponseBase.class, listener, errorListener);
        putParam("action", "report-msg");
        putParam("id", reportedMessageSpamID);
        // The only caller passes the comma-separated ids of the reported messages here.
        putParam("ids", reportMessage);
    }
}
