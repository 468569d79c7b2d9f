/*
 * Shared string keys, intent action suffixes and integer codes used by the login, billing,
 * info-board and consumption code. Action and permission strings begin with a dot because callers
 * prefix them with the package name, as BillingReceiver does.
 */
package com.cytalor.platform.comm;

public class Constants {
    //支付测试开关
    public static boolean bIsPayTest = false;
    public static String gStrPrice = "";//测试价格

    //Intent ACTION
	public static final String BILLING_ACTION = ".cytalor.action.billing";
	public static final String NAVSERVICE_ACTION = ".cytalor.action.navservice";
	public static final String NOTICE_ACTION = ".cytalor.action.notice";
    public static final String ACTION_LOGIN_SUCCESS = ".cytalor.action.LOGIN_SUCCESS";
	// signature permission that a sender of these actions must hold before API 33
	public static final String RECEIVER_PERMISSION = ".cytalor.permission.RECEIVER";
	
	//支付控制
	public static final String KEY_PAY_TYPE = "pay_type";
	public static final String PAY_TYPE_GOOGLE = "google_pay";
	public static final String PAY_TYPE_THIRD_PARTY = "third_party";
	/**
	 * Receivers match the extra key by its exact string, so senders must use this constant rather
	 * than retyping the key.
	 */
	public static final String KEY_BILLING_STATUS = "biiling_status";
	public static final String KEY_BILLING_RESULT = "billing_ret";
	
	//Handle Message
	public static final int AUTO_LOGIN_SUCCESS = 8;
	public static final int AUTO_LOGIN_FAILED = 9;
	public static final int SILENCE_LOGIN_FAILED = 7;
	public static final int INFO_BOARD_WIDTH = 720;
	public static final int INFO_BOARD_CLOSED = 10;
	public static final int SHOW_INFO_BOARD_FAILED = 11;
	//定义返回码
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAILED = 1;
    public static final int REGISTER_SUCCESS = 2;
    public static final int GAME_SERVER_NOT_EXIST = 3;
    public static final int EXIT_ACCOUNT = 4;
    public static final int LOGIN_CANCEL = 5;
    //游客升级
    public static final int GUEST_UPGRADE = 6;
    //请求签名用的 MD5 密钥
    protected static final String MD5_KEY = "YOUR_MD5_KEY";
    
    //保留的原status code
    @Deprecated
    public static final int LOGINSUCCESS = 0;
    /**
     * These have the same values as the LOGIN_* codes above, so either name matches the same
     * broadcast; GuestLoginTask still sends LOGINFAILED.
     */
    @Deprecated
    public static final int LOGINFAILED = 1;
    @Deprecated
    public static final int REGISTERSUCCESS = 2;
    @Deprecated
    public static final int GAMESERVERNOTEXIST = 3;
    @Deprecated
    public static final int EXITACCOUNT = 4;
    @Deprecated
    public static final int LOGINCANCEL = 5;

    public static final int ALERT_PERMISSION_REQUEST = 18888;

    /**
     * Status values read from the billing status extra and translated by
     * BillingReceiver.getStatus; BILLING_CANCEL is also used when that extra is absent.
     */
    public static final int BILLING_SUCCESS = 10001;
	public static final int BILLING_FAIL = 10002;
	public static final int BILLING_CANCEL = 10003;
	public static final int BILLING_WAIT = 10004;
	
	public static final int WEBVIEW_TITLE_BAR_ID = 20000;
    
    //小html提示框的宽
    public static final int SMALL_HTML_DEFAULT_WIDTH = 650;

    /**
     * Parameter names for reporting a consumption, grouped in a nested class and referenced as
     * Constants.Consume.
     */
    public static final class Consume {
        public static final String CP_GAME_ID = "game_id";
        public static final String CP_SERVER_ID = "server_id";
        public static final String CP_TRAFFIC_ID = "traffic_id";
        public static final String CP_TIME_STAMP = "time";

        public static final String CP_CONSUME_AMOUNT = "amount";

        public static final String CP_ITEM_ID = "cp_item_id";
        public static final String CP_ITEM_NAME = "cp_item_name";
        public static final String CP_ITEM_AMOUNT = "cp_item_amount";

    }
}
