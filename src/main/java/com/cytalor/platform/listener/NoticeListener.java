package com.cytalor.platform.listener;

/**
 * The game's listener for the SDK's status codes, handed to NoticeReceiver.
 */
public interface NoticeListener {
	/**
	 * status is an SDK code, for example 0 after login and 4 after logout.
	 */
	void noticeResult(int status);
}
