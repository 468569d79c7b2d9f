/*
 * Receives a store purchase's Purchase together with its IabResult.
 */
package com.cytalor.billing;

import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Purchase;

public interface BillingListener {
    void billingResult(Purchase purchase, IabResult result);
}
