package com.cytalor.platform.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.cytalor.platform.bean.Navigation;

public class NavigationView extends FrameLayout {
	public NavigationView(Context context, Navigation navigation) {
		super(context);
	}

	public int getViewHeight() {
		return 0;
	}

	public void scrollOut() {
	}

	public void ResourceDestory() {
	}
}
