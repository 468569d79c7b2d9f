/*
 * Shows a sequence of HTML boards in a WebView and pages through them as the user closes each one.
 * The board list, message text and close-icon URL come from the launching intent. A bottom bar
 * under the page holds a "don't show today" checkbox, the message and a close button. Each close
 * saves the checkbox state and time, then loads the next entry or, after the last, broadcasts that
 * the board closed and finishes. The page-load callbacks resize the window and show or hide the
 * views, and a load error broadcasts failure and finishes.
 */
package com.cytalor.platform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avazu.lib.imageloader.widget.BasicLazyLoadImageView;
import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.view.MainLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CytalorInfoBoardActivity extends BaseActivity {

    private WebView mWebView;
    private RelativeLayout.LayoutParams mBottomBarParam;
    private BasicLazyLoadImageView mCloseImage;
    private TextView mTextView;
    private CheckBox mCheckbox;
    private String closeIconUrl;
    private RelativeLayout mBottomBarLayout;
    private String mHtmlString;
    private String mUrlString;
    private String msgString;
    private int htmlIndex;
    private boolean mIsChecked;
    private MainLayout mainLayout;
    private ArrayList<HashMap<String, String>> mHtmlList;
    private long startClickTime;
    private static final int MAX_CLICK_DURATION = 200;
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Width must be known before super.onCreate, because the views created by initContentView
        // are already in use right after it returns and size themselves from this value.
        width = calculateWebViewWidth();
        super.onCreate(savedInstanceState);
        LogHelp.i("onCreate", "activity");
        getHtmlListFromIntent(getIntent());
        closeIconUrl = getIconStringFromIntent(getIntent());
        msgString = getMsgStringFromIntent(getIntent());
        // Only the first entry is shown here; later entries are reached one by one through
        // closeInfoBoard.
        mHtmlString = mHtmlList.get(0).get("html");
        mUrlString = mHtmlList.get(0).get("url");
        LogHelp.i("mUrlString", mUrlString);
        if (!TextUtils.isEmpty(mHtmlString)) {
            LogHelp.i("mHtmlString", mHtmlString);
            loadData(mHtmlString);
        } else {
            // With no html for the first entry nothing is loaded, a status broadcast of 11
            // reports the failure and the board closes.
            onShowInfoBoardFailed();
            finish();
        }
        if (!TextUtils.isEmpty(msgString)) {
            LogHelp.i("mHtmlString", msgString);
            mTextView.setText(msgString);
        }
        if (!TextUtils.isEmpty(closeIconUrl)) {
            LogHelp.i("closeIconUrl", closeIconUrl);
            mCloseImage.requestDisplayURL(closeIconUrl);
        }
        // The layout stays hidden until the page finishes loading and end makes it visible, so a
        // half-loaded board is never shown.
        View main = getMainLayout();
        if (main != null) {
            main.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the whole list, and paging starts again from its first board.
        getHtmlListFromIntent(intent);
        htmlIndex = 0;
        closeIconUrl = getIconStringFromIntent(intent);
        msgString = getMsgStringFromIntent(intent);
        if (!TextUtils.isEmpty(msgString)) {
            mTextView.setText(msgString);
        }
        if (!TextUtils.isEmpty(closeIconUrl)) {
            mCloseImage.requestDisplayURL(closeIconUrl);
        }
        mHtmlString = mHtmlList.get(0).get("html");
        mUrlString = mHtmlList.get(0).get("url");
        if (!TextUtils.isEmpty(mHtmlString)) {
            loadData(mHtmlString);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // The window width in pixels is the board width in dp converted to px, minus the status
        // bar height. For example, 360dp at density 2 is 720px, and with a 48px status bar the
        // window is 672px wide.
        attr.width = Tools.dip2px(this, width) - getStatusBarHeight();
        getWindow().setAttributes(attr);
        setCorner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The list is stored in mHtmlList as a side effect, which is what every caller relies on. A
     * null intent leaves the previous list in place.
     */
    private ArrayList<HashMap<String, String>> getHtmlListFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        mHtmlList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("htmlList");
        LogHelp.i("showInfoBoard", String.valueOf(mHtmlList.size()));
        return mHtmlList;
    }

    private String getIconStringFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra("closeButtonUrl");
    }

    private String getMsgStringFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra("msgString");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeInfoBoard();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected MainLayout initContentView() {
        int statusBarHeight = getStatusBarHeight();
        mainLayout = new MainLayout(this);

        // This is the same width formula as in onResume and end, so the web view, the bottom bar
        // and the window all line up.
        int mWidth = Tools.dip2px(this, width) - statusBarHeight;

        RelativeLayout.LayoutParams mWebviewLayoutParams = new RelativeLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.BLACK);
        mWebView.setLayoutParams(mWebviewLayoutParams);
        // This id is what the bottom bar's BELOW rule refers to, so the two values must stay
        // equal.
        mWebView.setId(12345);

        // a short tap on the web view opens the board's url
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The time of ACTION_DOWN is kept and compared on ACTION_UP, and only a press
                // shorter than 200 ms counts as a tap. For example, down at 1000 and up at 1150
                // gives 150, which opens the URL. Returning true consumes every touch, so the page
                // itself never receives them.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            openUrl();
                        }
                    }
                }
                return true;
            }
        });

        mainLayout.addWorkFrame(mWebView);

        mBottomBarLayout = new RelativeLayout(this);
        mBottomBarParam = new RelativeLayout.LayoutParams(mWidth, Tools.dip2px(this, 30));
        mBottomBarParam.addRule(RelativeLayout.BELOW, 12345);
        mBottomBarLayout.setBackgroundColor(Color.WHITE);

        mainLayout.addView(mBottomBarLayout, mBottomBarParam);

        mCheckbox = new CheckBox(this);
        // The message text is placed RIGHT_OF this id.
        mCheckbox.setId(123456);
        // setScaleX and setScaleY exist only from API 11, so older devices show the checkbox at
        // full size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mCheckbox.setScaleX(0.6f);
            mCheckbox.setScaleY(0.6f);
        }
        mCheckbox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mIsChecked = isChecked;
            }
        });
        RelativeLayout.LayoutParams mCheckboxParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCheckboxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Negative margins pull the scaled-down checkbox against the bar's edges and remove its
        // padding.
        mCheckboxParams.setMargins(Tools.dip2px(this, -5), Tools.dip2px(this, -5), Tools.dip2px(this, -5), Tools.dip2px(this, -5));
        mBottomBarLayout.addView(mCheckbox, mCheckboxParams);

        mTextView = new TextView(this);
        mTextView.setTextSize(10);
        mTextView.setMaxLines(1);
        mTextView.setTextColor(Color.BLACK);
        // Tapping the text also toggles the checkbox, which gives it a larger tap target.
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckboxValue();
            }
        });
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, 123456);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mBottomBarLayout.addView(mTextView, textParams);

        // The close button is a 30dp square that holds a 10dp icon, so the touch area is larger
        // than the icon.
        RelativeLayout closeButton = new RelativeLayout(this);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(Tools.dip2px(this, 30), Tools.dip2px(this, 30));
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfoBoard();
            }
        });
        mBottomBarLayout.addView(closeButton, closeButtonParams);

        mCloseImage = new BasicLazyLoadImageView(this);
        RelativeLayout.LayoutParams closeImageParams = new RelativeLayout.LayoutParams(Tools.dip2px(this, 10), Tools.dip2px(this, 10));
        closeImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeButton.addView(mCloseImage, closeImageParams);

        return mainLayout;
    }

    /**
     * Opens the current board's URL with whatever app handles ACTION_VIEW. A null URL makes a tap
     * do nothing.
     */
    private void openUrl() {
        LogHelp.i("openUrl");
        if (mUrlString != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mUrlString));
            startActivity(intent);
        }
    }

    /**
     * The preference and the time are saved on every close, not just the last one. For example,
     * with 3 boards and htmlIndex 1, 1 < 2 holds, so board 2 loads. On the next close 2 < 2 fails,
     * so the closed broadcast is sent and the activity finishes.
     */
    private void closeInfoBoard() {
        PreferenceHelper.setIsNotShowBoardToday(this, mIsChecked);
        PreferenceHelper.setLastShowInfoBoardTime(this, System.currentTimeMillis());
        if (mHtmlList != null && htmlIndex < mHtmlList.size() - 1) {
            htmlIndex++;
            // The web view is hidden during the switch and about:blank is loaded first, so the old
            // page isn't seen while the next html loads. end makes the view visible again.
            mWebView.setVisibility(View.GONE);
            mUrlString = mHtmlList.get(htmlIndex).get("url");
            loadUrl("about:blank");
            LogHelp.i("URL", mHtmlList.get(0).get("url"));
            LogHelp.i("html", mHtmlList.get(0).get("html"));
            loadData(mHtmlList.get(htmlIndex).get("html"));
        } else {
            onInfoBoardClosed();
            finish();
        }
    }

    /**
     * The field is flipped and then pushed to the checkbox. The checkbox listener then writes the
     * same value back into mIsChecked, so both stay in agreement.
     */
    private void setCheckboxValue() {
        mIsChecked = !mIsChecked;
        mCheckbox.setChecked(mIsChecked);
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    public void start(WebView view, String url, Bitmap favicon) {
        super.start(view, url, favicon);
        getMainLayout().setVisibility(View.GONE);
    }

    @Override
    public void end(WebView view, String url) {
        super.end(view, url);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.width = Tools.dip2px(this, width) - getStatusBarHeight();
        attr.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attr);
        LogHelp.i("load end url: " + url);
        getMainLayout().setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
        setCorner();
    }

    @Override
    public void urlLoading(WebView view, String url) {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.width = Tools.dip2px(this, width) - getStatusBarHeight();
        attr.height = Tools.dip2px(this, width) - getStatusBarHeight();
        getWindow().setAttributes(attr);
    }

    @Override
    public void error(WebView view, int errorCode, String description, String failingUrl) {
        onShowInfoBoardFailed();
        finish();
    }

    /**
     * Uses the smaller screen side in dp, capped at 500. For example, a 1080x1920 screen at
     * density 3 gives 360dp, so the width is 360; a large tablet gives 500.
     */
    private int calculateWebViewWidth() {
        int ret = 500;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int realWidthDp = Tools.px2dp(this, screenWidth <= screenHeight ? screenWidth : screenHeight);
        if (realWidthDp < ret) {
            ret = realWidthDp;
        }

        return ret;
    }

    /**
     * Uses the top of the window's visible frame, which is 0 when the window isn't laid out yet
     * (as in initContentView). In that case it reads the system status_bar_height dimension by
     * reflection. If that also fails, it returns 0 and the full board width is used.
     */
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        LogHelp.i("statusBarHeight window: " + statusBarHeight);

        // fall back to the system dimension resource when the window frame gives no height
        if (statusBarHeight == 0) {
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                @SuppressWarnings("deprecation")
                Object dimenObject = dimenClass.newInstance();
                int statusBarHeightResId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenObject).toString());
                statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightResId);
                LogHelp.i("statusBarHeight reflect: " + statusBarHeight);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * A transparent window background with a 10dp corner radius lets the window show rounded
     * corners around the content.
     */
    private void setCorner() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(Tools.dip2px(this, 10));
        gd.setColor(Color.TRANSPARENT);

        getWindow().setBackgroundDrawable(gd);
    }

    private void onInfoBoardClosed() {
        Tools.sendStatusBroadcast(this, Constants.INFO_BOARD_CLOSED);
    }

    private void onShowInfoBoardFailed() {
        Tools.sendStatusBroadcast(this, Constants.SHOW_INFO_BOARD_FAILED);
    }
}
