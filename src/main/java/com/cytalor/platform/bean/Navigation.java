/*
 * Parses a navigation configuration from JSON. The version code and font color strings default to
 * empty, and the icon and background objects each carry one pic_url. The navigation array becomes
 * a list of NavItemInfo entries sorted by their natural ordering rather than by their JSON order.
 */
package com.cytalor.platform.bean;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Navigation {
	private String version_code;
	private String font_color;
	private NavigationIcon navigation_icon;
	private NavigationBg navigation_bg;
	private ArrayList<NavItemInfo> navigation = new ArrayList<NavItemInfo>();
	
	/**
	 * An icon or background key that is null or not an object is skipped.
	 */
	public Navigation(JSONObject jsn) {
		if (jsn.has("version_code")) {
			this.version_code = jsn.optString("version_code");
		}else{
			this.version_code = "";
		}
		
		if (jsn.has("font_color")) {
			this.font_color = jsn.optString("font_color");
		}else{
			this.font_color = "";
		}
		
		JSONObject icon = jsn.optJSONObject("navigation_icon");
		if (icon != null) {
			this.navigation_icon = new NavigationIcon(icon);
		}
		
		JSONObject bg = jsn.optJSONObject("navigation_bg");
		if (bg != null) {
			this.navigation_bg = new NavigationBg(bg);
		}
		
		if (jsn.has("navigation")) {
			try {
				JSONArray ja = jsn.optJSONArray("navigation");
				
				// If navigation is not an array, ja is null and the loop throws, leaving the list
				// empty. If a NavItemInfo throws partway through, the items already added stay but
				// are left unsorted, because the sort is skipped.
				for (int i = 0; i < ja.length(); i++) {
					this.navigation.add(new NavItemInfo(ja.optJSONObject(i)));
				}
				// Collections.sort needs NavItemInfo to be Comparable, and that comparison alone
				// decides the stored order.
				Collections.sort(this.navigation);
			} catch (Exception e) {}
		}
	}
	
	public String getVersionCode() {
		return this.version_code;
	}
	
	public String getFontColor() {
		return this.font_color;
	}
	
	public NavigationIcon getNavigationIcon() {
		return this.navigation_icon;
	}
	
	public NavigationBg getNavigationBg() {
		return this.navigation_bg;
	}
	
	/**
	 * Returns the live list, so a caller's changes affect this object.
	 */
	public ArrayList<NavItemInfo> getNavigation() {
		return this.navigation;
	}
	
	/**
	 * Wraps only pic_url and defaults it to an empty string when the key is absent. NavigationBg
	 * below has the same shape.
	 */
	public static class NavigationIcon {
		private String pic_url;
		
		public NavigationIcon(JSONObject jsn) {
			if (jsn.has("pic_url")) {
				this.pic_url = jsn.optString("pic_url");
			}else{
				this.pic_url = "";
			}
		}
		
		public String getPicUrl() {
			return this.pic_url;
		}
	}
	
	public static class NavigationBg {
		private String pic_url;
		
		public NavigationBg(JSONObject jsn) {
			if (jsn.has("pic_url")) {
				this.pic_url = jsn.optString("pic_url");
			}else{
				this.pic_url = "";
			}
		}
		
		public String getPicUrl() {
			return this.pic_url;
		}
	}
}
