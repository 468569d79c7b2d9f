/*
 * Keeps the SDK's user-facing strings in the app's default SharedPreferences so that a language
 * pack from the server can replace the built-in English text. setLanguageJson copies each known
 * JSON field into a preference whose key is the name of a STRING_ID constant. getString reads that
 * preference back and falls back to an English literal when nothing was stored. The two methods
 * are linked only through those preference keys, so translated text appears only after
 * setLanguageJson has committed; until then callers get the English defaults.
 */
package com.cytalor.platform.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the languageUtils of setting string 【多语言工具类】
 */

public class LanguageUtil {
    /**
     * Each constant's name, taken through toString(), is the exact SharedPreferences key that both
     * setLanguageJson and getString use. Renaming a constant orphans any value already stored
     * under the old name. Declaration order and ordinals play no part in the lookup.
     */
    public enum STRING_ID {
        tb_login_success,//【登录成功】
        tb_login_fail,//【登录失败】
        tb_network_error,//【网络错误】
        tb_pay_success,//【支付成功】
        tb_pay_fail,//【支付失败】
        tb_pull_refresh,//【下拉刷新】
        tb_pull_loading,//【加载中】
        tb_release_refresh,//转身刷新
        tb_dialog_message,//进度框
        tb_refresh,//刷新
        tb_close,//【关闭】
        tb_wait,//【等待】
        tb_billing_unavailable,//【商店无回复】
        tb_item_unavailable,//【您购买的商品不存在】
        tb_web_error,// web error
        tb_network_invalid,//【网络错误，请检查网络】
        tb_try_again,//【重试】
        tb_cancel,//【取消】
        tb_failed_to_init_order,//【初始化失败】
        tb_open_web_err_info,//【打开网页错误信息】
        tb_open_web_err_title,//【打开网页错误】
        tb_failed_share,
        tb_ok,//【OK】
        tb_do_not_support_sms,//不支持短信
        tb_do_not_support_email,//不支持邮箱
    }

    /**
     * Maps the id to its preference key and English fallback, then delegates to getLanguageValue.
     * For example, if setLanguageJson stored "X" under tb_login_success, getString(ctx,
     * tb_login_success) returns "X"; before any language pack is stored it returns "Login
     * success". A null string_id makes the switch throw NullPointerException.
     */
    public static String getString(Context context, STRING_ID string_id) {
        // Stays the empty string for any constant that has no case below, such as tb_wait, because
        // the switch has no default branch.
        String string = "";
        switch (string_id) {
            case tb_login_success://【登录成功】
                // Each case passes its own constant's name as the key; if the key and the case
                // label named different constants, another entry's text would come back.
                string = getLanguageValue(context, STRING_ID.tb_login_success.toString(), "Login success");
                break;
            case tb_login_fail://【登录失败】
                string = getLanguageValue(context, STRING_ID.tb_login_fail.toString(), "Login failed");
                break;

            case tb_network_error://【网络错误】
                string = getLanguageValue(context, STRING_ID.tb_network_error.toString(), "Network error.Please try again.");
                break;
            case tb_pay_success://【支付成功】
                string = getLanguageValue(context, STRING_ID.tb_pay_success.toString(), "Pay success");
                break;
            case tb_pay_fail://【支付失败】
                string = getLanguageValue(context, STRING_ID.tb_pay_fail.toString(), "Pay fail,Please try again.");
                break;

            case tb_pull_refresh://【下拉刷新】
                string = getLanguageValue(context, STRING_ID.tb_pull_refresh.toString(), "Pull to refresh");
                break;
            case tb_pull_loading://【加载中】
                string = getLanguageValue(context, STRING_ID.tb_pull_loading.toString(), "Loading...");
                break;
            case tb_release_refresh://转身刷新
                string = getLanguageValue(context, STRING_ID.tb_release_refresh.toString(), "Release to refresh");
                break;
            case tb_dialog_message://进度框
                string = getLanguageValue(context, STRING_ID.tb_dialog_message.toString(), "Please wait...");
                break;
            case tb_refresh://刷新
                string = getLanguageValue(context, STRING_ID.tb_refresh.toString(), "Refresh");
                break;
            case tb_close://【关闭】
                string = getLanguageValue(context, STRING_ID.tb_close.toString(), "Close");
                break;
            case tb_billing_unavailable://【商店无回复】
                string = getLanguageValue(context, STRING_ID.tb_billing_unavailable.toString(), "Billing unavailable");
                break;
            case tb_item_unavailable://【您购买的商品不存在】
                string = getLanguageValue(context, STRING_ID.tb_item_unavailable.toString(), "Item unavailable");
                break;
            case tb_web_error:
                string = getLanguageValue(context, STRING_ID.tb_web_error.toString(), "Error, Pull down to refresh...");
                break;
            case tb_network_invalid://【网络错误，请检查网络】
                string = getLanguageValue(context, STRING_ID.tb_network_invalid.toString(), "network is invalid");
                break;
            case tb_try_again://【重试】
                string = getLanguageValue(context, STRING_ID.tb_try_again.toString(), "Try Again");
                break;
            case tb_cancel://【取消】
                string = getLanguageValue(context, STRING_ID.tb_cancel.toString(), "Cancel");
                break;
            case tb_failed_to_init_order://【初始化失败】
                string = getLanguageValue(context, STRING_ID.tb_failed_to_init_order.toString(), "Failed to initiate the order, do you want to try again?");
                break;
            case tb_open_web_err_info://【打开网页错误信息】
                string = getLanguageValue(context, STRING_ID.tb_open_web_err_info.toString(), "Please check your Internet connection and refresh");
                break;
            case tb_open_web_err_title://【打开网页错误】
                string = getLanguageValue(context, STRING_ID.tb_open_web_err_title.toString(), "Cannot Open Web Page");
                break;
            case tb_failed_share:
                string = getLanguageValue(context, STRING_ID.tb_failed_share.toString(), "Failed to share");
                break;
            case tb_ok://【OK】
                string = getLanguageValue(context, STRING_ID.tb_ok.toString(), "OK");
                break;
            case tb_do_not_support_sms:
                string = getLanguageValue(context, STRING_ID.tb_do_not_support_sms.toString(), "Do not support SMS");
                break;
            case tb_do_not_support_email:
                string = getLanguageValue(context, STRING_ID.tb_do_not_support_email.toString(), "Do not support Email");
                break;

        }
        return string;
    }

    /**
     * Writes one preference per supported string from the server's language JSON. The JSON field
     * names differ from the preference keys: for example "loading" is stored under tb_pull_loading
     * and "sys_check_internet" under tb_open_web_err_info. A new string therefore needs both a
     * case in getString and a line here.
     */
    public static boolean setLanguageJson(Context context, JSONObject jsonObject) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // All puts go into this one editor, so nothing reaches storage until the commit at the
        // end.
        SharedPreferences.Editor editor = preferences.edit();
        try {
            // isNull is true both when the field is absent and when it holds JSON null. In either
            // case the English literal is stored, which overwrites any earlier translation for
            // that key. Example: {"login_success":"X"} stores "X" under tb_login_success, while {}
            // stores "Login success".
            editor.putString(STRING_ID.tb_login_success.toString(), jsonObject.isNull("login_success") ? "Login success" : jsonObject.getString("login_success"));
            editor.putString(STRING_ID.tb_login_fail.toString(), jsonObject.isNull("login_fail") ? "Login fail" : jsonObject.getString("login_fail"));

            editor.putString(STRING_ID.tb_network_error.toString(), jsonObject.isNull("network_error") ? "Network error.Please try again." : jsonObject.getString("network_error"));
            editor.putString(STRING_ID.tb_pay_success.toString(), jsonObject.isNull("pay_success") ? "Pay success" : jsonObject.getString("pay_success"));
            editor.putString(STRING_ID.tb_pay_fail.toString(), jsonObject.isNull("pay_fail") ? "Pay fail,Please try again" : jsonObject.getString("pay_fail"));

            editor.putString(STRING_ID.tb_pull_refresh.toString(), jsonObject.isNull("pull_refresh") ? "Pull to refresh" : jsonObject.getString("pull_refresh"));
            editor.putString(STRING_ID.tb_pull_loading.toString(), jsonObject.isNull("loading") ? "Loading..." : jsonObject.getString("loading"));
            editor.putString(STRING_ID.tb_release_refresh.toString(), jsonObject.isNull("release_refresh") ? "Release to refresh" : jsonObject.getString("release_refresh"));
            editor.putString(STRING_ID.tb_dialog_message.toString(), jsonObject.isNull("dialog_message") ? "Please wait..." : jsonObject.getString("dialog_message"));
            // Stored under the literal key tb_processing_order, which has no STRING_ID constant,
            // so getString cannot return it; only getLanguageValue called with that key reads it.
            editor.putString("tb_processing_order", jsonObject.isNull("processing_order") ? "Please wait a monment, we are processing your order." : jsonObject.getString("processing_order"));

            editor.putString(STRING_ID.tb_billing_unavailable.toString(), jsonObject.isNull("billing_unavailable") ?
                    "Billing unavailable" : jsonObject.getString("billing_unavailable"));
            editor.putString(STRING_ID.tb_refresh.toString(), jsonObject.isNull("refresh") ? "Refresh" : jsonObject.getString("refresh"));
            editor.putString(STRING_ID.tb_close.toString(), jsonObject.isNull("close") ? "close" : jsonObject.getString("close"));
            editor.putString(STRING_ID.tb_item_unavailable.toString(), jsonObject.isNull("item_unavailable") ? "Item unavailable" : jsonObject.getString("item_unavailable"));
            editor.putString(STRING_ID.tb_network_invalid.toString(), jsonObject.isNull("network_invalid") ? "network is invalid" : jsonObject.getString("network_invalid"));


            editor.putString(STRING_ID.tb_web_error.toString(), jsonObject.isNull("web_error") ? "Error, Pull down to refresh..." : jsonObject.getString("web_error"));


            // From here on the JSON fields carry a sys_ prefix, while the preference keys keep the
            // tb_ constant names.
            editor.putString(STRING_ID.tb_try_again.toString(), jsonObject.isNull("sys_try_again") ?
                    "Try Again" : jsonObject.getString("sys_try_again"));
            editor.putString(STRING_ID.tb_cancel.toString(), jsonObject.isNull("sys_cancel") ?
                    "Cancel" : jsonObject.getString("sys_cancel"));
            editor.putString(STRING_ID.tb_failed_to_init_order.toString(), jsonObject.isNull("sys_failed_to_init_order") ?
                    "Failed to initiate the order, do you want to try again?" : jsonObject.getString("sys_failed_to_init_order"));

            editor.putString(STRING_ID.tb_open_web_err_info.toString(), jsonObject.isNull("sys_check_internet") ?
                    "Please check your Internet connection and refresh" : jsonObject.getString("sys_check_internet"));
            editor.putString(STRING_ID.tb_open_web_err_title.toString(), jsonObject.isNull("sys_cannot_open_web") ?
                    "Cannot Open Web Page" : jsonObject.getString("sys_cannot_open_web"));
            editor.putString(STRING_ID.tb_failed_share.toString(), jsonObject.isNull("sys_filed_share") ?
                    "Failed to share" : jsonObject.getString("sys_filed_share"));
            editor.putString(STRING_ID.tb_ok.toString(), jsonObject.isNull("sys_ok") ?
                    "OK" : jsonObject.getString("sys_ok"));
            editor.putString(STRING_ID.tb_do_not_support_sms.toString(), jsonObject.isNull("sys_do_not_support_sms") ?
                    "Do not support SMS" : jsonObject.getString("sys_do_not_support_sms"));
            editor.putString(STRING_ID.tb_do_not_support_email.toString(), jsonObject.isNull("sys_do_not_support_email") ?
                    "Do not support Email" : jsonObject.getString("sys_do_not_support_email"));

        } catch (JSONException e) {
            // If getString throws, the remaining puts are skipped, but the values already put stay
            // in the editor and the commit below still writes them.
            e.printStackTrace();
        }
        // commit() writes synchronously on the calling thread and returns whether the edits were
        // saved, which becomes this method's result.
        return editor.commit();
    }

    /**
     * Reads one string from the default SharedPreferences and returns defaultValue when the key
     * has never been stored. It can be called directly for keys outside STRING_ID, such as
     * tb_processing_order.
     */
    public static String getLanguageValue(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, defaultValue);
    }

}
