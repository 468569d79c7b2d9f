/*
 * The request runs in the background and the decision on the main thread. A status of 200 passes
 * the data object to LoginUtil.clientLogin. Anything else, including a null answer or a JSON
 * error, broadcasts SILENCE_LOGIN_FAILED and opens PlatformMainActivity.
 */
package com.cytalor.platform.comm;

import android.content.Context;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.PlatformMainActivity;
import com.cytalor.platform.http.HttpTools;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Logs in with the stored uid and token; when that fails the login page opens.
 */
public class SilenceLoginTask extends PoolAsyncTask<Void, Void, JSONObject> {

	private Context context;

	public SilenceLoginTask(final Context context) {
		this.context = context;
	}

	private void onSilenceLoginFailed() {
		Tools.sendStatusBroadcast(context, Constants.SILENCE_LOGIN_FAILED);
		Tools.intentActivity(context, PlatformMainActivity.class);
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		// md5 is the digest of the device id and a fixed key joined by a bar; appendParams then
		// adds the uid, the token and the other common fields.
		map.put("md5", Tools.getMD5Str(Tools.getDeviceID(context) + "|" + Constants.MD5_KEY));
		map = Tools.appendParams(map, context);
		return HttpTools.httpPost(context, UrlManager.getSilencLogin(), map);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		LogHelp.i("SilenceLoginTask onPostExecute result", result);
		try {
			if (result != null && result.getInt("status") == 200) {
				LoginUtil.getInstance().clientLogin(context, result.getJSONObject("data"));
				// Returning here skips the failure path; an exception from getInt or getJSONObject
				// falls through to it.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		onSilenceLoginFailed();
	}
}
