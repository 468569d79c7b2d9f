/*
 * Acts as the single entry point that game code calls to set up the SDK, log players in, start
 * purchases, show the floating icon and report events. initialize stores the app id and
 * orientation, sends a one-time daily-active event, starts NavService and fetches a hashed
 * advertising ID on a worker thread. login and regularLogin first copy the in-memory debug
 * settings into preferences, so setEnableDebug and setDebugHost must be called before them. Game
 * server, server id and role id live in fields backed by preferences, and pay refuses to start
 * without a game server. The shared mCtx, set by initialize, login and showNavigationbar, is the
 * context later used by reportEvent and the permission dialog.
 */
package com.cytalor.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.cytalor.billing.BillingUtils;
import com.cytalor.platform.bean.AppflyerEvent;
import com.cytalor.platform.billing.BillingActivity;
import com.cytalor.platform.billing.GoogleWalletPay;
import com.cytalor.platform.comm.AdvertisingIdClient;
import com.cytalor.platform.comm.AutoLoginTask;
import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.comm.GuestLoginTask;
import com.cytalor.platform.comm.InfoBoardTask;
import com.cytalor.platform.comm.LanguageUtil;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.LoginUtil;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.SilenceLoginTask;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.http.GetGooglePayOrderIdTask;
import com.cytalor.platform.manager.MyWindowManager;
import com.cytalor.platform.service.NavService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-process SDK state, and only getInstance creates it; onDestory drops the reference, so
 * the next getInstance builds a fresh object with every field back at its default.
 */
public class CytalorGameSDK {
    public static final String SDK_VERSION = "3.1.4.3";

    private Dialog guestDialog = null;
    /**
     * Stays empty until initialize reads a stored value or the background lookup finishes;
     * volatile so callers of getGaID on other threads see the value written by that worker thread.
     */
    private volatile String gaID;
    /**
     * Last context handed in by initialize, login or showNavigationbar; reportEvent and
     * requestSystemAlertPermisssion read it, so they depend on one of those having run first.
     */
    private Context mCtx;

    public String getGaID() {
        return gaID;
    }

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * object, which double-checked locking needs.
     */
    private static volatile CytalorGameSDK instance;

    /**
     * Holds the URL-encoded form produced by setGameServer; getGameServer falls back to
     * preferences when this is empty, so a value set before a process restart still counts.
     */
    private String gameServer;
    private String gameServerId;
    private String roleId;

    private CytalorGameSDK() {
    }

    /**
     * The outer check skips locking once the object exists; the inner check under the lock stops
     * two threads that both saw null from each creating an instance.
     */
    public static CytalorGameSDK getInstance() {
        if (instance == null) {
            synchronized (CytalorGameSDK.class) {
                if (instance == null) {
                    instance = new CytalorGameSDK();
                }
            }
        }
        return instance;
    }

    /**
     * initialize the screen orientation and check android version
     *
     * @param context
     * @param appId
     * @param screenOrientation
     */
    public void initialize(final Context context, String appId, int screenOrientation) {
        // Assigned before reportEvent below, because reportEvent passes mCtx to AppsFlyer and
        // would otherwise get null on a first run.
        mCtx = context;
        LogHelp.i("initialize", "appId: " + appId);
        LogHelp.i("initialize", "screenOrientation: " + screenOrientation);

        PreferenceHelper.setAppId(context, appId);

        // The flag is stored right after the event, so later initialize calls that find it set
        // skip the report.
        if (!PreferenceHelper.isReportActive(context)) {
            reportEvent(AppflyerEvent.DAILY_ACTIVE, null);
            PreferenceHelper.setReportActive(context);
        }

        //fetch all nav.
        PreferenceHelper.setScreenOrientation(context, screenOrientation);
        // The application context keeps the service start independent of the calling activity;
        // from Android O a service started while the app may be in the background has to go
        // through startForegroundService instead of startService.
        Intent fetchNav = new Intent(context.getApplicationContext(), NavService.class);
        fetchNav.putExtra("initialize", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getApplicationContext().startForegroundService(fetchNav);
            LogHelp.i("startForegroundService NacService");
        } else {
            LogHelp.i("startService NacService");
            context.getApplicationContext().startService(fetchNav);
        }

        /************************
         * get advertisingId begin
         ******************************/
        gaID = PreferenceHelper.getGaId(context);
        // An ID already stored in preferences is reused, so the lookup runs only while no ID has
        // been saved yet.
        if (TextUtils.isEmpty(gaID)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The re-check skips the lookup when another thread has stored an ID meanwhile.
                    if (TextUtils.isEmpty(gaID)) {

                        try {
                            AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            // Only the MD5 of the raw ID is kept and stored; if the lookup throws,
                            // gaID stays empty and the next initialize tries again.
                            gaID = Tools.getMD5Str(adInfo.getId());
                            PreferenceHelper.setGaId(context, gaID);
                            LogHelp.i("AdvertisingId", "Success");
                        } catch (Exception e) {
                            LogHelp.i("AdvertisingId", "Exception");
                        }
                    }
                }
            }).start();
        }
        /************************
         * get advertisingId end
         ******************************/


    }

    /**
     * if upper android6, it is based on the default show the button or not
     *
     * @param context
     * @return
     */
    public boolean canDrawOverlays(final Context context) {
        // Before Android M the overlay permission is granted at install time, so true is returned
        // without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context.getApplicationContext());
        }

        return true;
    }

    /**
     * auto login
     *
     * @param context
     */
    public void login(final Context context) {
        LogHelp.i("login");
        mCtx = context;
        //set form config setting
        PreferenceHelper.setEnableDebug(context, enableDebug);
        PreferenceHelper.setDebugHost(context, debugHost);
        new AutoLoginTask(context).execute();
    }

    /**
     * show info board
     *
     * @param context
     * @return void
     */
    public void showInfoBoard(final Context context) {
        new InfoBoardTask(context).execute();
    }

    /**
     * regular account login
     *
     * @param context
     * @return void
     */
    public void regularLogin(final Context context) {
        //set form config setting
        PreferenceHelper.setEnableDebug(context, enableDebug);
        PreferenceHelper.setDebugHost(context, debugHost);
        // Both a stored uid and a stored token are required for a login without UI; otherwise the
        // full login screen opens.
        if (canSilentLogin(context)) {
            LogHelp.i("regularLogin canSilentLogin");
            new SilenceLoginTask(context).execute();
        } else {
            LogHelp.i("regularLogin PlatformMainActivity");
            Tools.intentActivity(context, PlatformMainActivity.class);
        }

    }

    /**
     * guest mode login
     *
     * @param context
     * @return void
     */
    public void guestLogin(final Context context) {
        LogHelp.i("guestLogin");
        // A device ID is required for guest mode; when it is empty only a login-failure toast is
        // shown and no task starts.
        if (!TextUtils.isEmpty(Tools.getDeviceID(context))) {
            // On the first guest login only the warning dialog appears and no login task runs; the
            // flag is saved at once, so the player's next guestLogin call goes straight to
            // GuestLoginTask.
            if (!PreferenceHelper.hasShowGuestDialog(context)) {
                showGuestLoginDialog(context);
                PreferenceHelper.setShowGuestDialog(context, true);
            } else {
                new GuestLoginTask(context).execute();
            }

        } else {
            Toast.makeText(context, LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_login_fail), Toast.LENGTH_SHORT).show();
        }
    }

    protected void showGuestLoginDialog(final Context context) {
        String title = "Warning Notice";
        String content = "Dear player, if you use the mode guest, you will lose your account in such circumstances :\n" +
                "1. Uninstall and Reinstall\n" +
                "2. Factory reset your phone\n" +
                "3. Change your phone\n" +
                "Note : If you plan to do such actions, make sure to link your account to our zentra system through Zentra Floating Icon.";
        // The confirm handler is empty; the button only closes the dialog through AlertDialog's
        // default dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content).setPositiveButton("confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        guestDialog = builder.create();
        guestDialog.show();
    }

    /**
     * whether a stored uid and token allow a silent login
     *
     * @param context
     * @return
     */
    public boolean canSilentLogin(final Context context) {
        // Returns true only when both values are non-empty; a uid without a token, or the reverse,
        // gives false.
        if (!TextUtils.isEmpty(PreferenceHelper.getUid(context)) && !TextUtils.isEmpty(PreferenceHelper.getToken(context))) {
            return true;
        }
        return false;

    }


    /**
     * payment for goods
     *
     * @param context
     * @param billingUtils
     * @param productId
     */
    public void pay(final Context context, final BillingUtils billingUtils, final String productId) {

        LogHelp.i("pay productId", productId);

        // Without a game server, set now or stored earlier, no payment starts; only status
        // broadcast GAME_SERVER_NOT_EXIST is sent.
        if (!TextUtils.isEmpty(getGameServer(context))) {
            // Pay type "0" fetches a server order id first and then starts GoogleWalletPay; any
            // other value opens BillingActivity directly with the product id.
            if (LoginUtil.getInstance().getPayType().equals("0")) {

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the UI thread because the dialog must be created there, which
                        // also requires context to be an Activity for the cast above; touches
                        // outside the spinner do not close it while the order id request is
                        // pending.
                        final ProgressDialog loading = ProgressDialog.show(context, "", LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_dialog_message), true);
                        loading.setCanceledOnTouchOutside(false);

                        Tools.getGooglePayOrderId(productId, getGameServer(context), context, new GetGooglePayOrderIdTask.OnGooglePayOrderIdGet() {

                            @Override
                            public void onGetOrderId(boolean success, String order_id) {

                                // The spinner is dismissed before either branch, so it disappears
                                // on success and on failure alike.
                                loading.dismiss();

                                if (success) {
                                    // Only the constructor is needed to start the purchase; the
                                    // object is not kept by this class.
                                    new GoogleWalletPay(context, billingUtils, productId, order_id);
                                } else {
                                    // The failure dialog's retry calls pay again, which repeats
                                    // the game server check and a fresh order id request.
                                    showGetGooglePayOrderIdFailure(context, billingUtils, productId);
                                }
                            }
                        });
                    }

                });

            } else {
                // On this path no order id is requested here; only the product id is passed under
                // the "pay_id" extra.
                context.startActivity(new Intent(context, BillingActivity.class).putExtra("pay_id", productId)); //商品id
            }
        } else {
            // Callers learn of a missing game server only through this status broadcast; no dialog
            // or exception is raised.
            Tools.sendStatusBroadcast(context, Constants.GAME_SERVER_NOT_EXIST);
        }
    }

    /**
     * Retry re-enters pay with the same arguments; the cancel button has no listener, so it only
     * closes the dialog.
     */
    private void showGetGooglePayOrderIdFailure(final Context context, final BillingUtils billingUtils, final String productId) {
        new AlertDialog.Builder(context).setTitle("Alert")
                .setMessage(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_failed_to_init_order))
                .setPositiveButton(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_try_again), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pay(context, billingUtils, productId);
                    }
                })
                .setNegativeButton(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_cancel), null)
                .show();
    }

    /**
     * Both buttons of this dialog only close it, because the retry handler is empty.
     */
    private void showGetAmazonOrderIdFailure(final Context context, final String productId) {
        new AlertDialog.Builder(context).setTitle("Alert")
                .setMessage(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_failed_to_init_order))
                .setPositiveButton(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_try_again), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(LanguageUtil.getString(context, LanguageUtil.STRING_ID.tb_cancel), null)
                .show();
    }

    /**
     * Defaults to false; it is only stored here and read back through isClosePaymentView.
     */
    private boolean isCloseView;

    /**
     * set payment finish, close window
     *
     * @param isCloseView
     * @return void
     */
    public void setPaymentFinishCloseView(boolean isCloseView) {
        this.isCloseView = isCloseView;
    }

    /**
     * is close payment view
     *
     * @return true or false
     */
    public boolean isClosePaymentView() {
        return isCloseView;
    }

    /**
     * Cached so repeated permission requests reuse one dialog while mCtx stays the same context.
     */
    private Dialog permissionDialog;

    public void requestSystemAlertPermisssion() {
        LogHelp.i("requestSystemAlertPermisssion");
        // Does nothing before any context has been stored, and nothing below Android M, where the
        // overlay permission needs no request.
        if (mCtx != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This preference is turned off by the "Don't Show" button and by
                // showNavigationbar once the permission is granted, after which the dialog never
                // appears again.
                if (PreferenceHelper.getAlertPermissionShow(mCtx)) {
                    LogHelp.i("requestSystemAlertPermisssion in");
                    // The dialog is built once per context and reused, so repeated calls show it
                    // again instead of stacking new copies.
                    if (permissionDialog == null || ((ContextWrapper) permissionDialog.getContext()).getBaseContext() != mCtx) {
                        permissionDialog = new AlertDialog.Builder(mCtx).setTitle("Open Permission").setMessage("Please authorize [SYSTEM_ALERT_WINDOW] permission to ensure your game goes smoothly.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LogHelp.i("requestSystemAlertPermisssion go to setting");
                                // mCtx is read when the button is pressed, not when the dialog was
                                // built, so the settings screen opens from whatever context is
                                // current then.
                                String packageName = mCtx.getPackageName();
                                // Opens the overlay permission screen for this package; the result
                                // comes back to the activity with request code ALERT_PERMISSION_REQUEST.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                                ((Activity) mCtx).startActivityForResult(intent, Constants.ALERT_PERMISSION_REQUEST);
                            }

                        }).setNegativeButton("Don't Show", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any exception from saving the choice is swallowed, so pressing
                                // the button cannot crash the game; the dialog still closes.
                                try {
                                    LogHelp.i("requestSystemAlertPermisssion Don't Show");
                                    PreferenceHelper.setAlertPermissionShow(mCtx, false);
                                } catch (Exception e) {
                                }
                            }
                        }).create();
                        permissionDialog.show();
                    } else if (!permissionDialog.isShowing()) {
                        permissionDialog.show();
                    }


                }
            }
        }
    }


    /**
     * show floating window
     *
     * @param context
     * @return void
     */
    public void showNavigationbar(final Context context) {
        // The permission dialog is shown on this call's activity; another context keeps an
        // earlier one.
        if (mCtx == null || context instanceof Activity) {
            mCtx = context;
        }
        LogHelp.i("showNavigationbar mCtx", mCtx);
        // Nothing happens unless a player is logged in, so calling this before login shows neither
        // the icon nor the permission dialog.
        if (LoginUtil.getInstance().isLogin()) {
            LogHelp.i("showNavigationbar isLogin");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogHelp.i("showNavigationbar os > 23");

                // The check uses the passed context, while the request dialog uses mCtx, which was
                // just updated above when that context is an Activity.
                if (!Settings.canDrawOverlays(context)) {
                    LogHelp.i("showNavigationbar requestSystemAlertPermisssion");
                    requestSystemAlertPermisssion();
                } else {
                    LogHelp.i("showNavigationbar setVisibleTBIcon");
                    PreferenceHelper.setIsPermissionGranted(context, true);
                    MyWindowManager.getInstance(context).setVisibleTBIcon();
                    // Turning the prompt flag off here means a later loss of the permission does
                    // not bring the dialog back through requestSystemAlertPermisssion.
                    PreferenceHelper.setAlertPermissionShow(context, false);

                }
            } else {
                // Below Android M overlay windows need no runtime grant, so the icon is shown and
                // the grant recorded without any check.
                LogHelp.i("showNavigationbar setVisibleTBIcon");
                PreferenceHelper.setIsPermissionGranted(context, true);
                MyWindowManager.getInstance(context).setVisibleTBIcon();
            }
        }

    }

    /**
     * invisible floating window
     *
     * @param context
     * @return void
     */
    public void invisibleNavigationbar(final Context context) {
        LogHelp.i("invisibleNavigationbar");
        // Hides the button and the navigation bar without destroying them; onDestoryNavigationbar
        // is the call that tears both down.
        MyWindowManager.getInstance(context).dismisTbButton();
        MyWindowManager.getInstance(context).dismissNavigationBar();

    }

    /**
     * remove floating window
     *
     * @param context
     * @return void
     */
    @Deprecated
    public void removeNavigationbar(final Context context) {
        LogHelp.i("removeNavigationbar");
        // Kept only as an alias; it hides the windows exactly like invisibleNavigationbar.
        invisibleNavigationbar(context);
    }

    /**
     * delete the window
     *
     * @param context
     * @return void
     */
    public void onDestoryNavigationbar(final Context context) {
        LogHelp.i("onDestoryNavigationbar");
        // Destroys both floating windows; onDestory calls this before dropping the singleton.
        MyWindowManager.getInstance(context).destoryNavigationBar();
        MyWindowManager.getInstance(context).destoryTbButton();

    }

    /**
     * whether the top running activity belongs to this app
     *
     * @param context
     * @return
     */
    public boolean isInMyApp(Context context) {
        // Asks for only the top task; from Android 5.0 the system limits this list mostly to the
        // caller's own tasks.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningTaskInfo> appTask = mActivityManager.getRunningTasks(1);

        // ComponentName.toString gives a form like ComponentInfo{package/class}, so a substring
        // match on the package name decides ownership.
        if (appTask != null && appTask.size() > 0 && appTask.get(0).topActivity.toString().contains(packageName)) {
            return true;
        }
        return false;
    }


    public boolean isEnableDebug() {
        return enableDebug;
    }

    public void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    /**
     * Kept in memory only; login and regularLogin copy these into preferences, and onDestory
     * resets only enableDebug.
     */
    private boolean enableDebug;
    private String debugHost;

    public String getDebugHost() {
        return debugHost;
    }

    /**
     * Returns the same field as getDebugHost.
     */
    public String getHost() {
        return debugHost;
    }


    public void setDebugHost(String debugHost) {
        Log.d("AndroidTest", "debughost is " + debugHost);
        this.debugHost = debugHost;
    }

    /**
     * Destroys the floating windows, clears the debug flag and drops the singleton, so every
     * cached field, including mCtx and the game server, is gone from the next instance.
     */
    public void onDestory(Context context) {
        onDestoryNavigationbar(context);
        enableDebug = false;
        instance = null;
    }


    /**
     * The in-memory value wins; an empty field falls back to preferences, which setGameServer also
     * writes, so both agree after a normal call.
     */
    public String getGameServer(Context context) {
        if (TextUtils.isEmpty(gameServer)) {
            return PreferenceHelper.getGameServer(context);
        }
        return gameServer;
    }

    public String getGameServerId(Context context) {
        if (TextUtils.isEmpty(gameServerId)) {
            return PreferenceHelper.getGameServerId(context);
        }
        return gameServerId;
    }

    public String getRoleId(Context context) {
        if (TextUtils.isEmpty(roleId)) {
            return PreferenceHelper.getRoleId(context);
        }
        return roleId;
    }

    /**
     * set game server
     *
     * @param context
     * @param gameServerUrl
     * @return void
     */
    public void setGameServer(Context context, String gameServerUrl) {
        try {
            gameServer = URLEncoder.encode(gameServerUrl, "UTF-8");
            // Logs the literal text "gameServerUrl", not the URL that was passed in.
            LogHelp.i("setGameServer", "gameServerUrl");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PreferenceHelper.setGameServer(context, gameServer);
    }

    /**
     * report game play
     *
     * @param context
     * @param game_server_id
     * @param role_id
     * @return void
     */
    public void reportGamePlay(Context context, String game_server_id, String role_id) {
        // Fields and preferences are both updated before reporting, so getGameServerId and
        // getRoleId return these values even after a restart.
        gameServerId = game_server_id;
        roleId = role_id;
        PreferenceHelper.setGameServerId(context, game_server_id);
        PreferenceHelper.setRoleId(context, role_id);

        CytalorSDKHelper.playInit(context, game_server_id, role_id);
    }

    /**
     * report event by category
     *
     * @param context
     * @param event_code
     * @param event_val
     * @param server_id
     * @param client_ext
     * @return void
     */
    public void eventUpload(Context context, String event_code, String event_val, String server_id, String client_ext) {
        // Passes all arguments through unchanged; this class adds no state or checks.
        CytalorSDKHelper.uploadEvent(context, event_code, event_val, server_id, client_ext);
    }


    /**
     * Builds "&key=value" for each entry, with each value URL-encoded: {a="x y"} gives "&a=x+y".
     * The result keeps a leading "&", follows HashMap order, which is unspecified, and is empty
     * for an empty map.
     */
    private String appendParam(HashMap<String, String> params) {

        Set<String> keys = params.keySet();
        Iterator<String> keyIt = keys.iterator();

        StringBuilder sb = new StringBuilder();
        while (keyIt.hasNext()) {
            String key = keyIt.next();
            sb.append("&");
            sb.append(key).append("=").append(URLEncoder.encode(params.get(key)));
        }
        return sb.toString();
    }


    /**
     * report event
     *
     * @param afe
     * @param eventValue
     */
    public void reportEvent(AppflyerEvent afe, Map<String, Object> eventValue) {
        LogHelp.i("reportEvent", "reportEvent ---- event is :" + afe.getEventString());

        // No event is sent unless the AppsFlyer instance is available.
        if (AppsFlyerLib.getInstance() != null) {
            if (afe.equals(AppflyerEvent.CONSUME_EVENT)) {
                HashMap<String, String> map = new HashMap<String, String>();
                // For a consume event, eventValue must be non-null and every value a String, or
                // the iteration or the cast throws.
                Iterator<Map.Entry<String, Object>> iter = eventValue.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entry = iter.next();
                    String key = entry.getKey();
                    String val = (String) entry.getValue();
                    map.put(key, val);
                }
                // Consume events go both to the SDK's own backend as string pairs and to
                // AppsFlyer; all other events go to AppsFlyer only.
                CytalorSDKHelper.uploadConsumeEvent(mCtx, map);

                AppsFlyerLib.getInstance().trackEvent(mCtx, afe.getEventString(), eventValue);
            } else {
                LogHelp.i("reportEvent", "reportEvent 22---- event is :" + afe.getEventString());
                AppsFlyerLib.getInstance().trackEvent(mCtx, afe.getEventString(), eventValue);
            }
        }


    }

    /**
     * whether using the https mode request server
     *
     * @param use true = https, otherwise = http
     */
    public void setUseHttps(boolean use) {
        // Overwrites static URL parts used for later requests, so this must be called before any
        // request that should use the chosen scheme and host.
        if (use) {
            UrlManager.HTTP = "https://";
            UrlManager.MOBILE_HOST = "hk-mobile.zentra.example";
        } else {
            UrlManager.HTTP = "http://";
            UrlManager.MOBILE_HOST = "hk.mobile.zentra.example";
        }
    }


    /**
     * set for payment test, don't call back the server
     *
     * @param bIsPayTest
     */
    public void setPaymengTest(boolean bIsPayTest) {
        // Sets a process-wide static flag, so it affects every later payment until it is changed
        // again.
        Constants.bIsPayTest = bIsPayTest;
    }

    /**
     * Get the SDK version string
     *
     * @return String SDK version
     */
    public String getSDKVerSion() {
        // Prefixes a fixed label to the SDK_VERSION constant.
        return "ZentraSdkVersion_V" + SDK_VERSION;
    }
}
