/*
 * Checks, through the SDK's public calls and the logs they write, what initialize, reportGamePlay,
 * reportEvent and eventUpload do. For initialize: the app id and orientation it stores, the
 * service it starts, and the advertising-id lookup with and without a bound ad-id service. For the
 * others: the fields that reach the server. Tracked events are counted under the "AppsFlyer" log
 * tag and SDK results under "cytalorGameSDK". waitFor runs the main looper until the awaited log
 * line or request appears.
 */
package com.cytalor.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.cytalor.platform.bean.AppflyerEvent;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.service.NavService;
import com.gameplatform.stub.PlatformServer;
import com.gameplatform.stub.PlayServicesAdIdBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class InitializeTest extends SdkTestBase {
    /**
     * Messages under the "AppsFlyer" tag that begin with prefix, in logging order. Counting them
     * shows whether an event was tracked once or more.
     */
    private static List<String> afLogs(String prefix) {
        return ShadowLog.getLogsForTag("AppsFlyer").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * True when any message under the "cytalorGameSDK" tag contains text anywhere in it, not only
     * at the start.
     */
    private static boolean sdkLogged(String text) {
        return ShadowLog.getLogsForTag("cytalorGameSDK").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void initializeReportsActiveOnceAndKeepsTheAdIdHash() {
        sdk.initialize(app, "app1", 1);
        assertEquals("app1", PreferenceHelper.getAppId(app));
        assertEquals(1, PreferenceHelper.getScreenOrientation(app));
        // Exactly one Active event after the first initialize. The second initialize below must
        // not add another.
        assertEquals(1, afLogs("trackEvent Active").size());
        // getNextStartedService takes the first recorded service start, which must be NavService.
        assertEquals(NavService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // no Play services: the lookup fails and getGaID stays empty
        waitFor(() -> sdkLogged("AdvertisingId = Exception"));
        assertTrue(TextUtils.isEmpty(sdk.getGaID()));

        // Binding this intent to PlayServicesAdIdBinder gives the second initialize's ad-id lookup
        // a service to connect to, so this time it succeeds.
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        PlayServicesAdIdBinder playServices = new PlayServicesAdIdBinder();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.google.android.gms", "AdIdService"), playServices);
        sdk.initialize(app, "app1", 2);
        waitFor(() -> sdkLogged("AdvertisingId = Success"));
        // The kept id is the MD5 of the raw id from Tools.getMD5Str, not the raw id, and
        // preferences hold the same hash.
        assertEquals(Tools.getMD5Str(playServices.getId()), sdk.getGaID());
        assertEquals(sdk.getGaID(), PreferenceHelper.getGaId(app));
        // The second initialize still replaces the stored orientation (1 becomes 2) even though
        // Active is not tracked again.
        assertEquals(2, PreferenceHelper.getScreenOrientation(app));
        assertEquals(1, afLogs("trackEvent Active").size());
    }

    @Test
    public void gamePlayAndConsumeEventsReachTheServer() {
        // Login comes first because the consume report below carries the account's uid and token.
        login();
        sdk.reportGamePlay(app, "s1", "r1");
        waitFor(() -> server.received("/api/game/init").size() == 1);
        assertEquals("s1", server.received("/api/game/init").get(0).get("server_id"));
        assertEquals("r1", server.received("/api/game/init").get(0).get("role_id"));

        Map<String, Object> fields = new HashMap<>();
        fields.put("amount", "5");
        fields.put("cp_item_id", "gem");
        sdk.reportEvent(AppflyerEvent.CONSUME_EVENT, fields);
        waitFor(() -> server.received("/api/pay/reportconsume").size() == 1);
        Map<String, String> got = server.received("/api/pay/reportconsume").get(0);
        assertEquals("5", got.get("amount"));
        assertEquals("gem", got.get("cp_item_id"));
        // uid and token must match the account the server created for DEVICE_ID at login.
        assertEquals(server.account(DEVICE_ID).optString("uid"), got.get("uid"));
        assertEquals(server.account(DEVICE_ID).optString("token"), got.get("token"));
        assertEquals(DEVICE_ID, got.get("device_id"));
        assertEquals(1, afLogs("trackEvent Consume").size());
    }

    @Test
    public void eventUploadPostsToTheApiHost() throws Exception {
        assertTrue(UrlManager.getEventUpload().contains(UrlManager.API_HOST + "/"));
        // The assert above shows the upload address is built on API_HOST, not the debug host, so a
        // separate server listens on port 80. finally stops it even when an assert fails.
        PlatformServer api = PlatformServer.start(80);
        try {
            sdk.eventUpload(app, "level", "7", "s1", "ext");
            waitFor(() -> sdkLogged("eventUpload: level success"));
            Map<String, String> got = api.received("/event/log").get(0);
            assertEquals("level", got.get("event_code"));
            assertEquals("7", got.get("event_val"));
            assertEquals("s1", got.get("server_id"));
            assertEquals("ext", got.get("client_ext"));
        } finally {
            api.stop();
        }
    }
}
