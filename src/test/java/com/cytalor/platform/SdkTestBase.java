/*
 * Common setup for the SDK tests under Robolectric. Before each test it starts a PlatformServer,
 * sets the device's ANDROID_ID, and points the SDK at that server over plain HTTP with debug on.
 * After each test it stops the server and calls the SDK's and its managers' teardown methods.
 * Statuses broadcast to the NoticeReceiver are collected in arrival order, and waitFor is how
 * tests let queued work and server replies run.
 */
package com.cytalor.platform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.cytalor.android.trivialdrivesample.util.IabHelper;
import com.cytalor.platform.billing.CheckBillingHandler;
import com.cytalor.platform.comm.LoginUtil;
import com.cytalor.platform.comm.NoticeReceiver;
import com.cytalor.platform.manager.MyWindowManager;
import com.gameplatform.stub.PlatformServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK pointed at the server stand-in through its own settings, with a device id and a
 * NoticeReceiver that collects the status broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Written as ANDROID_ID below. The tests see it as device_id in page URLs and as the key of
     * the server's guest account.
     */
    protected static final String DEVICE_ID = "device-0001";
    protected Application app;
    protected PlatformServer server;
    protected CytalorGameSDK sdk;
    protected final List<Integer> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        sdk = CytalorGameSDK.getInstance();
        // Plain HTTP and the debug host are set before any test call, so URLs built on the debug
        // host reach the local server. The event upload uses API_HOST instead.
        sdk.setUseHttps(false);
        sdk.setEnableDebug(true);
        sdk.setDebugHost(server.getHost());
        // Registered during setup, so statuses from every SDK call in the test are collected.
        new NoticeReceiver(app, statuses::add);
    }

    @After
    public void stopSdk() {
        server.stop();
        // getInstance hands out the same objects across tests, so each one is torn down here to
        // keep one test's login, billing or window state out of the next.
        sdk.onDestory(app);
        LoginUtil.getInstance().onDestory();
        CheckBillingHandler.getInstance(app).onDestory();
        MyWindowManager.getInstance(app).release();
        IabHelper.setNextPurchasePaid(false);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, so a condition that never holds fails after about 10
        // s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle runs everything queued on the main looper, such as the bridge's runOnUiThread
            // bodies. The 10 ms sleep gives background tasks and the server time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** First-start login as the device's guest account. */
    protected void login() {
        sdk.login(app);
        // Returns once status 0 has been broadcast.
        waitFor(() -> statuses.contains(0));
    }
}
