/*
 * Keeps SDK session, display and reporting values as single keys in the app's default
 * SharedPreferences, with a static setter and getter per value that reopen the same store on every
 * call. Setters write through an editor and call commit, so each write finishes on the calling
 * thread; most return commit's result, but the void setters drop it. Getters return a fixed
 * default when the key is absent, so an empty string, -1 or 0 can mean "never saved". getDebugHost
 * falls back to UrlManager's mobile host, and the daily report flag uses today's date as its key.
 */
package com.cytalor.platform.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Has no fields; every method goes straight to the default preferences file, so each key string
 * used here must stay distinct from the rest or two values would overwrite each other.
 */
public class PreferenceHelper {
	/**
	 * 	登陆类型
	 * 
	 * 	@param context
	 * 	@param loginType	登陆类型
	 * 	@return
	 */
	protected static boolean setLoginType(Context context, int loginType) {
		// Fetched again on each call rather than cached, so the method needs only a valid Context
		// and works from any caller.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("tb_login_type", loginType);
		// commit blocks until the change is written and returns false if the write failed, which
		// is why this and most other setters return its result.
		return editor.commit();
	}

	/**
	 * Returns -1 when no login type has been stored, so -1 marks that setLoginType has never
	 * succeeded.
	 */
	public static int getLoginType(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getInt("tb_login_type", -1);
	}

	/**
	 * 	用户名
	 * 
	 * 	@param context
	 * 	@param username 用户名
	 * 	@return
	 */
	protected static boolean setUsername(Context context, String username) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("tb_username", username);
		return editor.commit();
	}
	
	/**
	 * Gives an empty string rather than null when no username is stored, so callers can test with
	 * isEmpty.
	 */
	protected static String getUsername(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_username", "");
	}

	/**
	 * 	密码: never kept on the device (silent login uses uid and token); removes any stored copy
	 * 	@param context
	 * 	@param password 密码
	 * 	@return
	 */
	protected static boolean setPassword(Context context, String password) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// The password argument is never written; the call only deletes the tb_password key, so
		// getPassword afterwards returns its empty default.
		editor.remove("tb_password");
		return editor.commit();
	}
	
	/**
	 * Reads the key that setPassword deletes, so after any setPassword call this yields an empty
	 * string.
	 */
	protected static String getPassword(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_password", "");
	}

	/**
	 * 	用户uid
	 * 	@param context
	 * 	@param uid
	 * 	@return
	 */
	protected static boolean setUid(Context context, String uid) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("tb_uid", uid);
		return editor.commit();
	}
	
	/**
	 * An empty result means no uid has been saved; nothing here checks that uid and token were
	 * saved together.
	 */
	public static String getUid(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_uid", "");
	}

	protected static boolean setToken(Context context, String token) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// Stored as plain text next to tb_uid; the two are written by separate calls, each with
		// its own commit.
		editor.putString("tb_token", token);
		return editor.commit();
	}
	
	public static String getToken(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_token", "");
	}

	/**
	 * 	客户端versioncode
	 * 	@param context
	 * 	@param versioncode
	 * 	@return
	 */
	public static boolean setVersionCode(Context context, String versioncode) {
		// The version code is kept as a String, so callers compare text, not numbers.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("tb_versioncode", versioncode);
		return editor.commit();
	}
	
	public static String getVersionCode(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_versioncode", "");
	}

	/**
	 *	缓存充值列表
	 * 	@param context
	 * 	@param paylist
	 * 	@return
	 */
	protected static boolean setTBPayList(Context context, String paylist) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// The list is cached as one raw string; nothing here checks its format, so readers must
		// parse and validate it.
		editor.putString("tb_paylist", paylist);
		return editor.commit();
	}
	
	/**
	 * Returns an empty string before the first successful setTBPayList, which parsers must handle.
	 */
	public static String getTBPayList(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_paylist", "");
	}

	protected static boolean setGPPayList(Context context, String paylist) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// Kept under its own key so the Google Play list and the other list can be cached side by
		// side without overwriting each other.
		editor.putString("tb_googleplaypaylist", paylist);
		return editor.commit();
	}
	
	public static String getGPPayList(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_googleplaypaylist", "");
	}

	/**
	 * 	保存浮动按钮列表
	 * 	@param context 	Android上下文
	 * 	@param navjson	浮动按钮内容
	 * 	@return	是否保存成功
	 */
	public static boolean setNavJson(Context context, String navjson) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// Saved as raw text and returned unchanged by getNavJson, with an empty string when
		// nothing was saved.
		editor.putString("tb_navjson", navjson);
		return editor.commit();
	}
	
	public static String getNavJson(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_navjson", "");
	}

	/**
	 * 	保存浮动按钮X
	 * 	@param context Android上下文
	 * 	@param x 浮动按钮X坐标
	 * 	@return 是否保存成功
	 */
	public static boolean setNavX(Context context, int x) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// The X and Y coordinates go under separate keys with separate commits, so one can be
		// saved while the other fails.
		editor.putInt("tb_nav_x", x);
		return editor.commit();
	}
	
	public static int getNavX(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when unset, the same as a saved X of 0, so the two cases cannot be told apart.
		return preference.getInt("tb_nav_x", 0);
	}

	/**
	 * 	保存浮动按钮Y
	 * 	@param context Android上下文
	 * 	@param y 浮动按钮Y坐标
	 * 	@return 是否保存成功
	 */
	public static boolean setNavY(Context context, int y) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("tb_nav_y", y);
		return editor.commit();
	}
	
	public static int getNavY(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 0 like getNavX, so an unsaved position reads as the point (0, 0).
		return preference.getInt("tb_nav_y", 0);
	}

	/**
	 * 	保存游戏服务器
	 * 	@param context Android上下文
	 * 	@param gameserver 游戏服务器
	 * 	@return 是否保存成功
	 */
	public static boolean setGameServer(Context context, String gameserver) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("tb_gameserver", gameserver);
		return editor.commit();
	}
	
	public static String getGameServer(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string when no game server has been saved.
		return preference.getString("tb_gameserver", "");
	}

	/**
	 * 	是否启用Debug
	 * 	@param context
	 * 	@param enabledebug
	 * 	@return
	 */
	public static boolean setEnableDebug(Context context, boolean enabledebug) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("tb_enabledebug", enabledebug);
		return editor.commit();
	}
	
	public static boolean isEnableDebug(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so debug is off until setEnableDebug(context, true) has been
		// committed.
		return preference.getBoolean("tb_enabledebug", false);
	}

	/**
	 * 	设置Debug Host
	 * 	@param context
	 * 	@param host
	 * 	@return
	 */
	public static boolean setDebugHost(Context context, String host) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("tb_debughost", host);
		return editor.commit();
	}
	
	public static String getDebugHost(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Two fallbacks cover two cases: if the key is absent, getString returns MOBILE_HOST; if
		// an empty string was stored, the isEmpty check below replaces it with MOBILE_HOST, so the
		// result is never empty unless MOBILE_HOST itself is.
		String host = preference.getString("tb_debughost", UrlManager.MOBILE_HOST);
		if(TextUtils.isEmpty(host)){
			// MOBILE_HOST is a non-final static read at call time, so the fallback follows any
			// reassignment made elsewhere.
			host = UrlManager.MOBILE_HOST;
		}
		return host;
	}

	/**
	 * 	保存UserAgent
	 * 	@param context
	 * 	@param userAgent
	 * 	@return
	 */
	public static boolean setUserAgent(Context context, String userAgent) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("tb_user_agent", userAgent);
		return editor.commit();
	}
	
	public static String getUserAgent(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_user_agent", "");
	}

	public static boolean setScreenOrientation(Context context, int screenOrientation) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Same write as the other setters, chained into one expression; the boolean result is
		// still commit's success flag.
		return preference.edit().putInt("tb_screen_orientation", screenOrientation).commit();
	}
	
	public static int getScreenOrientation(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to portrait when no orientation was saved; other stored ints are returned as
		// given, without a range check.
		return preference.getInt("tb_screen_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public static boolean setAppId(Context context, String appId) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored and returned as a String; an empty result means no app id has been saved.
		return preference.edit().putString("tb_app_id", appId).commit();
	}

	public static String getAppId(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_app_id", "");
	}
	
	public static boolean setTitleFrame(Context context, String frame) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.edit().putString("tb_frame", frame).commit();
	}

	public static String getTitleFrame(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_frame", "");
	}
	
	public static boolean setWebViewCacheVersionCode(Context context, int versionCode) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.edit().putInt("tb_web_cache_version", versionCode).commit();
	}

	public static int getWebViewCacheVersionCode(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns -1 when no cache version was saved, so -1 stands for "no cached version
		// recorded".
		return preference.getInt("tb_web_cache_version", -1);
	}
	
	public static boolean setWebViewFrameColor(Context context, String color) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// The colour is kept as text, in whatever form the caller passed; no format is enforced
		// here.
		return preference.edit().putString("tb_web_frame_color", color).commit();
	}

	public static String getWebViewFrameColor(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_web_frame_color", "");
	}
	
	public static boolean setGameServerId(Context context, String server_id) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Server id is kept as a String under tb_server_id, separate from the server text saved by
		// setGameServer.
		return preference.edit().putString("tb_server_id", server_id).commit();
	}

	public static String getGameServerId(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_server_id", "");
	}
	
	public static boolean setRoleId(Context context, String role_id) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Role id is stored as text; empty string when unset.
		return preference.edit().putString("tb_role_id", role_id).commit();
	}

	public static String getRoleId(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_role_id", "");
	}
	
	// 是否是第一次登陆
	public static void setIsFirstTimeLogin(Context context, boolean isFirstTime){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns void, so a failed commit here goes unreported to the caller.
		preference.edit().putBoolean("tb_is_firsttime_login", isFirstTime).commit();
	}
	
	public static boolean getIsFirstTimeLogin(Context context){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so a fresh install reads as a first-time login until false is saved.
		return preference.getBoolean("tb_is_firsttime_login", true);
	}
	
	// 上次展示公告的时间
	public static void setLastShowInfoBoardTime(Context context, long time){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// The time is stored as a raw long; its unit is whatever the caller passed.
		preference.edit().putLong("tb_last_show_board_time", time).commit();
	}
	
	public static long getLastShowInfoBoardTime(Context context){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to the current time, so with nothing stored, now minus this value gives about
		// 0, as if the board had just been shown.
		return preference.getLong("tb_last_show_board_time", System.currentTimeMillis());
	}
	
	// 是否今天不显示
	public static void setIsNotShowBoardToday(Context context, boolean isNotShowToday){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored under tb_is_showboard_today, but the value is isNotShowToday itself: true is what
		// the not-show flag was set to.
		preference.edit().putBoolean("tb_is_showboard_today", isNotShowToday).commit();
	}
	
	public static boolean getIsNotShowBoardToday(Context context){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so the not-show flag is off until it is saved.
		return preference.getBoolean("tb_is_showboard_today", false);
	}
	
	// 通知权限是否被允许
	public static void setIsPermissionGranted(Context context, boolean isGranted){
		// Written in one chained call; the commit result is discarded because the method is void.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tb_is_permission_granted", isGranted).commit();
	}
	
	/**
	 * Defaults to false, so permission counts as not granted until a value is saved.
	 */
	public static boolean getIsPermissionGrandted(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tb_is_permission_granted", false);
	}
	
	public static void setAlertPermissionShow(Context context, boolean isShow){
		// Its key differs from setIsPermissionGranted's only by the _show suffix, so the two flags
		// are stored apart.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tb_is_permission_granted_show", isShow).commit();
	}
	
	public static boolean getAlertPermissionShow(Context context){
		// Defaults to true, so the alert counts as showable until false is saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tb_is_permission_granted_show", true);
	}

	public static boolean isReportActive(Context context){
		// A new formatter per call uses the device's default locale and time zone, so "today"
		// follows local midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());

		// The key is the bare date string with no tb_ prefix; on a new local day the key changes,
		// so this returns false until setReportActive runs again that day.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(date, false);
	}
	
	public static void setReportActive(Context context){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());

		// Each day's flag goes under that day's own key, and nothing here removes older keys, so
		// they accumulate in the file.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(date, true).commit();
	}
	
	
	// 游客登录判断登陆之后是否弹框
	public static boolean setShowGuestDialog(Context context, boolean hasShow){
		// Unlike the other flag setters near it, this one returns commit's result.
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tb_show_guest_dialog", hasShow).commit();
	}
	
	public static boolean hasShowGuestDialog(Context context){
		// Defaults to false, so the guest dialog counts as not yet shown.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tb_show_guest_dialog", false);
	}

	public static boolean setGaId(Context context, String gaId){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("tb_ga_id", gaId);
		// Stored as text; getGaId returns an empty string until this commit succeeds.
		return editor.commit();
	}

	public static String getGaId(Context context){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("tb_ga_id", "");
	}
}
