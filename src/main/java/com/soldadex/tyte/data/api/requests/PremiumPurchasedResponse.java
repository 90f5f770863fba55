package com.soldadex.tyte.data.api.requests;

import com.soldadex.tyte.data.api.model.ResponseBase;

/**
 * The server's answer to a reported purchase.
 */
public class PremiumPurchasedResponse extends ResponseBase {

    /** Whether the user had premium before this purchase; set by the client, not sent. */
    public boolean hadPremium;
}
