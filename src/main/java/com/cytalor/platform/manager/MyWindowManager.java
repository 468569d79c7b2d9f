/*
 * Keeps one process-wide holder for two overlay windows, a floating button and a full-width
 * navigation panel, and shows dialogs whose windows use an overlay type so they can appear outside
 * an activity. getInstance builds the holder once, keeping the first caller's context and the
 * screen size measured at that moment; setNavigation stores the data that setVisibleTBIcon uses
 * when it has to build the button itself. Showing the panel removes the button first, and
 * showTbButton skips the button while the panel is attached and visible, which keeps the two from
 * overlapping. The dismiss methods only detach views, while the destroy methods also release them
 * and drop their layout params so the next show rebuilds both.
 */
package com.cytalor.platform.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.cytalor.platform.bean.Navigation;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.view.NavButtonView;
import com.cytalor.platform.view.NavigationView;

import java.lang.reflect.Field;

public class MyWindowManager {

	private final String TAG = "MyWindowManager";
	
	/**
	 * Cleared by release, so the next getInstance call builds a fresh holder.
	 */
	private static MyWindowManager instance = null;
    private NavButtonView tbIcon;
    private NavigationView navView;
    private ProgressDialog pd;
    private Navigation info;
    
    /**
     * Reused for every add and update of the button; an x above 0 is read elsewhere as "docked on
     * the right side".
     */
    private LayoutParams tbParams; 
    private WindowManager windowManager;
    private Context context;
    private LayoutParams navViewParams;
    
    /**
     * Measured once in the constructor and not refreshed on rotation; createNavItemView picks the
     * larger or smaller value to cope with that.
     */
    public  int screenWidth = 0;
    public  int screenHeight = 0;
    
	private MyWindowManager(Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	/**
	 * Double-checked creation; the context of the first call is kept and later contexts are
	 * ignored until release clears the instance.
	 */
	public static MyWindowManager getInstance(Context mcontext){
		if(instance == null){
			synchronized (MyWindowManager.class) {
				if(instance == null){
					instance = new MyWindowManager(mcontext);
				}
			}
		}
		return instance;
	}
	
	public  void setNavigation(Navigation navigationInfo){
		info = navigationInfo;
	}
	
	/**
	 * Right docking sets x to the current display width and left docking sets 0; nothing happens
	 * before the button exists.
	 */
	public void updateNavBtnView(boolean isInRight){
		if(tbIcon != null){
			if(isInRight){
				tbParams.x = tbIcon.getContext().getResources().getDisplayMetrics().widthPixels;
			}else{
				tbParams.x = 0;
			}
			windowManager.updateViewLayout(tbIcon, tbParams);
		}
	}
	
	public NavButtonView getNavBtnView(){
		return tbIcon;
	}
	
	/**
	 * Shows the floating button again, or creates it if it does not exist yet.
	 */
	public void setVisibleTBIcon(){
		if(tbIcon != null){
			tbIcon.setVisibility(View.VISIBLE);
			tbIcon.setNavBtnViewBackground();
            // A positive x means the button sat on the right, so it is moved to the current width,
            // e.g. from 1080 to 1920 after turning to landscape.
            int x  = tbParams.x;
            if(x > 0){
                tbParams.x = tbIcon.getContext().getResources().getDisplayMetrics().widthPixels;
            }
            try {
                // The button is detached after dismisTbButton, so it must be added again;
                // otherwise only its layout is updated.
                if(tbIcon.getParent() == null){
                    windowManager.addView(tbIcon, tbParams);
                }else{
                    windowManager.updateViewLayout(tbIcon, tbParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}else{
			// Builds the button from the stored navigation data; if none was set, no button is
			// created.
			showTbButton(context, info);
		}
	}
	
	
	/**
	 * Shows the floating button unless the navigation panel is currently visible.
	 */
	public void showTbButton(Context mcontext,Navigation info){
		LogHelp.i("MyWindowManagershowTbButton navView", navView);
		// The button is shown only when the panel was never built, is detached, or is hidden.
		if(navView == null || navView.getParent()==null || navView.getVisibility() != View.VISIBLE){
			LogHelp.i("MyWindowManagershowTbButton tbIcon", tbIcon);
			if (tbIcon == null){
				createTBIcon(mcontext, info);
			}else{
				int x  = tbParams.x;
				if(x > 0){
					tbParams.x = tbIcon.getContext().getResources().getDisplayMetrics().widthPixels;
				}
			}
			// Checked again because createTBIcon leaves the button null when the navigation data
			// is null.
			if(tbIcon != null){
				try {
				    if(tbIcon.getParent() == null){
	                    windowManager.addView(tbIcon, tbParams);
				    }else{
                        windowManager.updateViewLayout(tbIcon, tbParams);
				    }
					tbIcon.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Hides the floating button and shows the navigation panel.
	 */
	public void showNavigationBar(Context mcontext,Navigation info){
		// The button is removed before the panel appears so they are not on screen together.
		dismisTbButton();
		if (navView == null){
			createNavItemView(mcontext, info);
		}
		navView.setVisibility(View.VISIBLE);
		try {
			if(navView.getParent() == null){
				// Width is reset to the current display width on each attach, replacing the
				// orientation-based width chosen in createNavItemView.
				navViewParams.width = mcontext.getResources().getDisplayMetrics().widthPixels;
				windowManager.addView(navView, navViewParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on every call, also when the panel was already attached.
		navView.scrollOut();
	}
	
	
	/**
	 * The title argument becomes the message text; the window title is a fixed string.
	 */
	public void showConfirmDialog(Context context,String title,String okbtn,String noBtn,OnClickListener onOkClick,
			  OnClickListener onNoClick){
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle("Cytalor").setMessage(title).setNegativeButton(noBtn,
				onNoClick).setPositiveButton(okbtn, onOkClick).create();
		try {
			// Window type by API level: 26 and up uses TYPE_APPLICATION_OVERLAY, 25 uses
			// TYPE_PHONE, 20 to 24 use TYPE_TOAST, 19 and below use TYPE_PHONE; e.g. API 23 gives
			// TYPE_TOAST.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
						dialog.getWindow().setType(LayoutParams.TYPE_APPLICATION_OVERLAY);
					}else{
						dialog.getWindow().setType(LayoutParams.TYPE_PHONE);
					}
				} else {
				    dialog.getWindow().setType(LayoutParams.TYPE_TOAST);
				}
			}else{
				dialog.getWindow().setType(LayoutParams.TYPE_PHONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.show();
	}
	
	
	/**
	 * Each call replaces the stored dialog, so dismissLoadingView closes only the one shown last.
	 */
	public void showLoadingView(Context context,String msg){
		pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(msg);
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
						pd.getWindow().setType(LayoutParams.TYPE_APPLICATION_OVERLAY);
					}else{
						pd.getWindow().setType(LayoutParams.TYPE_PHONE);
					}
				} else {
				    pd.getWindow().setType(LayoutParams.TYPE_TOAST);
				}
			}else{
				pd.getWindow().setType(LayoutParams.TYPE_PHONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pd.show();
	}
	
	/**
	 * Same window-type choice as the other dialogs, but with no buttons and no exception handling
	 * around the type change.
	 */
	public void showAlertDialog(Context context, String msg, String title){
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(msg).create();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					dialog.getWindow().setType(LayoutParams.TYPE_APPLICATION_OVERLAY);
				}else{
					dialog.getWindow().setType(LayoutParams.TYPE_PHONE);
				}
			} else {
			    dialog.getWindow().setType(LayoutParams.TYPE_TOAST);
			}
		}else{
			dialog.getWindow().setType(LayoutParams.TYPE_PHONE);
		}
		dialog.show();
	}
	
	
	
	/**
	 * Exceptions are swallowed, which covers both a button that was never built and one that is
	 * already detached.
	 */
	public void dismisTbButton(){
		try {
			windowManager.removeView(tbIcon);
			tbIcon.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Same swallowing as dismisTbButton, for a panel that is missing or already detached.
	 */
	public void dismissNavigationBar(){
		try {
			windowManager.removeView(navView);
			navView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	
    public void dismissLoadingView(){
        LogHelp.i("dismissLoadingView");
        if(pd != null){
            LogHelp.i("dismissLoadingView ProgressDialog is not null");
            pd.dismiss();
        }
    }
	

	/**
	 * Does nothing when the navigation data is null; existing params are reused, and only
	 * destoryTbButton clears them.
	 */
	private void createTBIcon(Context mcontext,Navigation info){
		if(info != null){
			tbIcon = new NavButtonView(mcontext, info);
			if (tbParams == null) {
				tbParams = new LayoutParams();
				try {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
								tbParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
							}else{
								tbParams.type = LayoutParams.TYPE_PHONE;
							}
						} else {
						    tbParams.type = LayoutParams.TYPE_TOAST;
						}
					}else{
						tbParams.type = LayoutParams.TYPE_PHONE;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tbParams.format = PixelFormat.TRANSLUCENT;
				// Touches outside the button pass to the windows behind it, and the button never
				// takes keyboard focus.
				tbParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				tbParams.gravity = Gravity.LEFT | Gravity.TOP;
				tbParams.width = tbIcon.getViewWidth();
				tbParams.height = tbIcon.getViewHeight();
				// Starts at the left edge; y below is a third of the cached height less the status
				// bar, e.g. 1920 / 3 − 63 = 577.
				tbParams.x = 0;
				// start at a third of the screen height, below the status bar
				tbParams.y = screenHeight / 3 - getStatusBarHeight(mcontext);
			}
			// Gives the view the params used for its window.
			tbIcon.setParams(tbParams);
		}
	}

	
	private void createNavItemView(Context mcontext,Navigation info){
		if (navView == null) {
			navView = new NavigationView(mcontext, info);
			if (navViewParams == null) {
				navViewParams = new LayoutParams();
				try {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
								navViewParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
							}else{
								navViewParams.type = LayoutParams.TYPE_PHONE;
							}
						} else {
							navViewParams.type = LayoutParams.TYPE_TOAST;
						}
					}else{
						navViewParams.type = LayoutParams.TYPE_PHONE;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				navViewParams.format = PixelFormat.TRANSLUCENT;
				navViewParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				navViewParams.gravity = Gravity.LEFT | Gravity.TOP;
				// With 1080×1920 cached, landscape gives width 1920 and portrait gives 1080,
				// whatever orientation the sizes were measured in.
				if(isLandscape(mcontext)){
					navViewParams.width = screenWidth > screenHeight ? screenWidth: screenHeight;
				}else{
					navViewParams.width = screenWidth < screenHeight ? screenWidth: screenHeight;
				}
				navViewParams.height = navView.getViewHeight();
				navViewParams.x = 0;
				navViewParams.y = 0;
			}
		}
	}

	
	/**
	 * Detaches both views but keeps them and their params for a later show.
	 */
	public void invisibleNavigationbar(){
		dismisTbButton();
		dismissNavigationBar();
	}
	
	/**
	 * Detaches first, then releases the view's resources and clears both fields so the next show
	 * builds new ones.
	 */
	public void destoryTbButton(){
		dismisTbButton();
		if(tbIcon != null){
			tbIcon.ResourceDestory();
			tbIcon = null;tbParams = null;
		}
	}
	
	public void destoryNavigationBar(){
		dismissNavigationBar();
		if(navView != null){
			navView.ResourceDestory();
			navView = null;navViewParams = null;
		}
	}
	
	/**
	 * Removes and releases both the floating button and the navigation panel.
	 */
	public void destoryAllViews(){
		destoryTbButton();
		destoryNavigationBar();
	}
	
	/**
	 * Exceptions from teardown are ignored so the instance is still cleared, and a later
	 * getInstance measures the screen again.
	 */
	public void release(){
		synchronized (MyWindowManager.class) {
			try {
				destoryAllViews();
			} catch (Exception e) {
			}
			instance = null;
		}
	}
	
	
	public static boolean isLandscape(Context mcontext){
        return mcontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
    /**
     * Looks up the platform's internal status_bar_height dimension by reflection; any failure logs
     * and returns 0, leaving the button's y at a plain third of the height.
     */
    public static int getStatusBarHeight(Context mContext) {
        int statusBarHeight = 0;
        if (statusBarHeight == 0) {
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenObject = dimenClass.newInstance();
                Field field = dimenClass.getField("status_bar_height");
                int resourceId = (Integer) field.get(dimenObject);
                statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
           
        }
        return statusBarHeight;
    }
	
}
