/*
 * Sends a Samsung purchase to the payment server. In the background it gathers the purchase id and
 * verify URL from SansungBean, the order id, the user's uid and token, and device, locale and game
 * details into a form, then POSTs it with the Apache HTTP client. doInBackground returns the JSON
 * reply, but onPostExecute only calls the superclass, so nothing here acts on it. startJson is a
 * separate helper that pulls a status value from comma-separated text.
 */
package com.cytalor.platform.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.bean.SansungBean;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.LoginUtil;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PaymentTask extends PoolAsyncTask<Void, Void, JSONObject> {

	private Context context;
	private String orderId;
	SansungBean bean;

	public PaymentTask(Context context, String order_id, SansungBean bean) {
		this.context = context;
		this.orderId = order_id;
		this.bean = bean;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
	}

	/**
	 * Splits on commas and, for each part containing "status", takes the text after the first
	 * colon, so the last such part wins and null means none matched. For example, "code:1, status:
	 * ok" gives "ok". Without a split limit, a value containing a colon is cut at that colon.
	 */
	public String startJson(String result) {

		String[] strings = result.split(",");
		String status = null;
		for (int i = 0; i < strings.length; i++) {
			String value = strings[i].trim();
			if (value.contains("status")) {
				status = value.split(":")[1].trim();
			}
		}
		return status;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		final HashMap<String, String> map = new HashMap<String, String>();

		map.put("purchaseID", bean.PurchaseId);
		map.put("order_id", orderId);
		map.put("VerifyUrl", bean.VerifyUrl);
		map.put("paytype", "samsung");

		// The same uid fills both pay_uid and uid.
		map.put("pay_uid", LoginUtil.getInstance().getUid(context));
		map.put("back_url", CytalorGameSDK.getInstance().getGameServer(context));
		map.put("uid", LoginUtil.getInstance().getUid(context));
		map.put("token", LoginUtil.getInstance().getToken(context));
		map.put("app_id", Tools.getAppId(context));
		// type is the stored login type as a string, and imei is always sent empty.
		map.put("type", String.valueOf(PreferenceHelper.getLoginType(context)));
		map.put("device_id", Tools.getDeviceID(context));
		map.put("imei", "");
		map.put("language", Tools.getLanguage());
		map.put("os_version", Tools.getOsVersion());
		map.put("manufacturer", Tools.getManufacturer());
		map.put("sdkVersion", CytalorGameSDK.SDK_VERSION);
		map.put("server", CytalorGameSDK.getInstance().getGameServerId(context));
		map.put("role", CytalorGameSDK.getInstance().getRoleId(context));

		LogHelp.i("PaymentTask", bean.PurchaseId);
		Log.i("===", "===========234123123=sadfsdafsdafsadfasdfasd===========");
		// The result is whatever httpPost returns, which may be null.
		return httpPost(context, UrlManager.getHttpPayment(), map);
	}

	/**
	 * Returns the parsed body only for HTTP 200 with valid JSON. Any other status, a parse error
	 * or a network exception gives null. Each call builds its own client and shuts down its
	 * connection manager in finally.
	 */
	public JSONObject httpPost(Context context, final String url, HashMap<String, String> map) {

		Log.i("===", "Post url" + url);

		JSONObject json = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if (params != null) {
			// Each map entry becomes one form field, and HashMap gives no fixed field order.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		HttpPost httpRequest = new HttpPost(url);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			LogHelp.i("User-Agent", PreferenceHelper.getUserAgent(context));
			// The User-Agent header is taken from a stored preference.
			httpRequest.setHeader("User-Agent", PreferenceHelper.getUserAgent(context));
			// Fields are sent URL-encoded as UTF-8 form data.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			Log.i("===", "3333333333----");

			HttpResponse httpResponse = client.execute(httpRequest);

			Log.i("===", "-------------------------------");
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				LogHelp.i("result", result);
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LogHelp.i("httpPost-StatusCode", "" + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Log.i("===", "2222222222222222222222222222222" + e.getMessage());
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

}
