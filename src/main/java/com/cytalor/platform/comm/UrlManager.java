/*
 * Builds absolute https URLs for the platform's web pages and APIs by joining the HTTP prefix, a
 * host and a fixed path. Most builders get their host from getMobileHost, which prefers the host
 * held by CytalorGameSDK and falls back to MOBILE_HOST when that is empty. getEventUpload uses the
 * fixed API_HOST instead, and getHost picks the gray or default mobile host from the SDK debug
 * flag. HTTP and MOBILE_HOST are mutable statics, so reassigning either changes every URL built
 * afterwards.
 */
package com.cytalor.platform.comm;

import android.text.TextUtils;

import com.cytalor.platform.CytalorGameSDK;

public class UrlManager {
	
	public static final String TEST_MOBILE_HOST = "dev.mobile.gameplatform.example";
	public static final String TEST_API_HOST = "test.api.gameplatform.example";
	public static final String GRAY_API_HOST = "gray.api.gameplatform.example";
	public static final String GRAY_MOBILE_HOST = "gray.mobile.gameplatform.example";
	public static final String API_HOST = "hk.api.gameplatform.example";
	/**
	 * Not final, unlike the hosts above; getMobileHost, getHost and PreferenceHelper.getDebugHost
	 * all read it at call time as their fallback host.
	 */
	public static String MOBILE_HOST = "hk.mobile.gameplatform.example";

	/**
	 * Prefix of every URL built here; since it is not final, reassigning it changes all builders
	 * at once.
	 */
	public static String HTTP = "https://";

	public static String getHost() {
		// Logs "is debug" on every call, whichever branch is taken below.
		LogHelp.i("getHost", "is debug");
		
		String debug = null;
		// The SDK debug flag alone picks the host here, so this method ignores the host that
		// getMobileHost reads from the SDK.
		if (CytalorGameSDK.getInstance().isEnableDebug()) {
			LogHelp.i("UrlManager getHost", "debug = true");
			debug = HTTP + GRAY_MOBILE_HOST;
		} else {
			LogHelp.i("UrlManager getHost", "debug = false");
			debug = HTTP + MOBILE_HOST;
		}
		return debug;
	}
	
	/**
	 * 登陆页
	 * @return 
	 */
	public static String getWebMain() {
		String host = getMobileHost();
		return HTTP + host + "/index/login";
	}

	public static String getWebHome(){
		String host = getMobileHost();
		return HTTP + host + "/";
	}

	public static String getWebAccountSetting() {
		String host = getMobileHost();
		return HTTP + host + "/info";
	}
	
	public static String getWebPaymentLog() {
		String host = getMobileHost();
		return HTTP + host + "/info/paymentLog";
	}

	public static String getWebPayList() {
		String host = getMobileHost();
		return HTTP + host + "/paylist";
	}

	public static String getInfoBoardMsg(){
		String host = getMobileHost();
		// Ends with "?" so the caller can append the query parameters directly.
		return HTTP + host + "/api/push/getpushData?";
	}
	
	/**
	 * 	登陆API
	 * 	@return
	 */
	public static String getHttpLogin() {
		String host = getMobileHost();
		return HTTP + host + "/api/login";
	}

	public static String getHttpAutoLogin() {
		String host = getMobileHost();
		return HTTP + host + "/api/user/autologin";
	}
	
	public static String getSilencLogin() {
		String host = getMobileHost();
		return HTTP + host + "/api/user/newLogin";
	}

	/**
	 * 	充值API
	 * 	@return
	 */
	public static String getHttpPostPayment() {
		String host = getMobileHost();
		return HTTP + host + "/api/payment/newAndroid";
	}

	public static String getAmazonHttpPostPayment() {
		String host = getMobileHost();
		return HTTP + host + "/api/payment/androidamazon";
	}

	/**
	 * 	三星充值API
	 * 	@return
	 */
	public static String getHttpPayment() {
		String host = getMobileHost();
		return HTTP + host + "/api/payment/androidSamsung";
	}

	/**
	 * 	充值列表
	 *	@return
	 */
	public static String getHttpBillingList() {
		String host = getMobileHost();
		// Ends with "app_id=", so the caller must append the app id for a complete URL.
		return HTTP + host + "/api/paylist/android?app_id=";
	}

	/**
	 * 	获取浮动按钮列表
	 * 	@return
	 */
	public static String getHttpGetNav() {
		String host = getMobileHost();
		return HTTP + host + "/api/navigation/index";
	}

	/**
	 * 	切换语言API
	 * 	@return
	 */
	public static String getHttpLanguage() {
		String host = getMobileHost();
		return HTTP + host + "/api/navigation/language";
	}

	/**
	 * 	充值
	 * 	@return
	 */
	public static String getWebPaymentList() {
		String host = getMobileHost();
		return HTTP + host + "/androidpay";
	}

	/**
	 * 	三星选择支付方式
	 * 	@return
	 */
	public static String getWebSelectPay() {
		String host = getMobileHost();
		return HTTP + host + "/androidpay/selectPay";
	}

	/**
	 * 	上传页面报错错误
	 * 	@return
	 */
	public static String getPayReportError() {
		String host = getMobileHost();
		return HTTP + host + "/api/pay/reporterror";
	}

	/**
	 * 	登出
	 * 	@return
	 */
	public static String getLogout() {
		String host = getMobileHost();
		return HTTP + host + "/api/user/logout";
	}

	/**
	 * 	事件上传
	 * 	@return
	 */
	public static String getEventUpload() {
		// Uses the fixed API_HOST, so event uploads ignore both the SDK host and the debug flag.
		String host = API_HOST;
		return HTTP + host + "/event/log?event_type=mobile";
	}

	/**
	 * 	新的获取浮动列表
	 * 	@return
	 */
	public static String getNavNew() {
		String host = getMobileHost();
		return HTTP + host + "/api/navigation/getNew?";
	}

	/**
	 * 	新的登出方式
	 * 	@return
	 */
	public static String getNewLogout() {
		String host = getMobileHost();
		return HTTP + host + "/info/newLogout";
	}

	/**
	 * 	获取OrderId
	 * 	@return
	 */
	public static String getGooglePayOrderId() {
		String host = getMobileHost();
		return HTTP + host + "/api/payment/initOrder";
	}

	/**
	 * 	游戏初始化
	 * 	@return
	 */
	public static String getPlayInit() {
		String host = getMobileHost();
		return HTTP + host + "/api/game/init";
	}

	/**
	 *	根据source返回Url
	 * 	@param source
	 * 	@return url
	 */
	public static String getFullUrl(String source) {
		String path = source; 
		// Adds a leading slash only when one is missing: "info/paymentLog" becomes
		// "/info/paymentLog", "/info" stays unchanged, and a null source skips this branch and is
		// joined as the text "null".
		if (null != path && !path.startsWith("/")) {
			path = "/" + path;
		}
		return HTTP + getMobileHost() + path;
	}
	
	private static String getMobileHost(){
		String host = CytalorGameSDK.getInstance().getHost();
		// A null or empty host from the SDK both fall back: with no host set, getWebHome returns
		// HTTP + MOBILE_HOST + "/".
		if (TextUtils.isEmpty(host)) {
			host = MOBILE_HOST;
		}
		return host;
	}
	/**
	 * 	消费上报api
	 * 	@return url
	 */
	public static String getConsumHost(){
		String host = getMobileHost();
		return HTTP + host + "/api/pay/reportconsume";
	}
	
	public static String reportInfo(){
		String host = getMobileHost();
		return HTTP + host + "/api/user/reportInfo";
	}

	/**
	 * 	推送消息api
	 * 	@return url
	 */
	public static String getPushHost() {
        String host = getMobileHost();

        return HTTP + host + "/api/push/index";
    }

}
