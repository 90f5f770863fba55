// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of Google Play Billing (not served by any registry here): told about the outcome of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /**
     * @param purchases the new purchases; null unless the result is OK
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
