/*
 * A blocking form POST helper for background tasks. It connects and reads the whole body on the
 * calling thread, so Android forbids calling it on the main thread.
 */
package com.cytalor.platform.http;

import android.content.Context;

import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class HttpTools {

	/**
	 * Posts the fields form-encoded in UTF-8; returns null on a non-200 status, on a network
	 * error, or on a body that is not a JSON object.
	 */
	public static JSONObject httpPost(Context context, String url, HashMap<String, String> params) {
		LogHelp.i("httpPost url", url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Up to 15 seconds to connect and 30 seconds between reads; a timeout is caught below
			// and becomes null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// The User-Agent comes from preferences.
			conn.setRequestProperty("User-Agent", PreferenceHelper.getUserAgent(context));
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The fields go through Tools.encodeParams, so null values are sent as empty fields.
			out.write(Tools.encodeParams(params).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogHelp.i("httpPost-StatusCode", "" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The whole body is buffered in memory before parsing.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			String result = body.toString("UTF-8");
			LogHelp.i("result", result);
			// A body that is a JSON array or plain text throws here and also ends as null, so
			// callers check for null before reading the status.
			return new JSONObject(result);
		} catch (Exception e) {
			LogHelp.i("httpPost failed", e.toString());
			return null;
		} finally {
			// The connection is released on every path, including the early return on a non-200
			// status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
