/*
 * Tests the floating navigation: a button window and a panel window that MyWindowManager adds to
 * the WindowManager, fed with navigation data that NavService fetches after login.
 * loginWithNavigation has to run first, since it logs in and keeps the NavService intent that
 * runNavService starts as Android would. Which windows are showing is read through windows(),
 * which filters the views held by ShadowWindowManagerImpl. The touch, tap and press helpers feed
 * input, and entries and panelNames read the panel's item names in layout order. The cases are
 * sorting and the cached navigation, dragging and docking, opening an item's page, the
 * overlay-permission dialog, and hiding or destroying the windows.
 */
package com.cytalor.platform.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cytalor.platform.SdkTestBase;
import com.cytalor.platform.TabActivity;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.manager.MyWindowManager;
import com.cytalor.platform.service.NavService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class NavigationbarTest extends SdkTestBase {
    private Activity game;
    private Intent navIntent;

    /** The game's activity logs in; the server has two items, given out of order. */
    private void loginWithNavigation() {
        // The colour "#112233" later becomes the text colour of the panel entries.
        server.setNavigation("/nav/icon.png", "/nav/bg.png", "#112233");
        // The items go in with order 2 before order 1, so the panel showing First before Second
        // proves they are sorted.
        server.addNavItem("Second", "/nav/b.png", "/page/b", 2);
        server.addNavItem("First", "/nav/a.png", "/page/a", 1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.login(game);
        waitFor(() -> statuses.contains(0));
        // Every started service is drained, and the last NavService intent is kept.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (NavService.class.getName().equals(i.getComponent().getClassName())) {
                navIntent = i;
            }
        }
        assertNotNull(navIntent);
    }

    /** Runs NavService as Android would and delivers what it posts to the main thread. */
    private NavService runNavService() {
        // The service is created and started, the test waits until it calls stopSelf, and then the
        // main looper is idled so the windows it posted are delivered before it is destroyed.
        ServiceController<NavService> c = Robolectric.buildService(NavService.class, navIntent).create();
        c.startCommand(0, 1);
        waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        return c.destroy().get();
    }

    /**
     * Returns the views of the given type that are added to the window manager now; the size of
     * this list tells whether the button or the panel is on screen.
     */
    private <T extends View> List<T> windows(Class<T> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<T> out = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) {
                out.add(type.cast(v));
            }
        }
        return out;
    }

    /**
     * The down time and event time are equal, and x and y are relative to the view.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A dialog button press; the dialog runs its listener through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down and an up at the same point with no move count as a click; a move in between would
     * drag the button instead.
     */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    /** The panel's entries (views holding a name), in order. */
    private static List<TextView> entries(ViewGroup group, List<TextView> into) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                into.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                entries((ViewGroup) child, into);
            }
        }
        return into;
    }

    /** Opens the panel from a fresh button built on what MyWindowManager was handed. */
    private List<String> panelNames() {
        // setVisibleTBIcon builds a fresh button from the data MyWindowManager holds; exactly one
        // button must be showing before the tap opens the panel.
        MyWindowManager.getInstance(app).setVisibleTBIcon();
        assertEquals(1, windows(NavButtonView.class).size());
        tap(windows(NavButtonView.class).get(0));
        List<String> names = new ArrayList<>();
        for (TextView t : entries(windows(NavigationView.class).get(0), new ArrayList<>())) {
            names.add(t.getText().toString());
        }
        return names;
    }

    @Test
    public void navServiceHandsOverTheSortedNavigationOrTheCachedOne() {
        loginWithNavigation();
        // The service runs in the foreground on channel "1" with a small icon, and it fetches
        // getNew once.
        Notification foreground = shadowOf(runNavService()).getLastForegroundNotification();
        assertEquals("1", foreground.getChannelId());
        assertNotNull(foreground.getSmallIcon());
        assertEquals(1, server.received("/api/navigation/getNew").size());
        assertEquals(Arrays.asList("First", "Second"), panelNames());

        // With the server stopped and the manager's state released, the service still hands over
        // First and Second, so it falls back to the navigation cached on the first run.
        server.stop();
        MyWindowManager.getInstance(app).release();
        runNavService();
        assertEquals(Arrays.asList("First", "Second"), panelNames());
    }

    @Test
    public void buttonOpensThePanelAndAnItemOpensItsPage() {
        loginWithNavigation();
        runNavService();
        // With overlays allowed, showNavigationbar adds the button at once and records the
        // permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        sdk.showNavigationbar(game);
        NavButtonView button = windows(NavButtonView.class).get(0);
        assertTrue(PreferenceHelper.getIsPermissionGrandted(app));

        // a drag moves the button and, released on the right half, docks it to the right edge
        int width = app.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        int x = lp.x, y = lp.y;
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_MOVE, width - 50, 205);
        // Moving from (5, 5) to (width - 50, 205) shifts the button by dx = width - 55 and dy =
        // 200.
        assertEquals(x + width - 55, lp.x);
        assertEquals(y + 200, lp.y);
        touch(button, MotionEvent.ACTION_UP, width - 50, 205);
        // Released at width - 50, on the right half, the button docks with lp.x = width.
        assertEquals(width, lp.x);
        assertEquals(1, windows(NavButtonView.class).size());
        assertEquals(0, windows(NavigationView.class).size());

        // Opening the panel replaces the button window with the panel window.
        tap(button);
        assertEquals(0, windows(NavButtonView.class).size());
        List<TextView> items = entries(windows(NavigationView.class).get(0), new ArrayList<>());
        assertEquals("First", items.get(0).getText().toString());
        assertEquals("Second", items.get(1).getText().toString());
        assertEquals(Color.parseColor("#112233"), items.get(0).getCurrentTextColor());

        ((View) items.get(1).getParent()).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url("/page/b"), page.getStringExtra("url"));
        assertEquals(0, windows(NavigationView.class).size());
        assertEquals(1, windows(NavButtonView.class).size());
    }

    @Test
    public void withoutOverlayPermissionTheDialogAsksUntilDontShow() {
        loginWithNavigation();
        runNavService();
        // Without overlay permission, showNavigationbar shows a dialog instead of the button.
        ShadowSettings.setCanDrawOverlays(false);
        sdk.showNavigationbar(game);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, windows(NavButtonView.class).size());

        // The positive button starts the overlay-permission settings for this package, for a
        // result, with request code 18888.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(18888, settings.requestCode);

        // A second show on the same activity keeps the same dialog open.
        sdk.showNavigationbar(game);
        assertTrue(dialog.isShowing());
        // The negative button stops later shows from doing anything: no dialog is shown again,
        // none is created, and no button appears.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        sdk.showNavigationbar(game);
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, windows(NavButtonView.class).size());
    }

    @Test
    public void anotherActivityGetsItsOwnPermissionDialog() {
        loginWithNavigation();
        ShadowSettings.setCanDrawOverlays(false);
        sdk.showNavigationbar(game);
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        first.dismiss();
        game.finish();

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.showNavigationbar(next);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, dialog);
        assertTrue(dialog.isShowing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(18888, shadowOf(next).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void invisibleRemovesBothWindowsAndConfirmDialogShowsAboveTheGame() {
        loginWithNavigation();
        runNavService();
        ShadowSettings.setCanDrawOverlays(true);
        sdk.showNavigationbar(game);
        // invisibleNavigationbar removes the button, and later also the open panel, so the total
        // of both window counts is 0.
        sdk.invisibleNavigationbar(game);
        assertEquals(0, windows(NavButtonView.class).size());
        sdk.showNavigationbar(game);
        tap(windows(NavButtonView.class).get(0));
        assertEquals(1, windows(NavigationView.class).size());
        sdk.invisibleNavigationbar(game);
        assertEquals(0, windows(NavButtonView.class).size() + windows(NavigationView.class).size());
        sdk.showNavigationbar(game);
        // onDestoryNavigationbar drops the button and clears MyWindowManager's reference to it.
        sdk.onDestoryNavigationbar(game);
        assertNull(MyWindowManager.getInstance(app).getNavBtnView());
        assertEquals(0, windows(NavButtonView.class).size());

        boolean[] answered = new boolean[2];
        MyWindowManager.getInstance(app).showConfirmDialog(game, "Leave?", "Yes", "No",
                (d, w) -> answered[0] = true, (d, w) -> answered[1] = true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The confirm dialog uses the TYPE_APPLICATION_OVERLAY window type, so it can draw above
        // the game.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Pressing No runs only the second listener, which gives {false, true}.
        assertArrayEquals(new boolean[] {false, true}, answered);
    }
}
