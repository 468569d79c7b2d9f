/*
 * Posts a report of a failed store payment in the background. The constructor puts the order id,
 * the store order id (under the key google_order_id) and the error text into a map. doInBackground
 * sends that map, with the common params from Tools.appendParams, to the pay-error address. It
 * returns the reply, but no onPostExecute reads it.
 */
package com.cytalor.platform.http;

import android.content.Context;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports a failed store payment to the server; nothing is read back.
 */
public class ReportPayErrorTask extends PoolAsyncTask<Void, Void, JSONObject> {
	private Context context;
	private HashMap<String, String> map = new HashMap<String, String>();

	public ReportPayErrorTask(Context context, String orderId, String storeOrderId, String error) {
		this.context = context;
		map.put("order_id", orderId);
		map.put("google_order_id", storeOrderId);
		map.put("error", error);
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return HttpTools.httpPost(context, UrlManager.getPayReportError(), Tools.appendParams(map, context));
	}
}
