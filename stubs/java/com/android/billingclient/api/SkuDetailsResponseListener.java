// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener of Google Play Billing (not served by any registry here): receives the details of the queried SKUs.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
