/*
 * Starts a Google purchase through BillingUtils as soon as it is constructed, and serves as the
 * listener for that purchase's result. On success it shows a loading dialog and posts the purchase
 * and order id with PostPaymentTask, broadcasting only after that reply. On failure it reports the
 * error with ReportPayErrorTask and broadcasts at once. Both paths end by calling the optional
 * OnPayFinishHandler.
 */
package com.cytalor.platform.billing;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Purchase;
import com.cytalor.billing.BillingListener;
import com.cytalor.billing.BillingUtils;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.http.ReportPayErrorTask;
import com.cytalor.platform.http.PostPaymentTask;

/**
 * Receives the Google billing result and reports it by broadcast, BILLING_SUCCESS (10001) for
 * success and BILLING_FAIL (10002) for failure.
 */
public class GoogleWalletPay implements BillingListener {
	private Context context;
	private String productId;
	private String orderId;
	private Dialog dialog;
	private OnPayFinishHandler handler;
	
	public GoogleWalletPay(Context context, BillingUtils billingUtils, String productId, String order_id) {
		this.context = context;
		this.productId = productId;
		orderId = order_id;
		
		// The purchase starts inside the constructor, so a handler set later through
		// setOnPaySuccessHandler takes effect only if it is set before the result arrives.
		billingUtils.pay(productId, this);
	}
	
	public GoogleWalletPay(Context context, BillingUtils billingUtils, String productId, String order_id, OnPayFinishHandler h) {
		this.context = context;
		this.productId = productId;
		orderId = order_id;
		handler = h;
		
		billingUtils.pay(productId, this);
	}
	
	/**
	 * The handler is called after failures as well as successes.
	 */
	public void setOnPaySuccessHandler(OnPayFinishHandler h) {
		handler = h;
	}
	
	@Override
	public void billingResult(final Purchase purchase, IabResult result) {
		// Only product_id is filled; the other fields keep the BillingResult defaults.
		final BillingResult ret = new BillingResult();
		ret.product_id = productId;
		Log.d("AndroidTest", "googleWalletPay get result");
		
		if (result.isSuccess()) {
			Log.d("AndroidTest", "googleWalletPay success");
			dialog = Tools.LoadingDialog(context);
			new PostPaymentTask(context, new PostPaymentTask.OnPostListener() {
				@Override
				public void onPostResult(Purchase purchase,IabResult result) {
				    LogHelp.i("billingResult",result.toString());
					// BILLING_SUCCESS is sent whatever the server reply holds, and the reply's
					// result is passed along for receivers to inspect.
					Tools.sendBillingBroadcast(context, Constants.PAY_TYPE_GOOGLE, purchase, result, Constants.BILLING_SUCCESS, ret);
					if (dialog != null) {
						dialog.dismiss();
					}
					Log.d("AndroidTest", "before handler ----");
					if (handler != null) {
						Log.d("AndroidTest", "handler is not null ----");
						handler.onPayFinish();
					}
				}
			}, purchase,orderId).execute();
		} else {
			Log.d("AndroidTest", "googleWalletPay failed");
			LogHelp.i("billingResult",result.toString());
			// The purchase can be null on failure, so the Google order id falls back to an empty
			// string.
			new ReportPayErrorTask(context, orderId, purchase==null ? "" : purchase.getOrderId(),
				result == null ? "" : result.toString()).execute();
			Tools.sendBillingBroadcast(context, Constants.PAY_TYPE_GOOGLE, purchase, result, Constants.BILLING_FAIL, ret);
			if (handler != null) {
				handler.onPayFinish();
			}
		}
	}
	
	/**
	 * Called once per billingResult, after the broadcast, on either path.
	 */
	public interface OnPayFinishHandler {
		public void onPayFinish();
	}
}
