/*
 * Builds drawables in code rather than from resources; the private constructor keeps the class
 * from being instantiated.
 */
package com.cytalor.platform.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.cytalor.platform.comm.Tools;

public class DrawableCreater {
	private DrawableCreater() {
	}

	/**
	 * the white rounded background of the dialog-style windows
	 */
	public static Drawable createDialogBackground(Context context) {
		GradientDrawable gd = new GradientDrawable();
		// A 10 dp radius converted to pixels for the current density, for example 26 px at density
		// 2.625.
		gd.setCornerRadius(Tools.dip2px(context, 10.0F));
		gd.setColor(Color.WHITE);
		return gd;
	}
}
