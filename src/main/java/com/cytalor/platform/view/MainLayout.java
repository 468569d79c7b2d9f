/*
 * A RelativeLayout that holds the page view added through addWorkFrame and, once a page fails, a
 * full-size, centred, black error text over it.
 */
package com.cytalor.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytalor.platform.comm.LanguageUtil;

/**
 * The content of the SDK's web screens: the page's web view, and an error text over it.
 */
public class MainLayout extends RelativeLayout {
	private TextView errorView;

	public MainLayout(Context context) {
		super(context);
	}

	public void addWorkFrame(View workFrame) {
		addView(workFrame);
	}

	public void showPageError() {
		// The error view is created on the first call and reused after that. It is added after the
		// page, so it draws on top. Every call reloads its text from LanguageUtil and makes it
		// visible again.
		if (errorView == null) {
			errorView = new TextView(getContext());
			errorView.setTextColor(Color.BLACK);
			errorView.setGravity(Gravity.CENTER);
			addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		errorView.setText(LanguageUtil.getString(getContext(), LanguageUtil.STRING_ID.tb_web_error));
		errorView.setVisibility(View.VISIBLE);
	}
}
