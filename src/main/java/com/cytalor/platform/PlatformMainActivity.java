/*
 * Shows a web page in a small dialog-like window. The window's side is the smaller screen
 * dimension in dp, capped at 500, converted to pixels, minus the status bar height. onCreate loads
 * the "url" intent extra, or the default main URL, with parameters appended, and keeps the layout
 * hidden. When a page ends, the window height wraps the content, the page body is zoomed to fit,
 * and the layout is shown. A matching login-success broadcast closes the activity, while back
 * sends a login-cancel status broadcast and finishes. Load errors open a dialog whose button
 * reloads.
 */
package com.cytalor.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.comm.LanguageUtil;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.drawable.DrawableCreater;
import com.cytalor.platform.view.MainLayout;

public class PlatformMainActivity extends BaseActivity {

	private WebView mWebView;
	/**
	 * Side length in dp, chosen by calculateWebViewWidth.
	 */
	private int width;
	private MainLayout mainLayout;

	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// The expected action is the package name plus a suffix, so only broadcasts built
				// for this package close the activity.
				if (!TextUtils.isEmpty(action) && action.equals(getPackageName() + Constants.ACTION_LOGIN_SUCCESS)) {
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before super.onCreate, because that call runs initContentView, which sizes
		// the WebView from width; otherwise width would still be 0.
		width = calculateWebViewWidth();
		super.onCreate(savedInstanceState);

		String url = getUrlFromIntent(getIntent());
		if (TextUtils.isEmpty(url)) {
			loadUrl(Tools.appendParamsToUrl(UrlManager.getWebMain(),this));
		} else {

			loadUrl(Tools.appendParamsToUrl(url,this));
		}
		registerEventReceiver();
		setFinishOnTouchOutside(true);
		View main = getMainLayout();
		if (main != null) {
			// Hidden until end() reveals it after the first page load.
			main.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = getUrlFromIntent(intent);
		// An empty or missing url extra leaves the current page as it is.
		if (!TextUtils.isEmpty(url)) {
			loadUrl(Tools.appendParamsToUrl(url, this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// For example, if dip2px turns 360 into 720 px and the status bar is 48 px, the window is
		// 672 px wide.
		attr.width = Tools.dip2px(this, width) - getStatusBarHeight();
		getWindow().setAttributes(attr);
		setCorner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterEventReceiver();
	}

	private String getUrlFromIntent(Intent intent) {
		return intent == null ? null : intent.getStringExtra("url");
	}

	@Override
	public void onBackPressed() {
		// Back never walks the WebView history; it always reports a cancel and closes.
		Tools.sendStatusBroadcast(this, Constants.LOGIN_CANCEL);
		finish();
	}

	@Override
	protected MainLayout initContentView() {
		int statusBarHeight = getStatusBarHeight();
		mainLayout = new MainLayout(this);
		// The WebView is square, with both sides the same value, and centered in the layout.
		RelativeLayout.LayoutParams mWebviewLayoutParams = new RelativeLayout.LayoutParams(
				Tools.dip2px(this, width) - statusBarHeight,
				Tools.dip2px(this, width) - statusBarHeight);
		mWebviewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mWebView = new WebView(this);
		mWebView.setLayoutParams(mWebviewLayoutParams);
		mWebView.setBackgroundColor(Color.WHITE);
		mainLayout.addWorkFrame(mWebView);
		mainLayout.setBackgroundDrawable(DrawableCreater.createDialogBackground(this));
		// The 8 dp padding on each side is the same 8 + 8 that scaleWebView subtracts.
		mainLayout.setPadding(Tools.dip2px(this, 8.0F), Tools.dip2px(this, 8.0F), Tools.dip2px(this, 8.0F), Tools.dip2px(this, 8.0F));
		return mainLayout;
	}

	@Override
	protected WebView getWebView() {
		return mWebView;
	}

	// zooms the page, laid out for a 650 wide design, to fit the dialog
	private void scaleWebView() {
		int htmlWidth = Constants.SMALL_HTML_DEFAULT_WIDTH;
		// The cast makes the division floating point rather than integer. For example, width 500
		// and a 24 dp status bar give 460 divided by htmlWidth.
		float scale = (float) (width - Tools.px2dp(this, getStatusBarHeight()) - 8 - 8) / htmlWidth;
		// The zoom is applied by running JavaScript in the loaded page, so it only has an effect
		// after the page has ended loading.
		getWebView().loadUrl("javascript:document.body.style.zoom = " + scale + ";");
	}

	@Override
	public void start(WebView view, String url, Bitmap favicon) {
		super.start(view, url, favicon);
		// The content is hidden again for every new load, so a half-rendered page is not seen.
		getMainLayout().setVisibility(View.GONE);
	}

	@Override
	public void end(WebView view, String url) {
		super.end(view, url);
		// The window is resized before the zoom and before the content is shown, so the page
		// appears already fitted.
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.width = Tools.dip2px(this, width) - getStatusBarHeight();
		attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(attr);
		scaleWebView();
		LogHelp.i("load end url: " + url);
		getMainLayout().setVisibility(View.VISIBLE);
		setCorner();
	}

	@Override
	public void urlLoading(WebView view, String url) {
		// While navigating, the window is square; end() later switches the height to WRAP_CONTENT.
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.width = Tools.dip2px(this, width) - getStatusBarHeight();
		attr.height = Tools.dip2px(this, width) - getStatusBarHeight();
		getWindow().setAttributes(attr);
	}

	@Override
	public void error(WebView view, int errorCode, String description, String failingUrl) {
		// The dialog can be cancelled; its button calls relod, which either reloads or returns to
		// the last page that is not inline data.
		showAlertDialog(LanguageUtil.getString(this, LanguageUtil.STRING_ID.tb_open_web_err_title),
				LanguageUtil.getString(this, LanguageUtil.STRING_ID.tb_open_web_err_info),	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				relod();
			}
		}, LanguageUtil.getString(this, LanguageUtil.STRING_ID.tb_refresh), true);
		if (mainLayout != null) {
			mainLayout.showPageError();
		}
	}

	/**
	 * For example, 1080x1920 px at density 3 gives 360 dp, so the result is 360; a screen 800 dp
	 * wide is capped at 500.
	 */
	private int calculateWebViewWidth() {
		int ret = 500;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int realWidthDp = Tools.px2dp(this, screenWidth <= screenHeight ? screenWidth : screenHeight);
		LogHelp.i("real screen width in dp: " + realWidthDp);
		if (realWidthDp < ret) {
			ret = realWidthDp;
		}
		return ret;
	}

	private int getStatusBarHeight(){
		Resources resources =this.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
		int statusBarHeight = resources.getDimensionPixelSize(resourceId );
		LogHelp.i("dbw","Status height:"+statusBarHeight);
		// When the public resource yields 0, the internal dimen class is read by reflection; if
		// that fails, 0 is returned.
		if (statusBarHeight==0){
			try {
				Class<?> dimenClass=Class.forName("com.android.internal.R$dimen");
				Object dimenObject=dimenClass.newInstance();
				int statusBarHeightResId=Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenObject).toString());
				statusBarHeight=getResources().getDimensionPixelSize(statusBarHeightResId);
				LogHelp.i("statusBarHeight reflect: "+statusBarHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * Sets a transparent window background with rounded corners; onResume and end() apply it again
	 * after the window attributes change.
	 */
	private void setCorner() {
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(Tools.dip2px(this, 10.0F));
		gd.setColor(Color.TRANSPARENT);
		getWindow().setBackgroundDrawable(gd);
	}

	private void registerEventReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(getPackageName() + Constants.ACTION_LOGIN_SUCCESS);
		this.registerReceiver(eventReceiver, filter);
	}

	private void unRegisterEventReceiver() {
		// Exceptions are ignored, for example when the receiver was never registered.
		try {
			this.unregisterReceiver(eventReceiver);
		} catch (Exception e) {
		}
	}
}
