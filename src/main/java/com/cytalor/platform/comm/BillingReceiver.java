/*
 * Receives billing outcome broadcasts addressed to this app and forwards them to a
 * BillingResultListener, reporting a purchase event first when the payment succeeded. The
 * constructor registers the receiver at once, so an instance stays live until onDestory
 * unregisters it with the same context. The pay_type extra chooses between two paths. Google
 * purchases arrive as serialized Purchase and IabResult objects, and third-party ones as an
 * integer status plus a parcelable BillingResult. Any other pay type is ignored.
 */
package com.cytalor.platform.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Purchase;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.bean.AppflyerEvent;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.billing.BillingStatus;
import com.cytalor.platform.listener.BillingResultListener;

import java.util.HashMap;
import java.util.Map;

public class BillingReceiver extends BroadcastReceiver {
	private Context context = null;
	private BillingResultListener billingResultListener = null;
	public BillingReceiver(Context context, BillingResultListener billingResultListener) {
		this.context = context;
		this.billingResultListener = billingResultListener;
		// Registration runs inside the constructor, after both fields are assigned, so each new
		// instance registers another receiver.
		registerReceiver();
		LogHelp.i("BillingReceiver", "onCreate");
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String payType = intent.getStringExtra(Constants.KEY_PAY_TYPE);
		if (Constants.PAY_TYPE_GOOGLE.equals(payType)) {
			Purchase info = (Purchase) intent.getSerializableExtra("purchase");
			IabResult result = (IabResult) intent.getSerializableExtra("IabResult");
			LogHelp.i("BillingReceiver onReceive", "google pay type result " + result.isSuccess());
			if (info != null)
				LogHelp.i("BillingReceiver onReceive", "price is " + info.getmPrice());
			//reportEvent
			if (result.isSuccess()) {
				// The event's revenue is the purchase's price as stored, and the currency is
				// always USD.
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", info.getmPrice());
				eventValue.put("af_currency", "USD");

				LogHelp.i("BillingReceiver onReceive", "upload purchase event interface 01");
				CytalorGameSDK.getInstance().reportEvent(AppflyerEvent.PURCHASE_EVENT, eventValue);
			}

			billingResultListener.billingResult(info, result);
		} else if (Constants.PAY_TYPE_THIRD_PARTY.equals(payType)) {
			// A missing status extra defaults to BILLING_CANCEL, which getStatus maps to CANCEL.
			int status = intent.getIntExtra(Constants.KEY_BILLING_STATUS, Constants.BILLING_CANCEL);
			BillingResult ret = intent.getParcelableExtra(Constants.KEY_BILLING_RESULT);
			LogHelp.i("BillingReceiver onReceive", "third party type result " + status + "price is " + ret.price);
			//reportEvent
			if (status == Constants.BILLING_SUCCESS) {
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", ret.price);
				eventValue.put("af_currency", "USD");
				LogHelp.i("BillingReceiver onReceive", "upload purchase event interface 02");
				CytalorGameSDK.getInstance().reportEvent(AppflyerEvent.PURCHASE_EVENT, eventValue);
			}

			billingResultListener.thirdPartyBillingResult(getStatus(status), ret);
		}
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
	 * example on a second call; the catch lets repeated calls pass without error.
	 */
	public void onDestory() {
		try {
			context.unregisterReceiver(this);
			LogHelp.i("BillingReceiver onDestory");
		} catch (Exception e) {
			
		}
	}
	
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
        // The action is the package name plus BILLING_ACTION, so only intents built with this
        // app's package name match.
        intentFilter.addAction(context.getPackageName() + Constants.BILLING_ACTION);
        // From API 33 (TIRAMISU) the receiver is registered as not exported, which limits senders
        // to this app. Older versions instead require senders to hold the package-prefixed
        // RECEIVER_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter, context.getPackageName() + Constants.RECEIVER_PERMISSION, null);
        }
	}
	
	/**
	 * Maps the broadcast integer to BillingStatus. For example, 10002 becomes FAIL, and any value
	 * outside 10001 to 10004 falls back to CANCEL.
	 */
	private BillingStatus getStatus(int status) {
		BillingStatus bs;
		switch(status){
			case Constants.BILLING_SUCCESS:
				LogHelp.i("BillingReceiver getStatus", "BILLING_SUCCESS");
				bs = BillingStatus.SUCCESS;
				break;
			case Constants.BILLING_FAIL:
				LogHelp.i("BillingReceiver getStatus", "BILLING_FAIL");
				bs = BillingStatus.FAIL;
				break;
			case Constants.BILLING_CANCEL:
				LogHelp.i("BillingReceiver getStatus", "CANCEL");
				bs = BillingStatus.CANCEL;
				break;
			case Constants.BILLING_WAIT:
				LogHelp.i("BillingReceiver getStatus", "BILLING_WAIT");
				bs = BillingStatus.WAIT;
				break;
	
			default:
				LogHelp.i("BillingReceiver getStatus", "CANCEL");
				bs = BillingStatus.CANCEL;
				break;
	
		}
		return bs;
	}
}
