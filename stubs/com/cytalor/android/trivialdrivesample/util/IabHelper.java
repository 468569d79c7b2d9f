/*
 * Billing stand-in for the store's in-app billing helper: the store's billing service is not
 * here, so setup succeeds, every purchase answers unpaid (response 1, user cancelled) and
 * inventories are empty. Only a test's own call to setNextPurchasePaid makes the next purchase
 * flow answer a paid Purchase of the asked product.
 */
package com.cytalor.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class IabHelper {
    private static boolean nextPurchasePaid;
    private boolean debugLogging;

    /**
     * Ignores both arguments, whereas the sample's helper keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next launchPurchaseFlow answers a paid purchase. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Answers at once, whereas the sample's helper answers after binding to the billing
        // service.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        if (debugLogging) {
            Log.d("IabHelper", "launchPurchaseFlow " + sku);
        }
        if (!nextPurchasePaid) {
            // Answers inside the call, whereas the sample's purchase flow answers later through
            // handleActivityResult.
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
            return;
        }
        nextPurchasePaid = false;
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + System.nanoTime())
                    .put("packageName", activity.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", extraData).put("purchaseToken", "token." + System.nanoTime());
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(json.toString(), ""));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(6, e.getMessage()), null);
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Answers on this thread, whereas the sample's helper queries on a background thread.
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        return new Inventory();
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
    }

    public void dispose() throws IabAsyncInProgressException {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
