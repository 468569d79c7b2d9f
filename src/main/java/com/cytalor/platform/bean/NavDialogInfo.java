/*
 * Parses a navigation dialog's title, message and buttons from JSON. An absent title or message
 * stays null, and the buttons list gets one NavButtonInfo for each array entry that converts
 * without error.
 */
package com.cytalor.platform.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavDialogInfo {
	private String title;
	private String message;
	private ArrayList<NavButtonInfo> buttons = new ArrayList<NavButtonInfo>();
	
	public NavDialogInfo(JSONObject jsn) {
		if (jsn.has("title")) {
			this.title = jsn.optString("title");
		}
		
		if (jsn.has("message")) {
			this.message = jsn.optString("message");
		}
		
		if (jsn.has("buttons")) {
			JSONArray ja = jsn.optJSONArray("buttons");
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					// The try sits inside the loop, so a bad entry is skipped and later entries
					// are still added.
					try {
						this.buttons.add(new NavButtonInfo(ja.optJSONObject(i)));
					}catch(Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Returns the live list, so changes made by a caller alter this object's buttons.
	 */
	public ArrayList<NavButtonInfo> getButton() {
		return this.buttons;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getMessage() {
		return this.message;
	}
}
