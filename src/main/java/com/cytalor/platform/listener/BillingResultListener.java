/*
 * Two callbacks for payment results. billingResult carries a store Purchase with its IabResult.
 * thirdPartyBillingResult carries a BillingStatus and a BillingResult; JsBridgeTest shows it
 * receiving a page's payResult.
 */
package com.cytalor.platform.listener;

import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Purchase;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.billing.BillingStatus;

/**
 * The game's listener for payment results, handed to BillingReceiver.
 */
public interface BillingResultListener {
	void billingResult(Purchase purchase, IabResult result);

	void thirdPartyBillingResult(BillingStatus status, BillingResult result);
}
