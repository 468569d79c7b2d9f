/*
 * Fetches info-board content from the server in the background and, when the response is complete,
 * opens CytalorInfoBoardActivity with it. doInBackground may skip the request when the user opted
 * out within the last day. onPostExecute checks the status, and onGetInfoBoardMsgSuccess checks
 * the data fields. A missing piece, a parse error or a skipped request each lead to a
 * SHOW_INFO_BOARD_FAILED broadcast instead of the board.
 */
package com.cytalor.platform.comm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.CytalorInfoBoardActivity;
import com.cytalor.platform.http.HttpTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoBoardTask extends PoolAsyncTask<Void, Void, JSONObject> {

    private Context mContext;

    public InfoBoardTask(final Context context) {
        this.mContext = context;
    }

    /**
     * Requires close_url, content and msg to be present and non-null. Each content element becomes
     * a map holding its url and html strings, and an element lacking either throws, which turns
     * the whole board into a failure.
     */
    private void onGetInfoBoardMsgSuccess(JSONObject data) {
        try {
            if (data.isNull("close_url") || data.isNull("content") || data.isNull("msg") || mContext == null) {
                onShowInfoBoardFailed();
            } else {
                JSONArray arrayData = data.getJSONArray("content");
                ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
                if (arrayData != null) {
                    for (int i = 0; i < arrayData.length(); i++) {
                        HashMap<String, String> hashmap = new HashMap<String, String>();
                        JSONObject json_data = arrayData.getJSONObject(i);
                        hashmap.put("url", json_data.getString("url"));
                        hashmap.put("html", json_data.getString("html"));
                        listdata.add(hashmap);
                    }
                    // An empty content array still opens the board, with a list of zero pages.
                    showInfoBoard(mContext, data.getString("close_url"), data.getString("msg"), listdata);
                } else {
                    onShowInfoBoardFailed();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onShowInfoBoardFailed();
        }

    }

    private void onShowInfoBoardFailed() {
        Tools.sendStatusBroadcast(mContext, Constants.SHOW_INFO_BOARD_FAILED);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("md5", Tools.getMD5Str(Tools.getDeviceID(mContext) + "|" + Constants.MD5_KEY));
        map = Tools.appendParams(map, mContext);
        // The skip window is 1000*60*60*24 = 86,400,000 ms, i.e. 24 hours after the last recorded
        // show time. Both conditions must hold, so without the opt-out flag the request always
        // goes out.
        long lastShowBoardTime = PreferenceHelper.getLastShowInfoBoardTime(mContext);
        boolean isNotShowBoardToday = PreferenceHelper.getIsNotShowBoardToday(mContext);
        Log.d("AndroidTest", "begin getboard ----");
        if (isNotShowBoardToday && System.currentTimeMillis() - lastShowBoardTime < 1000 * 60 * 60 * 24) {
            Log.d("AndroidTest", "return null while begin ");
            // onPostExecute cannot tell this null from a failed request, so a skipped day also
            // broadcasts SHOW_INFO_BOARD_FAILED.
            return null;
        } else {
            Log.d("AndroidTest", "realy get data ---- ");
            return HttpTools.httpPost(mContext, UrlManager.getInfoBoardMsg(), map);
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            onShowInfoBoardFailed();
        } else {
            Log.d("AndroidTest", "getback the result data ----- " + result.toString());

            try {
                int statusCode = result.getInt("status");
                // Only status 200 with a data object proceeds. Any other status, or a missing
                // field that makes getInt or getJSONObject throw, reports failure.
                switch (statusCode) {
                    case 200:
                        JSONObject data = result.getJSONObject("data");
                        onGetInfoBoardMsgSuccess(data);
                        break;
                    default:
                        onShowInfoBoardFailed();
                        break;
                }
            } catch (Exception e) {
                onShowInfoBoardFailed();
            }
        }
    }

    /**
     * The list goes in as a Serializable ArrayList extra under "htmlList", next to
     * "closeButtonUrl" and "msgString", and the activity must read the same keys.
     */
    private void showInfoBoard(Context context, String closeBtnUrl, String msgString, ArrayList<HashMap<String, String>> webviewContentList) {
        LogHelp.i("showInfoBoard", String.valueOf(webviewContentList.size()));
        Intent showInfoBoardActivity = new Intent(context, CytalorInfoBoardActivity.class);
        showInfoBoardActivity.putExtra("htmlList", webviewContentList);
        showInfoBoardActivity.putExtra("closeButtonUrl", closeBtnUrl);
        showInfoBoardActivity.putExtra("msgString", msgString);
        context.startActivity(showInfoBoardActivity);
    }
}
