/*
 * A sticky foreground service that polls for push messages on a repeating alarm. onCreate goes to
 * the foreground, builds a NotificationHandler with itself as the interval listener, clears old
 * notifications and arms a wake-up alarm. The alarm's broadcast reaches pushFireReceiver, which
 * starts the service again, so each onStartCommand runs fetchData. A new server interval re-arms
 * the alarm through onNewInterval, and onDestroy cancels the alarm and unregisters the receiver.
 */
package com.cytalor.push.comm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.push.NotificationHandler;

public class PushService extends Service implements
		NotificationHandler.PushChangeNotify {

	private NotificationHandler mNotificationHandler;

	private static final String ACTION_GET_DATA = "com.cytalor.platform.push.ACTION_GET_DATA";
	/**
	 * Repeat period in milliseconds, one hour by default; onNewInterval replaces it with the
	 * server value as given.
	 */
	private int get_data_interval = 3600 * 1000;
	/**
	 * Kept so unRegisterAlarm cancels the same alarm that registerAlarm set.
	 */
	private PendingIntent pi;

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		startForeground(1, NotificationUtils.getInstance().getForegroundNotification(this));

		// Looked up by name; getIdentifier gives 0 when no such layout exists.
		int layoutid = getResources().getIdentifier("cytalor_notification_title", "layout", getPackageName());
		mNotificationHandler = new NotificationHandler(PushService.this, getUa(PushService.this), layoutid);
		mNotificationHandler.setPushChangeNotify(PushService.this);
		mNotificationHandler.getNotificationManager().cancelAll();
		registerAlarm();
		LogHelp.i("PushService onCreate");
	}

	public String getUa(Context context) {
		return PreferenceHelper.getUserAgent(context);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogHelp.i("PushService onStartCommand");
		if (mNotificationHandler != null) {
			mNotificationHandler.fetchData();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unRegisterAlarm();
		LogHelp.i("PushService onDestroy");
		super.onDestroy();
	}

	private void registerAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent a = new Intent(ACTION_GET_DATA);
		pi = PendingIntent.getBroadcast(this, 0, a,PendingIntent.FLAG_UPDATE_CURRENT);
		// First fire about 5 seconds after arming, then every get_data_interval milliseconds;
		// FLAG_UPDATE_CURRENT reuses the matching PendingIntent.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000,get_data_interval, pi);

		IntentFilter ifr = new IntentFilter(ACTION_GET_DATA);
		// Registered at runtime, so alarm broadcasts are handled only while this service exists.
		registerReceiver(pushFireReceiver, ifr);
	}

	private void unRegisterAlarm() {
		// Failures are swallowed, for example unregistering a receiver that is not registered.
		try {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			unregisterReceiver(pushFireReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * The service is already running, so this start only delivers onStartCommand, which fetches
	 * data.
	 */
	private void launchPush() {
		Intent i = new Intent(getApplicationContext(), PushService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(i);
			LogHelp.i("PushService launchPush startForegroundService");
		} else {
			startService(i);
			LogHelp.i("PushService launchPush startService");
		}

	}

	private BroadcastReceiver pushFireReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent i) {
			if (i != null) {
				String action = i.getAction();
				if (action != null && ACTION_GET_DATA.equals(action)) {
					LogHelp.i("PushService pushFireReceiver", "fired");
					launchPush();
				}
			}
		}
	};

	@Override
	public void onNewInterval(int newinterval) {
		LogHelp.i("PushService Override");
		// Example: the server sends 7200000 while the period is 3600000, so the alarm is re-armed,
		// first firing 5 seconds later; an unchanged value leaves it alone.
		if (newinterval > 0 && newinterval != get_data_interval) {
			LogHelp.i("PushService Override in");
			get_data_interval = newinterval;
			try {
				unRegisterAlarm();
				registerAlarm();
			} catch (Exception e) {
			}
		}
	}

}
