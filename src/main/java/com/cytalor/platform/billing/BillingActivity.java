/*
 * Opens the payment list page for one product and reports a cancel when the user backs out.
 */
package com.cytalor.platform.billing;

import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.TabActivity;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;

/**
 * The third-party payment page for the "pay_id" extra; the page reports through CytalorPfJs.
 */
public class BillingActivity extends TabActivity {

	@Override
	protected String getPageUrl() {
		// The page gets the product as pay_id and the game server as back_url; TabActivity then
		// appends the common fields after an ampersand.
		return UrlManager.getWebPaymentList() + "?pay_id=" + getIntent().getStringExtra("pay_id")
				+ "&back_url=" + CytalorGameSDK.getInstance().getGameServer(this);
	}

	@Override
	public void onBackPressed() {
		// Back never walks page history here. It broadcasts a third-party cancel that carries only
		// the product id, then closes.
		BillingResult ret = new BillingResult();
		ret.product_id = getIntent().getStringExtra("pay_id");
		Tools.sendBillingBroadcast(this, Constants.PAY_TYPE_THIRD_PARTY, null, null, Constants.BILLING_CANCEL, ret);
		finish();
	}
}
