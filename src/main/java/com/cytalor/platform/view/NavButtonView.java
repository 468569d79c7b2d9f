package com.cytalor.platform.view;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cytalor.platform.bean.Navigation;

public class NavButtonView extends FrameLayout {
	public NavButtonView(Context context, Navigation navigation) {
		super(context);
	}

	public int getViewWidth() {
		return 0;
	}

	public int getViewHeight() {
		return 0;
	}

	public void setParams(WindowManager.LayoutParams params) {
	}

	public void setNavBtnViewBackground() {
	}

	public void ResourceDestory() {
	}
}
