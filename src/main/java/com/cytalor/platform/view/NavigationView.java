/*
 * Builds all of the panel's views once, in the constructor, from a Navigation. A stretched
 * background picture sits underneath. Over it runs a horizontal bar: the 48 dp icon, then one
 * entry per item (picture above a one-line name), with the entries sharing the remaining width
 * equally. Tapping the icon or any entry folds the panel: MyWindowManager removes it and shows the
 * button again. An entry also starts TabActivity with the item's full URL. scrollOut slides the
 * panel down into place.
 */
package com.cytalor.platform.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avazu.lib.imageloader.widget.BasicLazyLoadImageView;
import com.cytalor.platform.TabActivity;
import com.cytalor.platform.bean.NavItemInfo;
import com.cytalor.platform.bean.Navigation;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.manager.MyWindowManager;

/**
 * The navigation panel across the top of the screen: the background picture, the icon (a tap
 * folds the panel back into the button) and one entry per navigation item, in order.
 */
public class NavigationView extends FrameLayout {
	/**
	 * Panel height in dp. getViewHeight converts it to pixels, and scrollOut starts the panel that
	 * far above its place.
	 */
	private static final float HEIGHT_DP = 64.0F;

	private Context context;
	private Navigation navigation;

	public NavigationView(Context context, Navigation navigation) {
		super(context);
		this.context = context;
		this.navigation = navigation;

		BasicLazyLoadImageView bg = new BasicLazyLoadImageView(context);
		bg.setScaleType(ScaleType.FIT_XY);
		addView(bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Background and icon pictures are optional. Without one, the image view stays empty but
		// keeps its place in the layout.
		if (navigation.getNavigationBg() != null) {
			bg.requestDisplayURL(UrlManager.getFullUrl(navigation.getNavigationBg().getPicUrl()));
		}

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		int size = Tools.dip2px(context, 48.0F);
		BasicLazyLoadImageView icon = new BasicLazyLoadImageView(context);
		icon.setScaleType(ScaleType.FIT_CENTER);
		if (navigation.getNavigationIcon() != null) {
			icon.requestDisplayURL(UrlManager.getFullUrl(navigation.getNavigationIcon().getPicUrl()));
		}
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fold();
			}
		});
		bar.addView(icon, new LinearLayout.LayoutParams(size, size));

		int fontColor = parseColor(navigation.getFontColor());
		int picSize = Tools.dip2px(context, 32.0F);
		for (final NavItemInfo item : navigation.getNavigation()) {
			LinearLayout entry = new LinearLayout(context);
			entry.setOrientation(LinearLayout.VERTICAL);
			entry.setGravity(Gravity.CENTER);
			BasicLazyLoadImageView pic = new BasicLazyLoadImageView(context);
			pic.setScaleType(ScaleType.FIT_CENTER);
			pic.requestDisplayURL(UrlManager.getFullUrl(item.getImageUrl()));
			entry.addView(pic, new LinearLayout.LayoutParams(picSize, picSize));
			TextView name = new TextView(context);
			name.setText(item.getName());
			name.setTextColor(fontColor);
			name.setTextSize(12);
			name.setSingleLine(true);
			name.setGravity(Gravity.CENTER);
			entry.addView(name);
			entry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogHelp.i("NavigationView open", item.getUrl());
					// The panel is folded first, so it does not stay on screen over the opened
					// page.
					fold();
					Intent intent = new Intent(NavigationView.this.context, TabActivity.class);
					intent.putExtra("url", UrlManager.getFullUrl(item.getUrl()));
					// FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an
					// activity; Android throws without it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					NavigationView.this.context.startActivity(intent);
				}
			});
			// Width 0 with weight 1 splits the space left after the icon equally. With 4 items, a
			// 1080 px bar and a 144 px icon, each entry gets (1080 - 144) / 4 = 234 px.
			bar.addView(entry, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		}
	}

	/**
	 * Color.parseColor throws for a null or unrecognised string, and any such failure gives white.
	 * This way one bad colour value does not stop the panel from being built.
	 */
	private static int parseColor(String color) {
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			return Color.WHITE;
		}
	}

	/**
	 * The panel is dismissed before the button is shown again, both through the same
	 * MyWindowManager instance.
	 */
	private void fold() {
		MyWindowManager.getInstance(context).dismissNavigationBar();
		MyWindowManager.getInstance(context).showTbButton(context, navigation);
	}

	public int getViewHeight() {
		return Tools.dip2px(context, HEIGHT_DP);
	}

	/**
	 * slides the panel in from the top
	 */
	public void scrollOut() {
		// With a 64 dp panel at density 2, the view starts 128 px above its place and slides to 0
		// over 300 ms. A TranslateAnimation moves only the drawing, not the window.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -getViewHeight(), 0);
		anim.setDuration(300);
		startAnimation(anim);
	}

	/**
	 * clearAnimation stops a slide that is still running before the children are removed.
	 */
	public void ResourceDestory() {
		clearAnimation();
		removeAllViews();
	}
}
