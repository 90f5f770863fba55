/*
 * POSTs a completed Play Billing purchase to the premium path. It sends the article's id and store
 * product id together with the Purchase's token, order id, original JSON receipt and signature,
 * and maps the answer onto PremiumPurchasedResponse.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.billingclient.api.Purchase;
import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.PaymentArticle;

/**
 * Reports a Play purchase of an article, so that the server can verify and grant it.
 */
public class PremiumPurchasedRequest extends GsonRequest<PremiumPurchasedResponse> {

    public PremiumPurchasedRequest(PaymentArticle article, Purchase purchase, Response.Listener<PremiumPurchasedResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_premium), Method.POST, PremiumPurchasedResponse.class, listener, errorListener);
        putParam("action", "purchased");
        // The int id is turned into text here, which is the same string putParam would produce
        // with String.valueOf.
        putParam("article", Integer.toString(article.id));
        putParam("product", article.playstoreProductID);
        putParam("token", purchase.getPurchaseToken());
        // If getOrderId returns null, putParam leaves the order field out of the form.
        putParam("order", purchase.getOrderId());
        putParam("receipt", purchase.getOriginalJson());
        putParam("signature", purchase.getSignature());
    }
}
