/*
 * Forwards the WebView's page events to one WebViewClientListener. Where it overrides a platform
 * method that does work, it calls that method before the listener.
 */
package com.cytalor.platform.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the page's load events on to its screen.
 */
public class MyWebViewClient extends WebViewClient {
	private WebViewClientListener listener;

	public MyWebViewClient(Context context, WebViewClientListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		listener.start(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// A finished page triggers end and then complete, in that order.
		super.onPageFinished(view, url);
		listener.end(view, url);
		listener.complete();
	}

	/**
	 * Only logs the address and tells the listener. Returning false lets the WebView load the
	 * address itself, so the listener cannot stop a navigation.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogHelp.i("urlLoading", url);
		listener.urlLoading(view, url);
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		listener.error(view, errorCode, description, failingUrl);
	}

	/**
	 * showLoading and dismissLoading are never called by this class.
	 */
	public interface WebViewClientListener {
		void start(WebView view, String url, Bitmap favicon);

		void end(WebView view, String url);

		void complete();

		void urlLoading(WebView view, String url);

		void error(WebView view, int errorCode, String description, String failingUrl);

		void showLoading();

		void dismissLoading();
	}
}
