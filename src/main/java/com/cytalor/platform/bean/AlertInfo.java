/*
 * Builds an alert model from JSON, with title and message set to empty strings when their keys are
 * absent, and buttons filled by turning each entry of the buttons array into a ButtonInfo.
 */
package com.cytalor.platform.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertInfo {
	public String title;
	public String message;
	public ArrayList<ButtonInfo> buttons = new ArrayList<ButtonInfo>();
	public AlertInfo(JSONObject jsn){
		try{
			if (jsn.has("title")) {
				this.title = jsn.optString("title");
			}else{
				this.title = "";
			}
			if (jsn.has("message")) {
				this.message = jsn.optString("message");
			}else{
				this.message = "";
			}
		}catch(Exception e){}
		
		if(jsn.has("buttons")){
			try{
				JSONArray ja = jsn.optJSONArray("buttons");
				// If buttons is not an array, ja is null and the loop throws at once, leaving an
				// empty list. Otherwise an exception from any entry ends the loop and keeps only
				// the buttons added before it.
				for(int i=0;i<ja.length();i++){
					buttons.add(new ButtonInfo(ja.optJSONObject(i)));
				}
			}catch(Exception e){}
		}
	}

}
