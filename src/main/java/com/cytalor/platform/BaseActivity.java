/*
 * An abstract activity hosts a WebView supplied by a subclass. onCreate installs the subclass
 * layout and configures that WebView, and loadUrl and loadData push content only while the network
 * is available. As the MyWebViewClient listener it shows a progress dialog when a page starts and
 * dismisses it when the page ends or fails. It also handles reload requests from the
 * pull-to-refresh view. mainUrl, recorded by loadUrl, is the fallback target when the current page
 * is an inline data page; hasAddJS keeps the "CytalorPfJs" bridge from being added twice.
 */
package com.cytalor.platform;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cytalor.platform.comm.LanguageUtil;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.MyWebViewClient;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.js.JavaScriptInterface;
import com.cytalor.platform.manager.MyWindowManager;
import com.cytalor.platform.view.MainLayout;
import com.cytalor.platform.view.PullToRefreshWebView;

import java.nio.charset.Charset;

@SuppressLint("InlinedApi")
public abstract class BaseActivity extends CytalorBaseActivity implements
	MyWebViewClient.WebViewClientListener, PullToRefreshWebView.ReLoadListener {

	private MainLayout mainLayout;
	private Context context;
	private ProgressDialog loadingDialog;
	/**
	 * Set by whichever of initView or start adds the bridge first; the other then skips it.
	 */
	private boolean hasAddJS;
	/**
	 * Holds the last URL given to loadUrl, even one that was not loaded because the device was
	 * offline.
	 */
	private String mainUrl;
	private WebBackForwardList mWebBackForwardList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android only accepts window features requested
		// before content is set.
		setWindowFeature();

		LogHelp.i(getClass().getSimpleName(), "onCreate");
		context = this;

		// initContentView must create the WebView, since getWebView is read on the next lines to
		// configure it.
		mainLayout = initContentView();
		setContentView(mainLayout);
		initView(getWebView());
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogHelp.i(getClass().getSimpleName(), "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogHelp.i(getClass().getSimpleName(), "onRestart");
	}

	/**
	 * A null WebView skips all setup, including the bridge and the stored user agent.
	 */
	protected void initView(WebView mWebView) {
		if (mWebView != null) {
			LogHelp.i("webviewInit");
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSavePassword(false);
			mWebView.getSettings().setSaveFormData(false);
			mWebView.setSaveEnabled(false);
			mWebView.setWebViewClient(new MyWebViewClient(this, this));
			mWebView.setWebChromeClient(new WebChromeClient());
			// 添加一个对象, 让JS可以访问Android代码
			if (!hasAddJS) {
				mWebView.addJavascriptInterface(new JavaScriptInterface(this, getWebView(), mainUrl), "CytalorPfJs");
				hasAddJS = true;
				LogHelp.i("add js");
			}
			// Saves this WebView's user agent string in preferences through getUa.
			PreferenceHelper.setUserAgent(this, getUa(this));
		}
	}

	private void enableWebviewCache(WebView mWebView) {
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置 缓存模式
		
		String appCachePath = getCacheDir().getAbsolutePath() + "/cytalor/";
		mWebView.getSettings().setAppCachePath(appCachePath);
		// 开启 Application Caches 功能
		mWebView.getSettings().setAppCacheEnabled(true);
	}

	protected View getMainLayout() {
		return mainLayout;
	}

	protected abstract MainLayout initContentView();

	protected abstract WebView getWebView();

	/**
	 * The argument is not used; the value comes from getWebView, so the WebView must already
	 * exist.
	 */
	public String getUa(Context context) {
		return getWebView().getSettings().getUserAgentString();
	}

	protected void loadUrl(String url) {
		mainUrl = url;
		// When offline, the URL is still recorded, and the non-cancelable alert's OK button
		// finishes the activity.
		if (Tools.isNetworkAvailable(this)) {
			getWebView().loadUrl(url);
			LogHelp.i("loadUrl", url);
		} else {
			showAlertDialog("Cytalor", LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_network_invalid), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, "OK", false);
			LogHelp.i("load url network unavailable");

		}
	}

	protected void loadData(String htmlString) {
		// Offline, this only logs; no page is shown and no alert appears.
		if (Tools.isNetworkAvailable(this)) {
			// base64, so that '%' and '#' in the html are not read as URL escapes or a fragment
			getWebView().loadData(Base64.encodeToString(htmlString.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
			LogHelp.i("loadUrl", htmlString);
		} else {
			LogHelp.i("load url network unavailable");
		}
	}

	@Override
	public void start(WebView view, String url, Bitmap favicon) {
		// The bridge check here covers a WebView that did not receive it during initView.
		showLoading();
		if (!hasAddJS) {
			view.addJavascriptInterface(new JavaScriptInterface(this, getWebView(), mainUrl), "CytalorPfJs");
			hasAddJS = true;
		}
	}

	@Override
	public void end(WebView view, String url) {
		dismissLoading();
	}

	@Override
	public void complete() {

	}

	@Override
	public void urlLoading(WebView view, String url) {

	}

	@Override
	public void error(WebView view, int errorCode, String description,
			String failingUrl) {
		dismissLoading();
	}

	/**
	 * Builds the reload target from a copy of the history. With an empty history, indexUrl stays
	 * "" and plain reload() is used.
	 */
	@Override
	public void relod() {
		mWebBackForwardList = getWebView().copyBackForwardList();
		String indexUrl = "";
		if (mWebBackForwardList.getSize() > 0) {
			indexUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()).getUrl();
		}
		// an inline data page cannot be reloaded; go back to the last real page instead
		if (indexUrl.contains("data:text/html")) {
			getWebView().loadUrl(checkUrl());
		} else {
			getWebView().reload();
		}
	}

	/**
	 * Walks the history from newest to oldest and returns the first entry that is not inline data.
	 * For example, history [A, B, data page] gives B. If the history is empty or holds only data
	 * pages, it returns mainUrl.
	 */
	private String checkUrl() {
		mWebBackForwardList = getWebView().copyBackForwardList();
		int size = mWebBackForwardList.getSize();
		if (size != 0) {
			for (int i = size - 1; i >= 0; i--) {
				if (!mWebBackForwardList.getItemAtIndex(i).getUrl().contains("data:text/html")) {
					return mWebBackForwardList.getItemAtIndex(i).getUrl();
				}
			}
		}
		return mainUrl;
	}


	@Override
	protected void onResume() {
		// Applies the orientation saved in preferences before super.onResume, so the activity
		// resumes in that orientation.
		int currentOrientation = getRequestedOrientation();
		int cachedOrientation = PreferenceHelper.getScreenOrientation(this);
		if(currentOrientation != cachedOrientation) {
			setRequestedOrientation(cachedOrientation);
		}
		MyWindowManager.getInstance(this).invisibleNavigationbar();
		super.onResume();
		LogHelp.i(getClass().getSimpleName(), "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissLoading();
		LogHelp.i(getClass().getSimpleName(), "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogHelp.i(getClass().getSimpleName(), "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelp.i(getClass().getSimpleName(), "onDestroy");
		// The cache and history are cleared and the views detached before destroy(), so the
		// WebView is out of the layout when it is destroyed.
		getWebView().clearCache(true);
		getWebView().clearHistory();
		mainLayout.removeAllViews();
		getWebView().destroy();
	}

	@Override
	public void showLoading() {
		// A new dialog is built only when none is showing, so repeated start callbacks do not
		// stack dialogs.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage(LanguageUtil.getString(this, LanguageUtil.STRING_ID.tb_pull_loading));
			loadingDialog.show();
		}
	}

	@Override
	public void dismissLoading() {
		// Does nothing if showLoading has never run.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Shows a single neutral button; cancelAble decides whether back or an outside touch can
	 * dismiss the dialog.
	 */
	public void showAlertDialog(String title, String msg,
			DialogInterface.OnClickListener confirmClick, String btnString, boolean cancelAble) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setNeutralButton(btnString, confirmClick).setCancelable(cancelAble).show();
	}

	/**
	 * Subclasses may override this; it is called from onCreate before the content view is set.
	 */
	protected void setWindowFeature() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
