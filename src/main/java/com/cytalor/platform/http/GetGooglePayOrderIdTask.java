/*
 * Asks the server for an order id for a payment. doInBackground posts pay_id and back_url plus the
 * common parameters from Tools.appendParams, and onPostExecute checks the reply and reports
 * through OnGooglePayOrderIdGet. No response, a status other than 200, an empty orderId or an
 * exception each report false with an empty id. On status 200 the reply's price is written to the
 * shared static Constants.gStrPrice, even if the order id then turns out empty.
 */
package com.cytalor.platform.http;

import android.content.Context;
import android.text.TextUtils;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetGooglePayOrderIdTask extends PoolAsyncTask<Void, Void, JSONObject>{
	private String payId;
	private Context context;
	private OnGooglePayOrderIdGet callback;
	private String backUrl;
	
	public GetGooglePayOrderIdTask(String pay_id,String back_url,Context context,OnGooglePayOrderIdGet callback) {
		super();
		this.payId = pay_id;
		this.backUrl=back_url;
		this.context=context;
		this.callback=callback;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pay_id", payId);
		map.put("back_url", backUrl);
		
		map = Tools.appendParams(map,context);
		return HttpTools.httpPost(context, UrlManager.getGooglePayOrderId(), map);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if(result==null){
			LogHelp.i("result null");
			onGetOrderId(false,"");
			return;
		}
		// optInt gives 0 when status is absent, so a reply without status also fails here.
		int statusCode=result.optInt("status");
		if(statusCode != 200){
			LogHelp.i("statusCode not 200");
			onGetOrderId(false,"");
			return;
		}
		try {
			// If data is absent, optJSONObject returns null and the next line throws, which the
			// catch reports as a failure.
			JSONObject data = result.optJSONObject("data");
			
			Constants.gStrPrice = data.optString("price");
			LogHelp.i("AndroidTest","---get Price in USD is " + Constants.gStrPrice);
			
			String orderId = data.optString("orderId");
			if(!TextUtils.isEmpty(orderId)){
				onGetOrderId(true,orderId);
				return;
			}else{
				LogHelp.i("orderId empty");
				onGetOrderId(false,"");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogHelp.i("got exception");
			onGetOrderId(false,"");
			return;
		}
	}
	
	
	public interface OnGooglePayOrderIdGet{
		public void onGetOrderId(boolean isValid,String orderId);
	}
	
	/**
	 * With a null callback the result is dropped silently.
	 */
	private void onGetOrderId(boolean isValid,String order_id){
		if(callback != null){
			callback.onGetOrderId(isValid,order_id);
		}
	}
}
