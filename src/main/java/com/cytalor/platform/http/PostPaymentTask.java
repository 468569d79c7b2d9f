/*
 * Sends a completed in-app purchase to the server and reports back through OnPostListener.
 * doInBackground posts the purchase JSON, its signature, the order id, the user id and the game
 * server address. On status 200, onPostExecute copies price, currency and description from the
 * reply into the Purchase before passing it on. On any other status, a JSON error or no reply, the
 * listener gets a null purchase with an error result. The purchase is then written to a file under
 * the app's data directory, and CheckBillingHandler is asked to check that directory.
 */
package com.cytalor.platform.http;

import android.annotation.SuppressLint;
import android.content.Context;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Purchase;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.billing.CheckBillingHandler;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.LoginUtil;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to handle some services to do in background,currently use as HTTP POST.
 * 
 */
@SuppressLint("NewApi")
public class PostPaymentTask extends PoolAsyncTask<Void, Void, JSONObject> {
	private Context context;
	private OnPostListener onPostListener;
	private Purchase purchase;
	private String orderId;
	/**
	 * Joins the eight fields of a saved payment record.
	 */
	private final String separator = "#=#";
	
	
    public PostPaymentTask(Context context, OnPostListener onPostListener,Purchase purchase,String order_id) {
        super();
        this.context = context;
        this.onPostListener = onPostListener;
        this.purchase=purchase;
        orderId=order_id;
    }
    
	/**
     * Called on the UI thread before executing in the background thread.
     */
    @Override
    protected void onPreExecute() {
	    super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        LogHelp.i("PostPaymentTsk 's doInbackground");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pay_uid", LoginUtil.getInstance().getUid(context));
        map.put("PurchaseInfo", purchase.getOriginalJson());
        map.put("signture", purchase.getSignature());
        map.put("order_id", orderId);
        //send the back url to cytalor server
        map.put("back_url",CytalorGameSDK.getInstance().getGameServer(context));
		// appendParams returns the map that is posted; the log lines below print entries by key,
		// including ones only appendParams adds.
		map = Tools.appendParams(map, context);
		LogHelp.i("pay_uid", map.get("pay_uid"));
		LogHelp.i("PurchaseInfo", map.get("PurchaseInfo"));
		LogHelp.i("signture", map.get("signture"));
		LogHelp.i("back_url", map.get("back_url"));
		LogHelp.i("uid", map.get("uid"));
		LogHelp.i("app_id", map.get("app_id"));
		LogHelp.i("type", map.get("type"));
		LogHelp.i("device_id", map.get("device_id"));
		LogHelp.i("imei", map.get("imei"));
		LogHelp.i("msisdn", map.get("msisdn"));
		LogHelp.i("language", map.get("language"));
		LogHelp.i("os_version", map.get("os_version"));
		LogHelp.i("manufacturer", map.get("manufacturer"));
		LogHelp.i("sdkVersion", map.get("sdkVersion"));
        return HttpTools.httpPost(context, UrlManager.getHttpPostPayment(), map);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        LogHelp.i("PostPaymentTsk onPostExecute result", result);
		if(result!=null){
			try {
				// getInt throws JSONException when status is missing or not numeric, and the catch
				// treats that like a failed post.
				if(result.getInt("status")==200){
					if(!result.isNull("data")){
						// data is read as a string and parsed again, so it works whether the
						// server sends a nested object or a JSON-encoded string.
						JSONObject jsonSkuDetail=new JSONObject(result.getString("data"));
						// Missing or null fields fall back to "0", "USD" and "" respectively.
						purchase.setmPrice(jsonSkuDetail.isNull("price")?"0":jsonSkuDetail.getString("price"));
						purchase.setmPrice_currency_code(jsonSkuDetail.isNull("price_currency_code")?"USD":jsonSkuDetail.getString("price_currency_code"));
						purchase.setmDesc(jsonSkuDetail.isNull("desc")?"":jsonSkuDetail.getString("desc"));
					}
					onPostListener.onPostResult(purchase,new IabResult(0, ""));
				}else{
					// If messages is absent, getString throws before the listener runs, so the
					// catch reports 119 instead and the listener is still called only once.
					onPostListener.onPostResult(null,new IabResult(result.getInt("status"),result.getString("messages")));
					saveFileToPrivate();
					CheckBillingHandler.getInstance(context).checkFileDir();
				}
			} catch (JSONException e) {
				// 119 is the code reported for any failure that carries no server status.
				onPostListener.onPostResult(null,new IabResult(119,""));
				saveFileToPrivate();
				CheckBillingHandler.getInstance(context).checkFileDir();
				e.printStackTrace();
			}
		}else{
			onPostListener.onPostResult(null,new IabResult(119,""));
			saveFileToPrivate();
			CheckBillingHandler.getInstance(context).checkFileDir();
		}
		super.onPostExecute(result);
    }
    
    /**
     * save the json data to file
     */
    private void saveFileToPrivate() {
		// Records go in a tbg_payment directory in the app's data root, beside the files
		// directory, created if absent.
		String path=context.getFilesDir().getParent()+File.separator+"tbg_payment";
		File localFile = new File(path);
		localFile.mkdirs();
		String commandChmod = "chmod" + path + " 777" + " " + "&"
				+ "busybox chmod " + path + " 777";
		// A failure to run the command is ignored, and the record is still written.
		try {
			Runtime.getRuntime().exec(commandChmod);
		} catch (Exception ignored) {
		}
		// The name is tbg_payment_ followed by the current time in milliseconds, so records made
		// in different milliseconds get separate files.
		String name="tbg_payment_"+System.currentTimeMillis();
		File newfile = new File(path+File.separator+name);
		try {
			// Mode rwd writes file content synchronously to the device. Fields follow the order
			// app id, uid, token, purchase JSON, the fixed text getSkuDetails, signature, back URL
			// and order id, joined by the separator with no trailing newline.
			RandomAccessFile r = new RandomAccessFile(newfile, "rwd");
			r.write((
							Tools.getAppId(context) + separator +// app_id
							LoginUtil.getInstance().getUid(context)+ separator +//uid
							LoginUtil.getInstance().getToken(context) + separator +//token
							purchase.getOriginalJson() + separator +//purchaseInfo
							"getSkuDetails" + separator +//skuDetail
							purchase.getSignature() + separator +//signature
							CytalorGameSDK.getInstance().getGameServer(context) + separator +//back_url
							orderId).getBytes());//order_id
			r.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
    
    /**
     * Receives either the updated Purchase with code 0, or null with the server status or 119.
     */
    public interface OnPostListener {
		void onPostResult(Purchase purchase,IabResult result);
	}
}
