/*
 * POSTs an articles query to the premium path and maps the answer onto PaymentArticles.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.PaymentArticles;

/**
 * Fetches the articles (subscriptions) offered for purchase.
 */
public class PremiumArticlesRequest extends GsonRequest<PaymentArticles> {

    public PremiumArticlesRequest(boolean forceLoading, Response.Listener<PaymentArticles> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_premium), Method.POST, PaymentArticles.class, listener, errorListener);
        putParam("action", "articles");
        putParam("force", forceLoading);
        // A forced load also turns off Volley's cache for this request, so it neither uses nor
        // stores a cached answer; otherwise Volley may serve a cached one.
        setShouldCache(!forceLoading);
    }
}
