/*
 * On a press, runs the button's named function in the WebView as javascript: name(); for example,
 * a callback onOk runs onOk(). A null ButtonInfo or an empty callback does nothing.
 */
package com.cytalor.platform.dialog;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.cytalor.platform.bean.ButtonInfo;

/**
 * Calls the pressed button's callback in the page, unless it names none.
 */
public class DialogClickListener implements DialogInterface.OnClickListener {
	private WebView web;
	private ButtonInfo buttonInfo;

	public DialogClickListener(WebView web, ButtonInfo buttonInfo) {
		this.web = web;
		this.buttonInfo = buttonInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!ButtonInfo.isNoCallback(buttonInfo)) {
			web.loadUrl("javascript: " + buttonInfo.button_callback + "()");
		}
	}
}
