/*
 * Static helpers shared across the SDK: device and build facts, the common request fields and
 * their URL encoding, dp and px conversion, activity starts, toasts, a loading dialog, and the two
 * broadcasts the game's receivers listen for. Each broadcast action is the package name followed
 * by an action constant. Both broadcasts are limited to this package, so only this app's receivers
 * get them.
 */
package com.cytalor.platform.comm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Purchase;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.http.GetGooglePayOrderIdTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Tools {

	public static String getMD5Str(String str) {
		try {
			// Hashes the UTF-8 bytes and writes each digest byte as two lowercase hex digits,
			// giving 32 characters; any failure returns an empty string.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppId(Context context) {
		return PreferenceHelper.getAppId(context);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getLanguage() {
		Locale l = Locale.getDefault();
		// Language and upper-cased country joined by a dash, so en and US give en-US; an empty
		// country leaves a trailing dash, as in en-.
		return l.getLanguage() + "-" + l.getCountry().toUpperCase();
	}

	public static String getEventUid(Context context) {
		// A fresh random UUID on every call.
		return UUID.randomUUID().toString();
	}

	/**
	 * the fields every request carries
	 */
	public static HashMap<String, String> appendParams(HashMap<String, String> map, Context context) {
		// Fills the given map in place and returns it. Keys already present, such as md5, survive,
		// but these keys overwrite earlier values, so callers put their own uid or token
		// afterwards.
		map.put("uid", LoginUtil.getInstance().getUid(context));
		map.put("token", LoginUtil.getInstance().getToken(context));
		map.put("app_id", getAppId(context));
		map.put("type", String.valueOf(PreferenceHelper.getLoginType(context)));
		map.put("device_id", getDeviceID(context));
		// imei and msisdn are always sent empty.
		map.put("imei", "");
		map.put("msisdn", "");
		map.put("language", getLanguage());
		map.put("os_version", getOsVersion());
		map.put("manufacturer", getManufacturer());
		map.put("sdkVersion", CytalorGameSDK.SDK_VERSION);
		return map;
	}

	/**
	 * the url with the common fields as its query, as the SDK's web pages receive them
	 */
	public static String appendParamsToUrl(String url, Context context) {
		// Uses an ampersand when the address already has a query: page?x=1 gets &uid=..., while a
		// bare page gets ?uid=.... HashMap order leaves the field order unspecified.
		return url + (url.contains("?") ? "&" : "?") + encodeParams(appendParams(new HashMap<String, String>(), context));
	}

	public static String encodeParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// A null value goes as an empty field rather than the text null. Keys and values
				// are URL-encoded, so a space becomes a plus sign.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.625 is
		// 26.25, plus 0.5 is 26.75, which truncates to 26.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float pxValue) {
		// Same rounding in reverse: 26 px at density 2.625 is 9.9, plus 0.5 truncates to 10.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void intentActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// A context that is not an Activity, such as the application or a service, has no task to
		// join, so Android needs NEW_TASK to start an activity from it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void toastStr(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public static ProgressDialog LoadingDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		// The dialog is already shown when it is returned, so the caller must dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(LanguageUtil.getLanguageValue(context, "tb_processing_order", "Please wait a monment, we are processing your order."));
		dialog.show();
		return dialog;
	}

	public static void sendStatusBroadcast(Context context, int status) {
		Intent intent = new Intent(context.getPackageName() + Constants.NOTICE_ACTION);
		intent.putExtra("status", status);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void sendBillingBroadcast(Context context, String payType, Purchase purchase, IabResult result, int status, BillingResult billingResult) {
		Intent intent = new Intent(context.getPackageName() + Constants.BILLING_ACTION);
		intent.putExtra(Constants.KEY_PAY_TYPE, payType);
		// purchase and result may be null, as in a third-party cancel; receivers then read the
		// status and the BillingResult.
		intent.putExtra("purchase", purchase);
		intent.putExtra("IabResult", result);
		intent.putExtra(Constants.KEY_BILLING_STATUS, status);
		intent.putExtra(Constants.KEY_BILLING_RESULT, billingResult);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void getGooglePayOrderId(String payId, String backUrl, Context context, GetGooglePayOrderIdTask.OnGooglePayOrderIdGet callback) {
		// Returns at once; the order id arrives through the callback, not through a return value.
		new GetGooglePayOrderIdTask(payId, backUrl, context, callback).execute();
	}
}
