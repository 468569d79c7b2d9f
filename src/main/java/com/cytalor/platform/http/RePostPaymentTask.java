/*
 * Splits one stored line into fields, rebuilds the payment request from them on top of the common
 * fields, posts it, and tells the listener on the main thread whether the server answered with
 * status 200.
 */
package com.cytalor.platform.http;

import android.content.Context;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a payment that PostPaymentTask stored after a failed verification; the file is deleted
 * once the server accepts it.
 */
public class RePostPaymentTask extends PoolAsyncTask<Void, Void, JSONObject> {
	private Context context;
	private OnPostListener onPostListener;
	private String line;
	private File file;

	public RePostPaymentTask(Context context, OnPostListener onPostListener, String line, File file) {
		this.context = context;
		this.onPostListener = onPostListener;
		this.line = line;
		this.file = file;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// app_id, uid, token, PurchaseInfo, skuDetail, signature, back_url, order_id
		String[] fields = line.split("#=#", -1);
		// A short line is never posted; it ends as status 0, so its file is kept.
		if (fields.length < 8) {
			LogHelp.i("RePostPaymentTask bad line", line);
			return null;
		}
		// The stored values go in after the common fields, so they replace the current user's uid,
		// token and app id; pay_uid repeats the stored uid.
		HashMap<String, String> map = Tools.appendParams(new HashMap<String, String>(), context);
		map.put("app_id", fields[0]);
		map.put("uid", fields[1]);
		map.put("token", fields[2]);
		map.put("pay_uid", fields[1]);
		map.put("PurchaseInfo", fields[3]);
		map.put("signture", fields[5]);
		map.put("back_url", fields[6]);
		map.put("order_id", fields[7]);
		return HttpTools.httpPost(context, UrlManager.getHttpPostPayment(), map);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// A null answer counts as status 0.
		int status = result == null ? 0 : result.optInt("status");
		LogHelp.i("RePostPaymentTask status", status);
		if (status == 200) {
			// Only a 200 deletes the stored file; any other status keeps it.
			file.delete();
			onPostListener.onPostResult(true, status);
		} else {
			onPostListener.onPostResult(false, status);
		}
	}

	public interface OnPostListener {
		void onPostResult(boolean result, int status);
	}
}
