/*
 * Fetches the language strings in the background and hands them to LanguageUtil on the main
 * thread. The request carries only the common params that Tools.appendParams adds to an empty map.
 */
package com.cytalor.platform.http;

import android.content.Context;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.comm.LanguageUtil;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the server's language strings; without an answer the stored strings stay.
 */
public class UpdateLanguageTask extends PoolAsyncTask<Void, Void, JSONObject> {
	private Context context;

	public UpdateLanguageTask(Context context) {
		this.context = context;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return HttpTools.httpPost(context, UrlManager.getHttpLanguage(), Tools.appendParams(new HashMap<String, String>(), context));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Only a reply with status 200 and a data object replaces the strings. A null reply,
		// another status or a missing data object changes nothing.
		if (result != null && result.optInt("status") == 200 && result.optJSONObject("data") != null) {
			LanguageUtil.setLanguageJson(context, result.optJSONObject("data"));
		}
	}
}
