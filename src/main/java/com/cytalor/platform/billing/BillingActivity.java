package com.cytalor.platform.billing;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cytalor.platform.BaseActivity;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.view.MainLayout;

/**
 * The third-party payment page for the "pay_id" extra; the page reports through CytalorPfJs.
 */
public class BillingActivity extends BaseActivity {

	private WebView mWebView;
	private String payId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payId = getIntent().getStringExtra("pay_id");
		String url = UrlManager.getWebPaymentList() + "?pay_id=" + payId + "&back_url=" + CytalorGameSDK.getInstance().getGameServer(this);
		loadUrl(Tools.Paramet(url, this));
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
		BillingResult ret = new BillingResult();
		ret.product_id = payId;
		Tools.sendBillingBroadcast(this, Constants.PAY_TYPE_THIRD_PARTY, null, null, Constants.BILLING_CANCEL, ret);
		finish();
	}
}
