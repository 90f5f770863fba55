/*
 * Wraps a Play Billing client for subscriptions. initialize builds the client with this object as
 * its purchase listener and starts the connection. When setup succeeds, the service is marked
 * running, pending purchases are queried and the caller's callback runs. launchBillingFlow records
 * the article being bought, looks up its product details and opens the purchase screen. The
 * outcome returns through onPurchasesUpdated, which posts the first purchase with that article to
 * the backend and acknowledges it only when the backend reports no error.
 */
package com.soldadex.tyte.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.PaymentArticle;

import java.util.ArrayList;
import java.util.List;

import java8.util.function.Consumer;

public class GooglePlayBilling implements BillingClientStateListener, PurchasesUpdatedListener {

    private static String TAG = GooglePlayBilling.class.getSimpleName();

    private Context context;

    /**
     * Set only after a successful setup and cleared on disconnect; it gates getSkuDetails and
     * queryPurchasesAsync.
     */
    private boolean serviceRunning = false;
    private BillingClient billingClient;
    private Consumer<GooglePlayBilling> initializedCallback;

    /**
     * The article from the most recent launchBillingFlow, sent to the backend along with the
     * purchase; a later launch replaces it.
     */
    PaymentArticle               whatAreWeBuying;

    public GooglePlayBilling(Context context) {
        this.context = context;
    }

    public boolean isReady() { return billingClient == null ? false : billingClient.isReady(); }

    public void initialize(Consumer<GooglePlayBilling> callback) {

        initializedCallback = callback;

        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(this);

    }

    public void dispose() {
        billingClient.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        int responseCode = result.getResponseCode();
        // When setup fails, the callback is never called and serviceRunning stays false.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "onBillingSetupFinished error " + responseCode + " " + result.getDebugMessage());
            return;
        }

        serviceRunning = true;
        checkForPendingTransactions();
        if (initializedCallback != null) {
            initializedCallback.accept(this);
        }
    }

    private void checkForPendingTransactions() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    if (!purchase.isAcknowledged()) {
                        purchase.getPurchaseState();
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

        // Only the first purchase in the update is posted; a result code other than OK skips the
        // update entirely.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases.size() > 0) {

            // sync purchase with backend, acknowledge only once it was accepted

            Purchase purchase = purchases.get(0);
            SoldaDex.API().postPurchase(whatAreWeBuying, purchase, resp -> {
                if (!resp.hasError()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // The acknowledgement is sent with a null listener, so its outcome is not
                    // checked here.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, null);
                }
            });

        }
    }

    public void getSkuDetails(List<String> newSkuList, SkuDetailsResponseListener listener) {
        // Before setup succeeds, or after a disconnect, the request is dropped and the listener is
        // never called.
        if (!serviceRunning) return;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(newSkuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    public void queryPurchasesAsync(PurchasesResponseListener listener) {
        if (!serviceRunning) return;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(params, listener);
    }

    public void launchBillingFlow(PaymentArticle whatAreWeBuying, Activity activity) {

        this.whatAreWeBuying = whatAreWeBuying;

        List<String> skuList = new ArrayList<>();
        skuList.add(whatAreWeBuying.playstoreProductID);

        // Only the first details entry returned is used; if the service is not running,
        // getSkuDetails returns at once and no purchase screen appears.
        getSkuDetails(skuList, (result, details) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details.size() > 0) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build();
                billingClient.launchBillingFlow(activity, flowParams);

            }
        });

    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing here reconnects; in this code, serviceRunning becomes true again only when a
        // later setup succeeds after a new initialize call.
        serviceRunning = false;
    }

}
