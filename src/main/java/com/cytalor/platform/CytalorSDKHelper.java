/*
 * Sends SDK requests to the server, each through an HttpTask. The parameter map is built in
 * onBackground, and onResult receives the JSON reply. uploadEvent sends one event together with
 * user, device and app fields. playInit reports the game server and role and ignores the reply.
 * uploadConsumeEvent adds the same identity fields, plus a login token, to a map the caller
 * supplies.
 */
package com.cytalor.platform;

import android.content.Context;
import android.util.Log;

import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.LoginUtil;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.http.HttpTask;
import com.cytalor.platform.http.HttpTools;

import java.util.HashMap;

import org.json.JSONObject;

abstract class CytalorSDKHelper{
    /**
     * upload event to server
     *
     * @param context     the context
     * @param event_code  the event code
     * @param event_val   the event value
     * @param server_id   server id
     * @param client_ext  client extension value
     */
    static void uploadEvent(Context context, final String event_code,
                                   final String event_val, final String server_id, final String client_ext) {
        // The reply is only logged. A status of 200 counts as success, and any other status logs
        // the server's message.
        new HttpTask(context, new HttpTask.OnTaskListener() {

            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    LogHelp.i(result.toString());
                }
                // A null result gets past the log guard, and the exception from reading it is
                // swallowed by the empty catch, so nothing further is logged.
                try {
                    int statusCode = result.optInt("status");
                    String msg = result.optString("message");
                    if (statusCode == 200) {
                        LogHelp.i("eventUpload: " + event_code + " success");
                    } else {
                        LogHelp.i("eventUpload: " + event_code + " faile: "
                                + msg);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public JSONObject onBackground() {
                // A fresh map is built for each call, so the event fields sit alongside the uid,
                // device, app version, OS and model fields the server expects.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", LoginUtil.getInstance().getUid(context));
                map.put("event_uid", Tools.getEventUid(context));
                map.put("event_code", event_code);
                map.put("event_val", event_val);
                map.put("app_id", Tools.getAppId(context));
                map.put("server_id", server_id);
                map.put("device_id", Tools.getDeviceID(context));
                map.put("app_ver", Tools.getAppVersion(context));
                map.put("os_type", "android");
                map.put("model", Tools.getModel());
                map.put("os_ver", Tools.getOsVersion());
                map.put("client_ext", client_ext);
                return HttpTools.httpPost(context, UrlManager.getEventUpload(), map);
            }
        }).execute();
    }

    /**
     * The reply is ignored, so this call gives no feedback on success or failure.
     */
    static void playInit(Context context, final String game_server_id, final String role_id){
        new HttpTask(context, new HttpTask.OnTaskListener() {
            @Override
            public void onResult(JSONObject result) {

            }

            @Override
            public JSONObject onBackground() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("server_id", game_server_id);
                map.put("role_id", role_id);
                // appendParams returns the map that is posted, so reassigning it keeps whatever
                // common fields it adds.
                map = Tools.appendParams(map, context);
                return HttpTools.httpPost(context, UrlManager.getPlayInit(), map);
            }
        }).execute();
    }

    /**
     * upload consume event to server
     *
     * @param context     the context
     * @param eventValue  the event value
     */
    static void uploadConsumeEvent(Context context, final HashMap<String, String> eventValue){
        // The caller's own map is filled in and posted, so after the call it also holds these
        // identity keys. Any of the caller's entries with the same names are overwritten.
        new HttpTask(context, new HttpTask.OnTaskListener() {

            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    LogHelp.i(result.toString());
                }
                try {
                    Log.d("AndroidTest","return json is " + result.toString());
                } catch (Exception e) {
                }
            }

            @Override
            public JSONObject onBackground() {
                eventValue.put("uid", LoginUtil.getInstance().getUid(context));
                eventValue.put("event_uid", Tools.getEventUid(context));
                eventValue.put("app_id", Tools.getAppId(context));
                eventValue.put("device_id", Tools.getDeviceID(context));
                eventValue.put("app_ver", Tools.getAppVersion(context));
                eventValue.put("os_type", "android");
                eventValue.put("model", Tools.getModel());
                eventValue.put("os_ver", Tools.getOsVersion());
                // Unlike uploadEvent, this request carries the login token as well as the uid.
                eventValue.put("token", LoginUtil.getInstance().getToken(context));
                return HttpTools.httpPost(context, UrlManager.getConsumHost(), eventValue);
            }
        }).execute();
    }
}
