// Stand-in for com.android.billingclient.api.PurchasesResponseListener of Google Play Billing (not served by any registry here): receives the purchases the user owns.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
