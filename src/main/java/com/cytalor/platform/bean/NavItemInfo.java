/*
 * Reads a name, an image address, a page address and a sort key from JSON, and compares entries by
 * that key.
 */
package com.cytalor.platform.bean;

import org.json.JSONObject;

/**
 * One entry of the navigation panel; entries are shown by their sort order.
 */
public class NavItemInfo implements Comparable<NavItemInfo> {
	private String name;
	private String pic_url;
	private String url;
	private int sort;

	/**
	 * Missing keys read as empty strings and a sort of 0.
	 */
	public NavItemInfo(JSONObject jsn) {
		this.name = jsn.optString("name");
		this.pic_url = jsn.optString("pic_url");
		this.url = jsn.optString("url");
		this.sort = jsn.optInt("sort");
	}

	public String getName() {
		return this.name;
	}

	public String getImageUrl() {
		return this.pic_url;
	}

	public String getUrl() {
		return this.url;
	}

	/**
	 * Ascending by sort, and equal sorts compare as 0, so a stable sort keeps their JSON order.
	 * For example, sorts 2, 1, 1 come out as 1, 1, 2.
	 */
	@Override
	public int compareTo(NavItemInfo another) {
		return this.sort < another.sort ? -1 : (this.sort == another.sort ? 0 : 1);
	}
}
