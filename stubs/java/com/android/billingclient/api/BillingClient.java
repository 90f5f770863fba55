// Stand-in for com.android.billingclient.api.BillingClient of Google Play Billing (not served by any
// registry here). No store is reachable, so it answers as for a user who has paid for nothing: the
// connection sets up locally, SKU queries describe the SKUs asked for, purchase queries return only
// purchases made through this client, and a purchase flow ends as cancelled by the user without a
// purchase. Only a test's own call to setPendingPurchaseForTest lets the next flow end with that
// purchase. Listeners are called on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    private static Purchase pendingPurchaseForTest;

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<String> purchaseTypes = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only (the app never calls it): the next purchase flow ends successfully with this
     * purchase instead of being cancelled. Null withdraws it.
     */
    public static void setPendingPurchaseForTest(Purchase purchase) {
        pendingPurchaseForTest = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!ready) {
            responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            if (purchaseTypes.get(i).equals(skuType)) {
                owned.add(purchases.get(i));
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.getProductType(), responseListener);
    }

    /**
     * Marks the owned purchase with the given token as acknowledged. The listener may be null.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult answer = disconnected();
        if (ready) {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.setAcknowledged();
                    answer = result(BillingResponseCode.OK, "");
                }
            }
        }
        if (responseListener != null) {
            responseListener.onAcknowledgePurchaseResponse(answer);
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /**
     * Ends as cancelled by the user, unless a test has set a pending purchase; the outcome goes to
     * the PurchasesUpdatedListener and is returned.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        BillingResult answer;
        List<Purchase> updated = null;
        if (pendingPurchaseForTest != null) {
            Purchase purchase = pendingPurchaseForTest;
            pendingPurchaseForTest = null;
            purchases.add(purchase);
            purchaseTypes.add(params.getSkuDetails().getType());
            updated = new ArrayList<>();
            updated.add(purchase);
            answer = result(BillingResponseCode.OK, "");
        } else {
            answer = result(BillingResponseCode.USER_CANCELED, "The user cancelled the purchase of " + params.getSkuDetails().getSku() + ".");
        }
        if (listener != null) {
            listener.onPurchasesUpdated(answer, updated);
        }
        return answer;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected.");
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Pending purchases are always accepted here; kept for the callers' builder chain.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
