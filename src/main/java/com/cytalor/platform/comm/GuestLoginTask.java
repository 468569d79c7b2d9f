/*
 * Logs in as a guest by posting a device-signed request with empty uid and token to the login URL
 * in the background. On the main thread it then either passes the response's data object to
 * LoginUtil or shows a toast and broadcasts LOGINFAILED. Unlike the auto-login task, it makes the
 * request on every execute, with no first-login check.
 */
package com.cytalor.platform.comm;

import android.content.Context;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.http.HttpTools;

import java.util.HashMap;

import org.json.JSONObject;

public class GuestLoginTask extends PoolAsyncTask<Void, Void, JSONObject>{

	private Context context;
	
	public GuestLoginTask(final Context context) {
		this.context = context;
	}
	
	private void onGuestLoginSuccess(JSONObject data){
		LoginUtil.getInstance().clientLogin(context,data);

	}
	private void onGuestLoginFailed(String failedMsg){
		Tools.toastStr(context,failedMsg);
		Tools.sendStatusBroadcast(context, Constants.LOGINFAILED);
	}
		
	@Override
	protected void onPreExecute(){
        super.onPreExecute();
	}
	@Override
	protected JSONObject doInBackground(Void... params) {	
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("md5", Tools.getMD5Str(Tools.getDeviceID(context) + "|"+ Constants.MD5_KEY));
		map = Tools.appendParams(map, context);
		// The empty uid and token are put after appendParams, so they replace any values it placed
		// under those keys.
		map.put("uid", "");
		map.put("token", "");
		return HttpTools.httpPost(context, UrlManager.getHttpLogin(), map);
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		if(result == null )
		{
			onGuestLoginFailed(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_login_fail));
		}else{
			try {
				// A missing or non-numeric status throws into the catch, which reports the generic
				// localized failure. Statuses 500 and 505 show the server's "messages" text
				// instead.
				int statusCode = result.getInt("status");
				switch (statusCode) {
				case 200:
					JSONObject data = result.getJSONObject("data");
					onGuestLoginSuccess(data);
					break;
				case 500://custom exception
				case 505://custom exception
					onGuestLoginFailed(result.getString("messages"));
					break;
				default:
					onGuestLoginFailed(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_login_fail));
					break;
				}
			} catch (Exception e) {
				onGuestLoginFailed(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_login_fail));
			}	
		}
	}

}
