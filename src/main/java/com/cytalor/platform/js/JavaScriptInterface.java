/*
 * Receives the page script's calls, which WebView delivers off the UI thread, and moves each one
 * onto the activity's UI thread with runOnUiThread before it touches the SDK or any view. Login
 * and logout go through LoginUtil, and payment results go out as a billing broadcast. Alerts
 * become native dialogs tied to the web view. Logout, close and, when the game asked for it, a
 * finished payment end the hosting activity. JSON that fails to parse is only logged, so a bad
 * call from the page does nothing more.
 */
package com.cytalor.platform.js;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.bean.AlertInfo;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.LoginUtil;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.dialog.DialogCreater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge the SDK's web pages call as "CytalorPfJs".
 */
public class JavaScriptInterface {
	private Activity activity;
	private WebView webView;

	public JavaScriptInterface(Activity activity, WebView webView, String mainUrl) {
		this.activity = activity;
		this.webView = webView;
	}

	@JavascriptInterface
	public void loginSuccess(final String userJson) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// clientLogin runs before the broadcast is sent. The action name is the
					// package name followed by Constants.ACTION_LOGIN_SUCCESS, and setPackage
					// limits delivery to this app.
					LoginUtil.getInstance().clientLogin(activity, new JSONObject(userJson));
					Intent intent = new Intent(activity.getPackageName() + Constants.ACTION_LOGIN_SUCCESS);
					activity.sendBroadcast(intent.setPackage(activity.getPackageName()));
				} catch (JSONException e) {
					LogHelp.i("loginSuccess bad json", userJson);
				}
			}
		});
	}

	@JavascriptInterface
	public void showAlert(final String alertJson) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The web view is passed so the dialog's buttons can call back into the page.
					// JsBridgeTest shows a button with button_callback "cb" loading "javascript:
					// cb()".
					DialogCreater.createAlertFromJs(activity, webView, new AlertInfo(new JSONObject(alertJson))).show();
				} catch (JSONException e) {
					LogHelp.i("showAlert bad json", alertJson);
				}
			}
		});
	}

	@JavascriptInterface
	public void payResult(final int status, final String resultJson) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					BillingResult result = BillingResult.fromJson(new JSONObject(resultJson));
					// status is passed through unchanged. JsBridgeTest shows 10001 reaching the
					// listener as SUCCESS and 10002 as FAIL. The two arguments after the pay type
					// are null for a page payment.
					Tools.sendBillingBroadcast(activity, Constants.PAY_TYPE_THIRD_PARTY, null, null, status, result);
					// The broadcast always goes out. The activity closes afterwards only if the
					// game turned on closing after payment, for example with
					// setPaymentFinishCloseView(true).
					if (CytalorGameSDK.getInstance().isClosePaymentView()) {
						activity.finish();
					}
				} catch (JSONException e) {
					LogHelp.i("payResult bad json", resultJson);
				}
			}
		});
	}

	@JavascriptInterface
	public void logout() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The stored account is cleared before the page closes. JsBridgeTest reads uid and
				// token back as empty strings afterwards.
				LoginUtil.getInstance().clientLogout(activity);
				activity.finish();
			}
		});
	}

	@JavascriptInterface
	public void close() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
