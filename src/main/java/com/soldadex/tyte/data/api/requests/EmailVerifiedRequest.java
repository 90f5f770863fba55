/*
 * Builds a POST to the registration API path with action email-verified as its only form field,
 * and GsonRequest maps the JSON answer onto EmailVerifiedResponse.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.EmailVerifiedResponse;

/**
 * Asks the server for the verification state of the user's e-mail address.
 */
public class EmailVerifiedRequest extends GsonRequest<EmailVerifiedResponse> {

    public EmailVerifiedRequest(Response.Listener<EmailVerifiedResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_reg_api), Method.POST, EmailVerifiedResponse.class, listener, errorListener);
        // The parameter is put after super returns, when the inherited parameter map already
        // exists.
        putParam("action", "email-verified");
    }
}
