/*
 * Fetches push messages from a server and turns each entry into a notification or an icon push.
 * fetchData builds a query URL, getPushData posts a form to it on the worker thread, and
 * onPostExecute reads status, push_interval and push_trigger from the reply. A positive interval
 * goes to the listener set through setPushChangeNotify. When triggered, current notifications are
 * cancelled and dispatchPushData hands each data entry to IconPushHandler (type 1) or
 * CytalorNotificationPushHandler (type 2). The constructor creates channel "1" on API 26 and later
 * before any fetch can post to it.
 */
package com.cytalor.push;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.notifipush.CytalorNotificationPushHandler;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.push.comm.NotificationUtils;
import com.cytalor.push.iconpush.IconPushHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NotificationHandler {

	private NotificationManager mNotificationManager;
	private Context context;
	private String userAgent;
	private String androidid;

	/**
	 * Resource id of the notification layout, passed unchanged to CytalorNotificationPushHandler
	 * for type 2 entries.
	 */
	private int layoutid;

	/**
	 * May stay null; onPostExecute checks it before reporting an interval.
	 */
	private PushChangeNotify notifier;

	public NotificationManager getNotificationManager() {
		return mNotificationManager;
	}

	public NotificationHandler(Context context, String ua, int layoutid) {
		this.context = context;
		this.userAgent = ua;
		// Read once here and reused in every form body built by getPushData.
		this.androidid = Tools.getDeviceID(context);
		this.layoutid = layoutid;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Same id and settings as NotificationUtils.getForegroundNotification, so both refer
			// to one channel.
			NotificationChannel channelbody = new NotificationChannel("1", "Notification", NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(channelbody);
		}
		LogHelp.i("NotificationHandler onCreate");
	}

	/**
	 * Builds a tag such as "en-US" from the default locale; an empty country gives "en-". It is
	 * not URL-encoded because UrlEncodedFormEntity encodes the form body.
	 */
	private String getLanguageEnv() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry().toUpperCase();
		language = language + "-" + country;
		return language;
	}

	public void fetchData() {
		LogHelp.i("remote", "push fetch data");
		new PoolAsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {

				String host = "";
				String scheme = "https://";
				// The debug switch sends requests over plain http to the stored debug host,
				// otherwise over https to UrlManager.MOBILE_HOST.
				if (PreferenceHelper.isEnableDebug(context)){
					host = PreferenceHelper.getDebugHost(context);
					scheme = "http://";
				} else{
					host = UrlManager.MOBILE_HOST;
				}

				// The NotificationUtils values arrive already URL-encoded, while app id and device
				// id are appended as returned; imei and msisdn are sent with empty values.
				String url = scheme + host + "/api/push/index" + "?"
						+ "uid=" + NotificationUtils.getInstance().getUid(context) + "&" 
						+ "token=" + NotificationUtils.getInstance().getToken(context) + "&"
						+ "app_id=" + Tools.getAppId(context) + "&" 
						+ "type=" + NotificationUtils.getInstance().getLoginType(context) + "&"
						+ "device_id=" + Tools.getDeviceID(context) + "&" 
						+ "imei=" + "&" 
						+ "msisdn=" + "&" 
						+ "language=" + NotificationUtils.getInstance().getLanguage() + "&"
						+ "os_version=" + NotificationUtils.getInstance().getOsVersion() + "&"
						+ "sdkVersion=" + CytalorGameSDK.SDK_VERSION;

				// A null result stands for any failure, which onPostExecute treats as nothing to
				// do.
				return getPushData(url);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				try {
					// This "status" is a field in the JSON body, separate from the HTTP status
					// checked in getPushData; a missing push_interval or push_trigger throws and
					// skips the rest.
					if (json != null && json.getInt("status") == 200) {
						int interval = json.getInt("push_interval");
						boolean push_trigger = json.getBoolean("push_trigger");

						// Only positive intervals are reported, so 0 or a negative value keeps the
						// current alarm schedule.
						if (notifier != null && interval > 0) {
							notifier.onNewInterval(interval);
						}

						if (push_trigger && json.has("data")) {
							// Clearing first makes each delivered batch replace the notifications
							// of the previous one.
							mNotificationManager.cancelAll();

							JSONArray data_ja = json.getJSONArray("data");

							dispatchPushData(data_ja);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}.execute();
	}

	/**
	 * Blocks until the request completes, so it must run off the main thread as fetchData does.
	 * Returns null on any non-200 status or any exception, including a body that is not valid
	 * JSON.
	 */
	public JSONObject getPushData(String url) {
		JSONObject pushjson = null;
		HttpPost request = new HttpPost(url);
		request.setHeader("User-Agent", userAgent);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("language",
				getLanguageEnv()));

		nameValuePairs.add(new BasicNameValuePair("device_id", androidid));

		nameValuePairs.add(new BasicNameValuePair("app_id", Tools
				.getAppId(context)));

		HttpClient client = new DefaultHttpClient();
		try {
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				LogHelp.i("push", "result: " + result);
				pushjson = new JSONObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on error, releasing the connection for each request.
			client.getConnectionManager().shutdown();
		}
		return pushjson;
	}

	/**
	 * Each entry needs landingpage, creative, trackingpiexl, title and type; a missing field
	 * throws and the silent catch ends the loop, so entries already shown stay and later ones are
	 * skipped. Types other than 1 and 2 are passed over.
	 */
	private void dispatchPushData(JSONArray data_ja) {
		if (data_ja != null) {
			try {
				for (int i = 0; i < data_ja.length(); i++) {
					JSONObject data = data_ja.getJSONObject(i);
					if (!TextUtils.isEmpty(data.toString())) {
						String url = data.getString("landingpage");
						String picurl = data.getString("creative");
						// required field: throws if absent, aborting the dispatch
						data.getString("trackingpiexl");
						String title = data.getString("title");
						int type = data.getInt("type");
						if (type == 1) {
							new IconPushHandler(context, title, url, picurl);
						} else if (type == 2) {

							// Type 2 entries additionally need is_ad, can_clean, title1 and
							// title2.
							boolean isAD = data.getBoolean("is_ad");

							boolean canClean = data.getBoolean("can_clean");
							String title1 = data.getString("title1");
							String title2 = data.getString("title2");

							new CytalorNotificationPushHandler(context, title,
									url, picurl, isAD, canClean, title1, title2, layoutid);

						}
					}
				}

			} catch (Exception ignored) {

			}
		}
	}

	public void setPushChangeNotify(PushChangeNotify listener) {
		notifier = listener;
	}

	/**
	 * Receives the server's push_interval from onPostExecute, only when it is greater than zero.
	 */
	public interface PushChangeNotify {

		public void onNewInterval(int newinterval);
	}
}
