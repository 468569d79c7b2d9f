/*
 * Runs the example game under Robolectric as one JUnit test, against a local PlatformServer seeded
 * with a product, a notice, navigation items and a push. It prepares the device (an advertising-id
 * binding, an Android id, the overlay permission, GameActivity as the top task) and builds the
 * activity. It then drains the main looper through runUntil until each expected event appears.
 * Each idle pass records the activities the SDK opens and starts the services it asks for, keeping
 * one controller per service class. Once every wait has passed, it prints broadcasts, windows,
 * shortcuts, notifications and server hit counts, then tears the game and its services down.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.CytalorInfoBoardActivity;
import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.manager.MyWindowManager;
import com.gameplatform.stub.PlatformServer;
import com.gameplatform.stub.PlayServicesAdIdBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The example game's Android host (run: mvn -B -Pexample test): starts GameActivity against the
 * server stand-in, runs the services the SDK starts as Android would, runs the main looper until
 * the answers arrive and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    /**
     * The server paths whose request counts are printed at the end, in this order; a path the SDK
     * never calls prints 0.
     */
    private static final String[] PATHS = {"/api/user/autologin", "/api/navigation/getNew", "/api/navigation/language",
            "/api/push/getpushData", "/api/push/index", "/api/user/reportInfo", "/api/game/init",
            "/api/payment/initOrder", "/api/payment/newAndroid", "/api/pay/reporterror"};

    private Application app;
    /**
     * Service controllers keyed by class name, in first-start order, so a repeated start reaches
     * the same instance and teardown destroys each one once.
     */
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    /**
     * Class names of every activity started, duplicates included; the notice-board wait reads it.
     */
    private final List<String> opened = new ArrayList<>();
    private ActivityController<GameActivity> game;
    /**
     * Incremented before each startCommand, so start ids run 1, 2, 3 across all services together.
     */
    private int startId;

    @Test
    public void runTheGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started before the try, so the finally block stops the server whichever step fails.
        PlatformServer server = PlatformServer.start();
        try {
            step("server stand-in on " + server.getHost() + ": a product, a notice, two navigation items, a push");
            server.addProduct(GameActivity.PRODUCT_ID, "0.99", "USD", "100 gems");
            server.addNotice(server.url("/notice/1"), "<h1>Season 2 starts today</h1>");
            server.setNavigation("/nav/icon.png", "/nav/bg.png", "#333333");
            server.addNavItem("Account", "/nav/account.png", "/info", 1);
            server.addNavItem("Help", "/nav/help.png", "/help", 2);
            server.addPush(1, "Daily reward", server.url("/reward"), server.url("/push/reward.png"), "", "");
            CytalorGameSDK sdk = CytalorGameSDK.getInstance();
            // The SDK is pointed at the local server over plain HTTP with debug on before the
            // activity is built, so the requests made from onCreate already go there.
            sdk.setUseHttps(false);
            sdk.setEnableDebug(true);
            sdk.setDebugHost(server.getHost());

            step("device: Play services, an id, the overlay permission, the game's task on top");
            // Answers the advertising-id bind intent with a local binder so that
            // AdvertisingIdClient's bindService succeeds. idle logs intents without a component
            // instead of starting them.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                    new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                    new PlayServicesAdIdBinder());
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-0001");
            ShadowSettings.setCanDrawOverlays(true);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app, GameActivity.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));

            step("start GameActivity (onCreate: initialize, login)");
            // setup() takes the activity through create, start and resume, so initialize and login
            // have been called when it returns; their network answers still need idling.
            game = Robolectric.buildActivity(GameActivity.class).setup();
            // The waits run in this order, and each keeps idling, so an event counted by a later
            // wait may already have arrived during an earlier one.
            runUntil("login succeeds (status 0)", () -> statuses().contains(Constants.LOGIN_SUCCESS));
            runUntil("the notice board opens", () -> opened.contains(CytalorInfoBoardActivity.class.getName()));
            runUntil("the floating button shows", () -> !windows().isEmpty());
            View button = MyWindowManager.getInstance(app).getNavBtnView();
            // A null button and a button without a parent both print as not attached.
            step("floating button " + (button != null && button.getParent() != null ? "attached" : "not attached"));
            runUntil("pay reaches the billing result broadcast", () -> !broadcasts(Constants.BILLING_ACTION).isEmpty());
            runUntil("the push arrives as a shortcut", () -> !shortcuts().isEmpty());
            // Both report paths must have been hit at least once.
            runUntil("the reports reach the server", () -> server.received("/api/game/init").size() > 0
                    && server.received("/api/pay/reporterror").size() > 0);

            step("statuses sent to the game: " + statuses());
            for (Intent i : broadcasts(Constants.BILLING_ACTION)) {
                step("billing result broadcast: " + i.getStringExtra(Constants.KEY_PAY_TYPE) + ", status "
                        + i.getIntExtra(Constants.KEY_BILLING_STATUS, -1));
            }
            step("activities opened: " + opened);
            for (View v : windows()) {
                step("window added: " + v.getClass().getName());
            }
            for (ShortcutInfo s : shortcuts()) {
                step("shortcut: " + s.getShortLabel() + " -> " + s.getIntent().getStringExtra("url"));
            }
            step("notifications: " + shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications().size());
            for (String path : PATHS) {
                step("server received " + path + ": " + server.received(path).size());
            }

            step("the game closes");
            // The activity lifecycle ends first, then each service started during the run is
            // destroyed. A final idle runs the work they queued before the remaining windows are
            // counted.
            game.pause().stop().destroy();
            services.values().forEach(ServiceController::destroy);
            idle();
            step("windows left: " + windows().size());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, and the services the SDK starts, until the condition holds (bounded). */
    private void runUntil(String what, BooleanSupplier condition) throws Exception {
        // Polls against a 30 second wall-clock limit. Each pass idles the looper and then sleeps
        // 20 ms so background HTTP threads can post their results. A condition still false after
        // the limit fails the test with AssertionError.
        step("waiting: " + what);
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            idle();
            Thread.sleep(20);
        }
        step("ok: " + what);
    }

    private void idle() throws ClassNotFoundException {
        // Runs everything queued on the main looper first, so the activity and service starts it
        // posts are collected below.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the started-activity queue completely, and each intent is taken only once.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            step("activity opened: " + i.getComponent().getClassName());
            opened.add(i.getComponent().getClassName());
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents without a component are bindings the shadow answers itself; explicit ones
            // are created and started here.
            if (i.getComponent() == null) {
                step("service bound: " + i.getAction() + " (Play services stand-in)");
            } else {
                startService(i);
            }
        }
    }

    /** As Android does: the first start creates the service, every start calls onStartCommand. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        // Needs an explicit intent whose class can be loaded; otherwise Class.forName throws
        // ClassNotFoundException.
        String name = intent.getComponent().getClassName();
        step("service started: " + name + (intent.getExtras() != null ? " " + new ArrayList<>(intent.getExtras().keySet()) : ""));
        // Only the first start builds and creates the service. For example, two starts of one
        // service give one create and start ids n and n+1.
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
        }
        services.get(name).withIntent(intent).startCommand(0, ++startId);
    }

    /**
     * Tools builds these actions as the package name followed by the action constant, so the
     * filter rebuilds that full string.
     */
    private List<Intent> broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> (app.getPackageName() + action).equals(i.getAction())).collect(Collectors.toList());
    }

    private List<Integer> statuses() {
        // Status extras in broadcast order; -1 marks a notice broadcast without one.
        return broadcasts(Constants.NOTICE_ACTION).stream().map(i -> i.getIntExtra("status", -1)).collect(Collectors.toList());
    }

    /** The windows added besides the game's own. */
    private List<View> windows() {
        // Drops the game's own decor view, so only views added by other code remain. The game must
        // already be built before this is called.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().stream().filter(v -> v != game.get().getWindow().getDecorView()).collect(Collectors.toList());
    }

    private List<ShortcutInfo> shortcuts() {
        // Pinned shortcuts only.
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    private static void step(String s) {
        System.out.println("[host] " + s);
    }
}
