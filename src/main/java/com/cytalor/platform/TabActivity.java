/*
 * Loads one web page into a full-size WebView inside MainLayout; subclasses change only the
 * address, by overriding getPageUrl.
 */
package com.cytalor.platform;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.view.MainLayout;

/**
 * A full-window page of the "url" extra: the logout page and the navigation's item pages.
 */
public class TabActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The common request fields are appended as a query, so the page receives the uid, the
		// token and the device details.
		loadUrl(Tools.appendParamsToUrl(getPageUrl(), this));
	}

	protected String getPageUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	protected MainLayout initContentView() {
		MainLayout mainLayout = new MainLayout(this);
		mWebView = new WebView(this);
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.addWorkFrame(mWebView);
		return mainLayout;
	}

	@Override
	protected WebView getWebView() {
		return mWebView;
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView's history first and closes the screen only when no history is
		// left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
