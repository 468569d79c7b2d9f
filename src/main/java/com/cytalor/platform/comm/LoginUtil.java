/*
 * Holds the logged-in account as a process-wide singleton and drives the side effects of login and
 * logout. clientLogin passes the login JSON to onUserInfoIn, which starts the navigation service
 * and stores uid, token, username, password and login type through PreferenceHelper via setJson.
 * It then starts billing, language, notification and report work. Getters prefer the in-memory
 * value and fall back to the stored one. clientLogout clears the stored account, stops the service
 * and drops the singleton, so the next getInstance starts empty.
 */
package com.cytalor.platform.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.cytalor.platform.TabActivity;
import com.cytalor.platform.billing.CheckBillingHandler;
import com.cytalor.platform.http.HttpTools;
import com.cytalor.platform.http.UpdateLanguageTask;
import com.cytalor.platform.manager.MyWindowManager;
import com.cytalor.platform.service.NavService;
import com.cytalor.push.comm.NotificationUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    private String username;
    private String uid;
    private String token;
    private String payType = "0";
    private static LoginUtil instance = null;
    private boolean isLogin = false;
    private int loginType = -1;

    private LoginUtil() {

    }

    /**
     * Double-checked creation under the class lock. After onDestory nulls the instance, the next
     * call builds a new object with no cached account, payType "0" and loginType -1.
     */
    public static LoginUtil getInstance() {
        if (instance == null) {
            synchronized (LoginUtil.class) {
                if (instance == null) {
                    instance = new LoginUtil();
                }
            }
        }
        return instance;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setPassWord(Context appContext, String passWord) {
        PreferenceHelper.setPassword(appContext, passWord);
    }

    public void setUserName(Context appContext, String newUserName) {
        this.username = newUserName;
        PreferenceHelper.setUsername(appContext, this.username);
    }

    public String getUid(Context appcontext) {
        // A null or empty cached uid falls back to the value stored by PreferenceHelper.
        return !TextUtils.isEmpty(uid) ? uid : PreferenceHelper.getUid(appcontext);
    }

    private void setUid(String uid, Context appContext) {
        this.uid = uid;
        PreferenceHelper.setUid(appContext, uid);
    }

    public String getUserName(Context appContext) {
        // When the stored login type is 2, the device ID from Tools is returned instead of any
        // username.
        if (PreferenceHelper.getLoginType(appContext) == 2) {
            return Tools.getDeviceID(appContext);
        }
        return !TextUtils.isEmpty(username) ? username : PreferenceHelper.getUsername(appContext);
    }

    public String getToken(Context appContext) {
        return !TextUtils.isEmpty(token) ? token : PreferenceHelper.getToken(appContext);
    }

    private void setToken(String token, Context appContext) {
        this.token = token;
        PreferenceHelper.setToken(appContext, this.token);
    }

    /**
     * A missing or null uid or token is stored as an empty string, and use_3rd defaults to "0". A
     * JSONException skips all remaining steps, leaving the later fields and the login flag
     * unchanged.
     */
    public void setJson(JSONObject userData, Context appContext) {
        LogHelp.i("LoginUtil setJson");
        try {
            setUid(userData.isNull("uid") ? "" : userData.getString("uid"), appContext);
            setToken(userData.isNull("token") ? "" : userData.getString("token"), appContext);
            setPayType(userData.isNull("use_3rd") ? "0" : userData.getString("use_3rd"));
            if (!userData.isNull("username")) {
                setUserName(appContext, userData.getString("username"));
                setPassWord(appContext, userData.isNull("password") ? "" : userData.getString("password"));
            }
            // Runs after the username block, so when both fields are present device_id becomes the
            // username and the password is cleared.
            if (!userData.isNull("device_id")) {
                setUserName(appContext, userData.getString("device_id"));
                setPassWord(appContext, "");
            }

            if (!userData.isNull("type")) {
                PreferenceHelper.setLoginType(appContext, userData.getInt("type"));
            }
            // Reloads the type from storage rather than from the JSON, so when the JSON has no
            // "type" field the previously stored type is kept.
            setLoginType(PreferenceHelper.getLoginType(appContext));
            setLogin(true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isLogin() {
        return this.isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void onDestory() {
        isLogin = false;
        instance = null;

    }

    public void clientLogin(Context context, JSONObject userData) {
        LogHelp.i("LoginUtil clientLogin");
        onUserInfoIn(context, userData);
        // Runs after onUserInfoIn, so getUid returns the uid that setJson has just stored.
        AppsFlyerLib.getInstance().setCustomerUserId(getUid(context));
        LogHelp.i("LoginUtil uid", getUid(context));
        Tools.sendStatusBroadcast(context, Constants.LOGIN_SUCCESS);

    }

    public void onUserInfoIn(Context context, JSONObject userInfo) {
        LogHelp.i("LoginUtil onUserInfoIn");
        PreferenceHelper.setNavJson(context, "");
        MyWindowManager.getInstance(context).release();
        // From Android 8.0, background apps may not call startService, so startForegroundService
        // is used; the platform then requires NavService to call startForeground within a short
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogHelp.i("LoginUtil startForegroundService");
            context.startForegroundService(new Intent(context, NavService.class));
        } else {
            LogHelp.i("LoginUtil NavService");
            context.startService(new Intent(context, NavService.class));
        }
        LoginUtil.getInstance().setJson(userInfo, context);
        // Sets the flag again even if setJson stopped on a JSONException before reaching its own
        // setLogin(true).
        LoginUtil.getInstance().setLogin(true);
        CheckBillingHandler.getInstance(context).checkFileDir();
        new UpdateLanguageTask(context).execute();
        NotificationUtils.getInstance().startNotificationService(context);
        reportInfo(context);
    }

    /**
     * The parameters are built on the caller's thread; the HTTP post runs on a new thread and its
     * result is ignored.
     */
    private void reportInfo(final Context context) {
        final HashMap<String, String> params = Tools.appendParams(new HashMap<String, String>(), context);
        new Thread(new Runnable() {
            public void run() {
                HttpTools.httpPost(context, UrlManager.reportInfo(), params);
            }
        }).start();
    }

    public void clientLogout(Context context) {
        // Clears the stored account first; the cached fields of this object are dropped along with
        // the instance in onDestory.
        cleanAccount(context);
        MyWindowManager.getInstance(context).release();
        Tools.sendStatusBroadcast(context, Constants.EXIT_ACCOUNT);
        // Any exception from stopService is swallowed, so logout still reaches onDestory.
        try {
            context.stopService(new Intent(context, NavService.class));
        } catch (Exception e) {
        }
        onDestory();
    }

    private void cleanAccount(Context context) {
        PreferenceHelper.setUsername(context, "");
        PreferenceHelper.setPassword(context, "");
        PreferenceHelper.setLoginType(context, -1);
        PreferenceHelper.setUid(context, "");
        PreferenceHelper.setToken(context, "");
        PreferenceHelper.setNavJson(context, "");
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * Only opens TabActivity on the logout URL and clears no local state; clientLogout is what
     * clears it.
     */
    public void logout(Context activity) {
        Intent intent = new Intent(activity, TabActivity.class);
        intent.putExtra("url", UrlManager.getNewLogout());
        activity.startActivity(intent);
    }
}
