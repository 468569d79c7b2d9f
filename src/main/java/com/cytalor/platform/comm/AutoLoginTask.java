/*
 * Performs a one-time automatic login from the device ID on a worker thread and handles the reply
 * on the main thread. doInBackground skips the request unless the first-login flag is set.
 * onPostExecute then either passes the response's data object to LoginUtil or broadcasts
 * AUTO_LOGIN_FAILED. A success clears the flag, so later runs do not reach the network.
 */
package com.cytalor.platform.comm;

import android.content.Context;
import android.util.Log;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.http.HttpTools;

import java.util.HashMap;

import org.json.JSONObject;

public class AutoLoginTask extends PoolAsyncTask<Void, Void, JSONObject>{

	private Context context;
	public AutoLoginTask(final Context context) {
		this.context = context;
	}
	
	private void onAutoLoginSuccess(JSONObject data){
		LoginUtil.getInstance().clientLogin(context,data);

	}
	private void onAutoLoginFailed(String failedMsg){
		Tools.sendStatusBroadcast(context, Constants.AUTO_LOGIN_FAILED);
	}	
	@Override
	protected void onPreExecute(){
        super.onPreExecute();
	}
	@Override
	protected JSONObject doInBackground(Void... params) {
        boolean isFirstTimeLogin = PreferenceHelper.getIsFirstTimeLogin(context);
        // A null return lands in onPostExecute's null branch, so every run after a successful
        // auto-login ends in the AUTO_LOGIN_FAILED broadcast.
        if (!isFirstTimeLogin) {
            return null;
        }
		HashMap<String, String> map = new HashMap<String, String>();
		// The request is signed with the MD5 of the device ID, a pipe and the shared key, and the
		// map returned by appendParams is used from here on.
		map.put("md5", Tools.getMD5Str(Tools.getDeviceID(context) + "|" + Constants.MD5_KEY));
		map = Tools.appendParams(map, context);
        Log.d("abba", UrlManager.getHttpAutoLogin());
		return HttpTools.httpPost(context, UrlManager.getHttpAutoLogin(), map);
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		if(result == null )
		{
			onAutoLoginFailed(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_login_fail));
		}else{
			try {
				// getInt throws when "status" is missing or not numeric, and the catch turns that
				// into the generic failure. Statuses 500 and 505 fail with the server's "messages"
				// text, and every failure path broadcasts only the status code.
				int statusCode = result.getInt("status");
				LogHelp.i("AutoLoginTask onPostExecute result", result);
				switch (statusCode) {
				case 200:
					
					JSONObject data = result.getJSONObject("data");
					onAutoLoginSuccess(data);
                    PreferenceHelper.setIsFirstTimeLogin(this.context,false);
					break;
				case 500://custom exception
				case 505://custom exception
					onAutoLoginFailed(result.getString("messages"));
					break;
				default:
					onAutoLoginFailed(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_login_fail));
					break;
				}
			} catch (Exception e) {
				onAutoLoginFailed(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_login_fail));
			}	
		}
	}

}
