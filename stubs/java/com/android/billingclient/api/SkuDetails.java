// Stand-in for com.android.billingclient.api.SkuDetails of Google Play Billing (not served by any registry here): a product the store offers, known here only by its SKU and type.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
