package com.cytalor.platform.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A dialog button from a web page: its title and the page's function to call when pressed.
 */
public class ButtonInfo {
	public String button_title;
	public String button_callback;

	public ButtonInfo(JSONObject jsn) {
		this.button_title = jsn.optString("button_title");
		// A JSON null gives "" rather than the "null" text optString returns, so isNoCallback
		// treats it as no callback.
		this.button_callback = jsn.isNull("button_callback") ? "" : jsn.optString("button_callback");
	}

	public static boolean isNoCallback(ButtonInfo bi) {
		return bi == null || TextUtils.isEmpty(bi.button_callback);
	}
}
