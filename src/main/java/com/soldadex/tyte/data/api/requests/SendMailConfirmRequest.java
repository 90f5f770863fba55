/*
 * POSTs the send-mail-confirm action to the registration API path with no other fields, and the
 * answer is a plain ResponseBase carrying the common response fields.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ResponseBase;

/**
 * Asks the server to (re)send the e-mail confirmation mail.
 */
public class SendMailConfirmRequest extends GsonRequest<ResponseBase> {

    public SendMailConfirmRequest(Response.Listener<ResponseBase> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_reg_api), Method.POST, ResponseBase.class, listener, errorListener);
        putParam("action", "send-mail-confirm");
    }
}
