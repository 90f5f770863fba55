// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of Google Play Billing (not served by any registry here): receives the result of an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
