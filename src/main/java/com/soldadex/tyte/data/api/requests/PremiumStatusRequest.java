/*
 * POSTs a status query to the premium path and maps the answer onto PremiumStatus.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.PremiumStatus;

/**
 * Fetches the user's premium state.
 */
public class PremiumStatusRequest extends GsonRequest<PremiumStatus> {

    public PremiumStatusRequest(boolean forceLoading, Response.Listener<PremiumStatus> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_premium), Method.POST, PremiumStatus.class, listener, errorListener);
        putParam("action", "status");
        putParam("force", forceLoading);
        // When force is 1, setShouldCache(false) keeps Volley from serving or storing a cached
        // answer for this request.
        setShouldCache(!forceLoading);
    }
}
