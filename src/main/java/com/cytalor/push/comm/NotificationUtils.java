/*
 * Shared helper for the push code: it reads stored login fields and the device locale and returns
 * them URL-encoded for the push query, builds the foreground notification PushService needs, and
 * starts PushService. Callers use the single instance from getInstance, created on first use; it
 * holds no state of its own and reads preferences on every call.
 */
package com.cytalor.push.comm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cytalor.notifipush.CytalorNotificationPushHandler;
import com.cytalor.platform.comm.LogHelp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class NotificationUtils {

	private static NotificationUtils instance;

	public static NotificationUtils getInstance() {
		if (instance == null)
			instance = new NotificationUtils();
		return instance;
	}

	public String getUid(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key gives "", which encode returns unchanged.
		String uid = prefs.getString("tb_uid", "");
		return encode(uid);
	}

	public String getToken(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String token = prefs.getString("tb_token", "");
		return encode(token);
	}

	public String getLoginType(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing login type becomes -1 and is sent as "-1".
		int type = prefs.getInt("tb_login_type", -1);
		return encode(String.valueOf(type));
	}

	public String getOsVersion() {
		// Any exception while encoding leaves the empty string as the result.
		String tmp = "";
		try {
			tmp = encode(Build.VERSION.RELEASE);
		} catch (Exception e) {
		}
		return tmp;
	}
	/**
	 * For example "en-US"; letters and the hyphen pass through encoding unchanged.
	 */
	public String getLanguage() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry().toUpperCase();
		language = language + "-" + country;
		return encode(language);
	}

	/**
	 * An empty or null input is returned as is; otherwise it is form-encoded in UTF-8, for example
	 * a space becomes "+". If the charset is unsupported the original string is returned.
	 */
	private String encode(String string) {
		String tmp = string;
		if (!TextUtils.isEmpty(string)) {
			try {
				tmp = URLEncoder.encode(tmp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return tmp;
	}

	/**
	 * Shows a notification built from fixed text and the given bitmap.
	 */
	public void showNotification(Context context,Bitmap bitmap){
		new CytalorNotificationPushHandler(context,true,"11111","2222222",bitmap);
	}

	public void showNotification(Context context,int type){
		new CytalorNotificationPushHandler(context,true,"11111","2222222",type);
	}

	/**
	 * What NavService and PushService show while in the foreground: from API 26 the system takes
	 * only a notification with a channel (push channel "1") and a small icon.
	 */
	public Notification getForegroundNotification(Context context) {
		// Uses the application's own icon as the required small icon.
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Created here too because PushService calls this before it constructs
			// NotificationHandler.
			nm.createNotificationChannel(new NotificationChannel("1", "Notification", NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("1");
		}
		return builder.build();
	}

	/**
	 * A start request to a running service does not create a second instance, but onStartCommand
	 * runs again and triggers another fetch.
	 */
	public void startNotificationService(Context context){
		LogHelp.i("NotificationUtils startNotificationService");
		findPushService(context);
	}

	/**
	 * True when a running service has the given class name and its process name equals the string
	 * shown.
	 */
	private boolean isServiceStarted(List<ActivityManager.RunningServiceInfo> mServiceList, String serviceName) {

		boolean isStart = false;
		for (int i = 0; i < mServiceList.size(); i++) {
			if (serviceName.equals(mServiceList.get(i).service.getClassName()) && mServiceList.get(i).process.equals("com.cytalor.push.comm.PushService")) {
				isStart = true;
				break;
			}
		}

		return isStart;
	}

	//如果service已经启动，将不会重复启动
	private void findPushService(Context context) {
		Intent pushintent = new Intent(context, PushService.class);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 the started service has to call startForeground shortly, which
			// PushService does first in onCreate.
			context.startForegroundService(pushintent);
			LogHelp.i("NotificationUtils findPushService startForegroundService");
		} else{
			context.startService(pushintent);
			LogHelp.i("NotificationUtils findPushService startService");
		}

	}
}
