/*
 * Wraps an IabHelper to buy and consume one product at a time. The constructor starts the helper's
 * setup asynchronously, and iap_is_ok turns true only when that setup succeeds. Until then pay
 * reports a failure result, queryPurchase shows a toast and both getSkuDetail overloads return
 * null. A purchase started by pay ends in mPurchaseFinishedListener, which consumes a successful
 * purchase of the stored productId and reports to the BillingListener; an "already owned" failure
 * instead runs an inventory query whose listener consumes the owned item. onDestory disposes the
 * helper and drops the reference.
 */
package com.cytalor.billing;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.cytalor.android.trivialdrivesample.util.IabException;
import com.cytalor.android.trivialdrivesample.util.IabHelper;
import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Inventory;
import com.cytalor.android.trivialdrivesample.util.Purchase;

import java.util.ArrayList;

public class BillingUtils {
    /**
     * Set only by the setup callback; each billing entry point checks it before it touches
     * mHelper.
     */
    public boolean iap_is_ok;
    /**
     * Request code handed to launchPurchaseFlow with every purchase (10001).
     */
    public static final int RC_REQUEST = 10001;
    private Context context;
    private IabHelper mHelper;
    /**
     * Product of the latest pay call; the purchase and inventory listeners match results against
     * it, so it has to be set before those callbacks run.
     */
    private String productId;
    private BillingListener billingListener;
    /**
     * True while a consume started from an inventory query is pending; the consume listener and
     * onDestory clear it.
     */
    private boolean isQueryInventoryAsync;
    /**
     * Replaced by the package name in initHelper and sent as the developer payload of each
     * purchase.
     */
    private String payload = "";
    /**
     * Reused list for the single-product getSkuDetail; it is cleared on each call, so it never
     * holds more than one id.
     */
    private ArrayList<String> skus = new ArrayList<String>();

    public BillingUtils(Context context) {
        this.iap_is_ok = false;
        this.isQueryInventoryAsync = false;
        this.context = context;
        this.initHelper();
        Log.i("AndroidTest", "init BillingUtils --- ");
    }

    public void initHelper() {
        this.payload = this.context.getPackageName();
        this.mHelper = new IabHelper(this.context, "");
        this.mHelper.enableDebugLogging(true);
        // Setup finishes asynchronously, so calls made right after construction still see
        // iap_is_ok as false.
        this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // The null check keeps billing off if onDestory cleared the helper before setup
                // reported back.
                if (result.isSuccess() && BillingUtils.this.mHelper != null) {
                    BillingUtils.this.iap_is_ok = true;
                }

            }
        });
    }

    public IabHelper IabHelper() {
        return this.mHelper;
    }

    public void pay(String productId, BillingListener billingListener) {
        // Stored before anything else because the asynchronous listeners read productId and
        // billingListener later.
        this.productId = productId;
        this.billingListener = billingListener;
        if (this.iap_is_ok) {
            try {
                // The context has to be an Activity here, or the cast throws ClassCastException.
                this.mHelper.launchPurchaseFlow((Activity)this.context, productId, RC_REQUEST, this.mPurchaseFinishedListener, this.payload);
            } catch (IabHelper.IabAsyncInProgressException iaipe) {
                // The listener is not called on this path, so the caller gets no result for this
                // attempt.
                Log.e("AndroidTest", "IabAsyncInProgressException happen in pay :" + iaipe.toString());
                iaipe.printStackTrace();
            }
        } else {
            Log.d("AndroidTest", "pay in 11111 --- ");
            // Billing isn't ready: the caller gets a null purchase and a result with response code
            // 3 right away.
            billingListener.billingResult(null, new IabResult(3, ""));
        }

    }

    /**
     * Starts an asynchronous inventory query; mQueryInventoryFinishedListener then consumes any
     * owned purchase of the productId from the last pay call.
     */
    public void queryPurchase() {
        if (this.iap_is_ok) {
            try {
                this.mHelper.queryInventoryAsync(this.mQueryInventoryFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException iaipe) {
                Log.e("AndroidTest", "IabAsyncInProgressException happen in queryPurchase :" + iaipe.toString());
                iaipe.printStackTrace();
            }
        } else {
            Toast.makeText(this.context, this.getGooglePlayUnavailable(this.context), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Blocks until a synchronous query with details returns, then returns the inventory on both
     * branches; the check only chooses what is logged. Returns null if billing isn't ready or the
     * query throws.
     */
    public Inventory getSkuDetail(String productId) {
        this.skus.clear();
        this.skus.add(productId);
        if (this.iap_is_ok) {
            try {
                Inventory inventory = this.mHelper.queryInventory(true, this.skus, null);
                if (inventory != null && inventory.getSkuDetails(productId) != null) {
                    Log.i("SkuDetail", "------" + inventory.getSkuDetails(productId).toString());
                    return inventory;
                }

                Log.i("SkuDetail", "------" + inventory);
                return inventory;
            } catch (IabException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Queries the caller's list rather than the shared skus buffer; the logging looks up the
     * stored productId, not the list.
     */
    public Inventory getSkuDetail(ArrayList<String> skus) {
        if (this.iap_is_ok) {
            try {
                Inventory inventory = this.mHelper.queryInventory(true, skus, null);
                if (inventory != null && inventory.getSkuDetails(this.productId) != null) {
                    Log.i("SkuDetail", "------" + inventory.getSkuDetails(this.productId).toString());
                    return inventory;
                }

                Log.i("SkuDetail", "------" + inventory);
                return inventory;
            } catch (IabException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i("AndroidTest", "------Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                Log.d("AndroidTest", "purchase false -----");
                // Response 7: the item is already owned, so look it up and consume it
                if (result.getResponse() == 7) {
                    try {
                        // On this path billingListener is not called; the query listener consumes
                        // the owned item instead.
                        BillingUtils.this.mHelper.queryInventoryAsync(BillingUtils.this.mQueryInventoryFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException iaipe) {
                        Log.e("AndroidTest", "IabAsyncInProgressException happen in OnIabPurchaseFinishedListener failed:" + iaipe.toString());
                        iaipe.printStackTrace();
                    }
                } else {
                    BillingUtils.this.billingListener.billingResult(purchase, result);
                }
            } else if (purchase.getSku().equals(BillingUtils.this.productId)) {
                Log.d("AndroidTest", "purchase success and has the same productId");

                try {
                    BillingUtils.this.mHelper.consumeAsync(purchase, BillingUtils.this.mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException iaipe) {
                    Log.e("AndroidTest", "IabAsyncInProgressException happen in OnIabPurchaseFinishedListener success:" + iaipe.toString());
                    iaipe.printStackTrace();
                }

                // The listener hears of success as soon as consumeAsync is started, before
                // consumption finishes and even if starting it threw.
                BillingUtils.this.billingListener.billingResult(purchase, result);
            }

        }
    };
    /**
     * Only logs and clears the flag; the consume result never reaches billingListener.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.i("Billing", "------Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (BillingUtils.this.isQueryInventoryAsync) {
                BillingUtils.this.isQueryInventoryAsync = false;
            }

        }
    };
    IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isSuccess()) {
                Purchase ownedPurchase = inv.getPurchase(BillingUtils.this.productId);
                if (ownedPurchase != null && BillingUtils.this.verifyDeveloperPayload(ownedPurchase)) {
                    Log.i("Billing", "------We have item. Consuming it." + ownedPurchase);
                    BillingUtils.this.isQueryInventoryAsync = true;

                    try {
                        // Reads the purchase from inv again; it is the same entry as
                        // ownedPurchase.
                        BillingUtils.this.mHelper.consumeAsync(inv.getPurchase(BillingUtils.this.productId), BillingUtils.this.mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException iaipe) {
                        Log.e("AndroidTest", "IabAsyncInProgressException happen in QueryInventoryFinishedListener :" + iaipe.toString());
                        iaipe.printStackTrace();
                    }
                } else {
                    // Nothing owned for productId: the toast shows the successful query's message.
                    Toast.makeText(BillingUtils.this.context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BillingUtils.this.context, result.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    };

    public void onDestory() {
        if (this.mHelper != null) {
            try {
                // If this throws, the error is only logged and the reference is still cleared
                // below.
                this.mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException iaipe) {
                Log.e("AndroidTest", "IabAsyncInProgressException happen in QueryInventoryFinishedListener :" + iaipe.toString());
                iaipe.printStackTrace();
            }
        }

        this.mHelper = null;
        this.isQueryInventoryAsync = false;
    }

    private String getGooglePlayUnavailable(Context context) {
        // Reads the message from default shared preferences and falls back to "Billing
        // Unavailable" when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("tb_billing_unavailable", "Billing Unavailable");
    }
}
