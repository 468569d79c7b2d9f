/*
 * A floating button that lives in a window managed through WindowManager. A tap asks
 * MyWindowManager to show the navigation panel. A drag moves the window by rewriting its
 * LayoutParams. Dragging works only after setParams has handed over those params; until then
 * touches take the default FrameLayout path. When a drag ends, MyWindowManager.updateNavBtnView is
 * told whether the button's centre is past the middle of the screen.
 */
package com.cytalor.platform.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;

import com.avazu.lib.imageloader.widget.BasicLazyLoadImageView;
import com.cytalor.platform.bean.Navigation;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.manager.MyWindowManager;

/**
 * The floating button: shows the navigation icon, can be dragged and docks to the nearer side on
 * release; a tap opens the navigation panel.
 */
public class NavButtonView extends FrameLayout {
	/**
	 * Both width and height, in dp. getViewWidth and getViewHeight convert it to pixels for the
	 * current density.
	 */
	private static final float SIZE_DP = 48.0F;

	private Context context;
	private Navigation navigation;
	private BasicLazyLoadImageView icon;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	/**
	 * How far, in pixels, a finger must move from the down point before the touch counts as a drag
	 * instead of a tap.
	 */
	private int touchSlop;
	private float downX, downY;
	/**
	 * Window position captured at ACTION_DOWN. Each move sets the position to these values plus
	 * the total offset since the down, rather than adding a step to the current position.
	 */
	private int startX, startY;
	private boolean isDragging;

	public NavButtonView(Context context, Navigation navigation) {
		super(context);
		this.context = context;
		this.navigation = navigation;
		this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		icon = new BasicLazyLoadImageView(context);
		icon.setScaleType(ScaleType.FIT_CENTER);
		addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelp.i("NavButtonView", "onClick");
				MyWindowManager.getInstance(NavButtonView.this.context).showNavigationBar(
						NavButtonView.this.context, NavButtonView.this.navigation);
			}
		});
		setNavBtnViewBackground();
	}

	public int getViewWidth() {
		return Tools.dip2px(context, SIZE_DP);
	}

	public int getViewHeight() {
		return Tools.dip2px(context, SIZE_DP);
	}

	public void setParams(WindowManager.LayoutParams params) {
		this.params = params;
	}

	public void setNavBtnViewBackground() {
		if (navigation != null && navigation.getNavigationIcon() != null) {
			icon.requestDisplayURL(UrlManager.getFullUrl(navigation.getNavigationIcon().getPicUrl()));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without params there is no window position to move, so touches fall back to normal click
		// handling.
		if (params == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				startX = params.x;
				startY = params.y;
				isDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - downX);
				int dy = (int) (event.getRawY() - downY);
				// If the slop were 8 px, a 5 px move would stay a tap and a 9 px move would start
				// a drag. Once started, it stays a drag until the next down, even if the finger
				// comes back.
				if (!isDragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
					isDragging = true;
				}
				if (isDragging) {
					params.x = startX + dx;
					params.y = startY + dy;
					// updateViewLayout throws if the view is no longer attached to the window
					// manager. The exception is printed and the gesture continues.
					try {
						windowManager.updateViewLayout(this, params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isDragging) {
					// docks to the side nearer to the button's centre
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					// On a 1080 px wide screen with a 144 px button, x = 500 puts the centre at
					// 572, which is more than 540, so true is passed. At x = 300 the centre is
					// 372, so false is passed.
					MyWindowManager.getInstance(context).updateNavBtnView(
							params.x + getViewWidth() / 2 > screenWidth / 2);
				} else {
					// A touch that never passed the slop is a tap. performClick is needed because
					// returning true below skips the superclass, which would otherwise fire the
					// click listener.
					performClick();
				}
				break;
			default:
				break;
		}
		// Every event is consumed while params are set, so this view receives the whole gesture.
		return true;
	}

	/**
	 * Drops the click listener, the icon and the params. After this, touches take the default path
	 * again.
	 */
	public void ResourceDestory() {
		setOnClickListener(null);
		removeAllViews();
		params = null;
	}
}
