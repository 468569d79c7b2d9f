/*
 * Fetches the navigation toolbar configuration on a background worker, caches it in preferences,
 * and passes the result to the main thread. refereshNavgationBar starts the service;
 * onHandleIntent posts the request, parses the reply or falls back to the cache, records a new
 * version code, and sends a message. The handler stores the data in the window holder, shows the
 * floating button or requests overlay permission, and starts the image downloads.
 */
package com.cytalor.platform.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.avazu.lib.imageloader.widget.BasicLazyLoadImageView;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.bean.NavItemInfo;
import com.cytalor.platform.bean.Navigation;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.LoginUtil;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.http.HttpTools;
import com.cytalor.platform.manager.MyWindowManager;
import com.cytalor.push.comm.NotificationUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  加载网络的工具栏数据
 */ 
public class NavService extends IntentService {
	/**
	 * Message code the handler uses to spot navigation updates.
	 */
	private static final int MSG_UPDATE_NAV = 10086;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    LogHelp.i("NavService", "handleMessage");
			switch (msg.what) {
				case MSG_UPDATE_NAV:
					Navigation info = (Navigation) msg.obj;
					MyWindowManager.getInstance(getApplicationContext()).setNavigation(info);
					// Showing needs both the SDK's in-app check for this service and a logged-in
					// user.
					if (CytalorGameSDK.getInstance().isInMyApp(NavService.this)
							&& LoginUtil.getInstance().isLogin()  ) {
					    // arg1 is 1 for requests started with "initialize" true; those only store
					    // the data and prefetch images.
					    if(msg.arg1 == 0){
                            if (PreferenceHelper.getIsPermissionGrandted(NavService.this)) {
                                // 显示半透明按钮
                                LogHelp.i("NacService showTbButton");
                                MyWindowManager.getInstance(getApplicationContext()).showTbButton(getApplicationContext(),info);
                            }else {
                                LogHelp.i("NacService requestSystemAlertPermisssion");
                                CytalorGameSDK.getInstance().requestSystemAlertPermisssion();
                            }
					    }
					}
					// Prefetching runs whether or not the button was shown.
					preDownloadImgs(info);
					break;
				default:
					break;
		}
	}
	};

	public static void refereshNavgationBar(Context context) {
		Intent intent = new Intent(context, NavService.class);
		// API 26 and up need startForegroundService, which is matched by the startForeground call
		// in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}
	
	public NavService() {
		super("NAV_SERVICE");
		
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Promotes the service to the foreground with notification id 1 before any work is done.
		startForeground(1, NotificationUtils.getInstance().getForegroundNotification(this));
		LogHelp.i("NacService", "onCreate");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogHelp.i("NacService", "startDownloadPic");
		JSONObject ret = fetchToolsBarConfig();
		Navigation info = parseToolsBarConfig(ret);
		// The version code is saved only when it differs from the stored one, and the next request
		// sends it.
		if(checkNavigationNew(info)){
            PreferenceHelper.setVersionCode(this, info.getVersionCode());
		}
		// A missing extra counts as false, which lets the handler show the button.
		boolean initialize = intent.getBooleanExtra("initialize",false);
		// Null when both the server reply and the cache gave nothing, so no message is sent.
		if(info != null){
			showNavBar(info,initialize);
		}
	}
	
	private void showNavBar(Navigation info,boolean initialize){
		LogHelp.i("NacService", "showNavBar");
		// Moves the parsed data from the worker thread to the main-thread handler.
		Message msg = mHandler.obtainMessage(MSG_UPDATE_NAV);
		msg.obj = info;
		msg.arg1 = initialize?1:0;
		msg.sendToTarget();
	}
	
	private JSONObject fetchToolsBarConfig() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the last stored version code along with the common parameters added by
		// Tools.appendParams.
		map.put("version_code", PreferenceHelper.getVersionCode(this));
		map = Tools.appendParams(map,this);
		return HttpTools.httpPost(this,UrlManager.getNavNew(), map);
	}
	
	private Navigation parseToolsBarConfig(JSONObject ret) {
		Navigation info = null;
		if(ret == null){
			// 服务器失败时读取缓存
			info = fromCached();
		}else {
			try {
				LogHelp.i("NacService" + " parseToolsBarConfig", ret.toString());
				int retCode = ret.optInt("status");
				// Only status 200 is used; any other status reads the cache.
				if (retCode == 200) {				
					JSONObject jdata = ret.optJSONObject("data");
					String webFrameBack = jdata.optString("web_frame_color");
					PreferenceHelper.setWebViewFrameColor(this,webFrameBack);
					
					JSONObject jnavigation = jdata.optJSONObject("navigation");
					info = new Navigation(jnavigation);
					// This cached navigation JSON is what fromCached reads back later.
					PreferenceHelper.setNavJson(this, jnavigation.toString());
					
					JSONObject jFrameJson = jdata.optJSONObject("frame");
					PreferenceHelper.setTitleFrame(this, jFrameJson.toString());
				} else {
				    info = fromCached();
				}
			} catch (Exception e) {
			    info = fromCached();
			}
		}
		return info;
	}
	
	private Navigation fromCached(){
		LogHelp.i("NacService fromCached");
		Navigation info = null;
		String json = PreferenceHelper.getNavJson(this);
		// Returns null when nothing has been cached yet or the cached text fails to parse.
		if (!TextUtils.isEmpty(json)) {
			LogHelp.i("NacService" + " fromCached", json);
			try {
				JSONObject jIcon = new JSONObject(json);
				info = new Navigation(jIcon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	private boolean checkNavigationNew(Navigation info){
	    // True when parsing gave data whose version code differs from the stored one.
	    return info != null && !info.getVersionCode().equals(PreferenceHelper.getVersionCode(this));
	}
	
	/**
	 * Each image view is never attached; requesting its URL only starts loading the icon,
	 * background and item images ahead of display.
	 */
	private void preDownloadImgs(Navigation info) {
		if (info != null) {
			if (info.getNavigationIcon() != null) {
				BasicLazyLoadImageView icon = new BasicLazyLoadImageView(this);
		        icon.requestDisplayURL(UrlManager.getFullUrl(info.getNavigationIcon().getPicUrl()));
			}
			
			if (info.getNavigationBg() != null) {
				BasicLazyLoadImageView icon = new BasicLazyLoadImageView(this);
		        icon.requestDisplayURL(UrlManager.getFullUrl(info.getNavigationBg().getPicUrl()));
			}
			
            // Null entries in the item list are skipped.
            for(NavItemInfo item : info.getNavigation()){
	        	if(item != null){
	        		BasicLazyLoadImageView icon = new BasicLazyLoadImageView(NavService.this);
    		        icon.requestDisplayURL(UrlManager.getFullUrl(item.getImageUrl()));
	        	}
        	}
        }
	}
}
