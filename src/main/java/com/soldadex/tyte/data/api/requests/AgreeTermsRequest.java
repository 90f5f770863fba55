/*
 * POSTs an agree-terms action with the terms version to the registration API URL. The answer is
 * parsed as a plain ResponseBase, so only its error tells whether it worked.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ResponseBase;

/**
 * Records that the user agreed to (or, with disagree, disagreed with) a version of the terms of
 * service.
 */
public class AgreeTermsRequest extends GsonRequest<ResponseBase> {

    /**
     * Shorthand for agreeing: it passes false for disagree.
     */
    public AgreeTermsRequest(String termsVersion, Response.Listener<ResponseBase> listener, Response.ErrorListener errorListener) {
        this(termsVersion, false, listener, errorListener);
    }

    public AgreeTermsRequest(String termsVersion, boolean disagree, Response.Listener<ResponseBase> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_reg_api), Method.POST, ResponseBase.class, listener, errorListener);
        putParam("action", "agree-terms");
        putParam("version", termsVersion);
        // The disagree parameter is added only when true, so an agreement sends just the action
        // and the version.
        if (disagree) {
            putParam("disagree", true);
        }
    }
}
