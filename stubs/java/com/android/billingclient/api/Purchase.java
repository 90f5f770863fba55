// Stand-in for com.android.billingclient.api.Purchase of Google Play Billing (not served by any registry here): a purchase, read from the store's purchase JSON (orderId, productId(s), purchaseState, purchaseToken, acknowledged) and its signature.
package com.android.billingclient.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JsonObject json;
    private boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = JsonParser.parseString(jsonPurchaseInfo).getAsJsonObject();
        this.acknowledged = json.has("acknowledged") && json.get("acknowledged").getAsBoolean();
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.has("orderId") ? json.get("orderId").getAsString() : null;
    }

    public String getPurchaseToken() {
        return json.has("purchaseToken") ? json.get("purchaseToken").getAsString() : null;
    }

    /**
     * The store's purchaseState 4 is pending; everything else counts as purchased.
     */
    public int getPurchaseState() {
        return json.has("purchaseState") && json.get("purchaseState").getAsInt() == 4
                ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }
}
