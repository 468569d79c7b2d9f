/*
 * Has no state or behaviour of its own; it only nests the ReLoadListener interface with its single
 * relod method.
 */
package com.cytalor.platform.view;

public class PullToRefreshWebView {
	public interface ReLoadListener {
		void relod();
	}
}
