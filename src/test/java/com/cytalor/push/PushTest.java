/*
 * Tests the push features: PushService fetching pushes from the test server, turning one into a
 * pinned launcher shortcut and another into a notification with a custom layout, and scheduling a
 * repeating alarm. NotificationUtils.showNotification is also tested on its own, as is
 * CytalorIconPushActivity opening the URL it was given. addGameLauncher registers a launcher
 * activity before any notification is built.
 */
package com.cytalor.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytalor.platform.SdkTestBase;
import com.cytalor.push.comm.NotificationUtils;
import com.cytalor.push.comm.PushService;
import com.cytalor.push.iconpush.CytalorIconPushActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends SdkTestBase {
    /** The game's launcher activity, which a non-ad notification opens. */
    private void addGameLauncher() {
        ComponentName game = new ComponentName(app, "com.example.Game");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    @Test
    public void pushServiceShowsIconAndNotificationPushes() {
        addGameLauncher();
        login();
        // The push with empty title texts is expected to become a shortcut, and the one with two
        // titles a notification.
        server.addPush(1, "Icon", "http://example.com/land1", server.url("/i.png"), "", "");
        server.addPush(2, "Note", "http://example.com/land2", server.url("/n.png"), "First", "Second");
        // 7200000 ms is two hours, and the single alarm must repeat at exactly this interval.
        server.setPushInterval(7200000);
        // The service is created and started as Android would, and it puts itself in the
        // foreground on channel "1".
        PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
        assertEquals("1", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());

        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        waitFor(() -> shortcuts.getPinnedShortcuts().size() == 1);
        ShortcutInfo icon = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Icon", icon.getShortLabel().toString());
        assertEquals("http://example.com/land1", icon.getIntent().getStringExtra("url"));
        // The shortcut opens CytalorIconPushActivity, carrying the landing URL as "url".
        assertEquals(CytalorIconPushActivity.class.getName(), icon.getIntent().getComponent().getClassName());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        int layout = app.getResources().getIdentifier("cytalor_notification_title", "layout", app.getPackageName());
        // getIdentifier returns 0 for an unknown name, so this check stops the next one from
        // passing by comparing 0 with 0.
        assertNotEquals(0, layout);
        assertEquals(layout, n.contentView.getLayoutId());
        // Applying the RemoteViews inflates them into real views, so the titles can be read by id.
        View v = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("First", text(v, "cytalor_tv_title"));
        assertEquals("Second", text(v, "cytalor_tv_title1"));

        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(7200000, shadowOf(am).getScheduledAlarms().get(0).interval);
    }

    @Test
    public void showNotificationUsesTheNotificationLayout() {
        addGameLauncher();
        // A 4×4 bitmap is enough to build the notification, and its title is expected to be
        // "11111".
        NotificationUtils.getInstance().showNotification(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getResources().getIdentifier("cytalor_notification_title", "layout", app.getPackageName()),
                n.contentView.getLayoutId());
        assertEquals("11111", text(n.contentView.apply(app, new FrameLayout(app)), "cytalor_tv_title"));
    }

    private String text(View v, String name) {
        // Resolves a view id by name in the app's package and returns that TextView's text.
        return ((TextView) v.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()))).getText().toString();
    }

    @Test
    public void iconPushActivityOpensItsUrl() {
        Intent open = new Intent(app, CytalorIconPushActivity.class).putExtra("url", "http://example.com/land");
        // Create alone is enough, because onCreate already starts an ACTION_VIEW for the "url"
        // extra and finishes the activity.
        CytalorIconPushActivity activity = Robolectric.buildActivity(CytalorIconPushActivity.class, open).create().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/land", view.getDataString());
        assertTrue(activity.isFinishing());
    }
}
