/*
 * Part of the billing stand-in (see IabHelper): a purchase built from the store's purchase JSON
 * and its signature, with the price fields the SDK fills in after the server's verification.
 */
package com.cytalor.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Purchase implements Serializable {
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;
    private String mPrice;
    private String mPrice_currency_code;
    private String mDesc;

    /**
     * Keeps only orderId, productId and developerPayload from the JSON, whereas the sample's
     * Purchase also reads the package name, time, state and token.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String price) {
        mPrice = price;
    }

    public void setmPrice_currency_code(String currencyCode) {
        mPrice_currency_code = currencyCode;
    }

    public void setmDesc(String desc) {
        mDesc = desc;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ", " + orderId + ", " + mPrice + " " + mPrice_currency_code + ", " + mDesc + ")";
    }
}
