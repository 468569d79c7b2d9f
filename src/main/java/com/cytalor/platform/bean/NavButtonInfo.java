/*
 * A ButtonInfo read from navigation JSON that adds nothing.
 */
package com.cytalor.platform.bean;

import org.json.JSONObject;

public class NavButtonInfo extends ButtonInfo {
	public NavButtonInfo(JSONObject jsn) {
		super(jsn);
	}
}
