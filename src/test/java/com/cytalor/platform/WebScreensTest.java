/*
 * Opens the SDK's web screens the way the game would and checks their URLs, bridge, back-key
 * handling and status broadcasts. Covered: the login page from regularLogin, the logout page, the
 * info board built from the server's notices, an info board with no HTML, and clearing the web
 * cache when a newer cache version arrives. Screens are started from game, a plain activity.
 * started() takes the next recorded start intent, checks its target class and returns it for
 * Robolectric to build the screen.
 */
package com.cytalor.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.cytalor.platform.cache.WebViewCacheManager;
import com.cytalor.platform.comm.LoginUtil;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.js.JavaScriptInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebScreensTest extends SdkTestBase {

    /** The game's own screen, from which it calls the SDK. */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Consumes the next start recorded on game, so calls must follow the order in which activities
     * were started.
     */
    private Intent started(Class<?> cls) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void regularLoginWithoutAccountOpensTheLoginPageWithTheBridge() {
        sdk.regularLogin(game);
        PlatformMainActivity page = Robolectric.buildActivity(PlatformMainActivity.class,
                started(PlatformMainActivity.class)).setup().get();
        ShadowWebView web = shadowOf(page.getWebView());
        String url = web.getLastLoadedUrl();
        // The login URL is the web main address plus a query string carrying the device id and the
        // SDK version.
        assertTrue(url, url.startsWith(UrlManager.getWebMain() + "?"));
        assertTrue(url, url.contains("device_id=" + DEVICE_ID));
        assertTrue(url, url.contains("sdkVersion=" + CytalorGameSDK.SDK_VERSION));
        assertTrue(web.getJavascriptInterface("CytalorPfJs") instanceof JavaScriptInterface);

        WebViewClient client = web.getWebViewClient();
        // The client's callbacks are called by hand: the main layout is hidden while a page loads
        // and shown again once it finishes.
        client.onPageStarted(page.getWebView(), url, null);
        assertEquals(View.GONE, page.getMainLayout().getVisibility());
        client.onPageFinished(page.getWebView(), url);
        assertEquals(View.VISIBLE, page.getMainLayout().getVisibility());
    }

    @Test
    public void logoutOpensTheLogoutPageWhoseBackWalksTheHistory() {
        LoginUtil.getInstance().logout(game);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, started(TabActivity.class)).setup().get();
        WebView web = tab.getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlManager.getNewLogout() + "?"));
        assertNotNull(shadowOf(web).getJavascriptInterface("CytalorPfJs"));

        // With history available, back steps the web view back once and the tab stays open. With
        // no history, back finishes the activity.
        shadowOf(web).setCanGoBack(true);
        tab.onBackPressed();
        assertFalse(tab.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void infoBoardPagesThenReportsClosedAndHonoursNotToday() {
        // Two notices, so the board has a second page to turn to.
        server.addNotice("http://example.com/1", "<p>50% off #1</p>");
        server.addNotice("http://example.com/2", "<p>two</p>");
        sdk.showInfoBoard(game);
        // showInfoBoard asks the server for the notices first, so the board's start intent appears
        // only after the reply is handled.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        CytalorInfoBoardActivity board = Robolectric.buildActivity(CytalorInfoBoardActivity.class,
                started(CytalorInfoBoardActivity.class)).setup().get();
        ShadowWebView web = shadowOf(board.getWebView());
        // The board loads its HTML as base64 data. html() decodes it, so characters such as % and
        // # come back intact.
        assertEquals("<p>50% off #1</p>", html(web));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back on a notice that is not the last turns to the next one instead of closing.
        board.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("<p>two</p>", html(web));
        assertFalse(board.isFinishing());

        ((CheckBox) board.findViewById(123456)).setChecked(true);
        board.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitFor(() -> statuses.contains(10));
        assertTrue(board.isFinishing());
        assertFalse(statuses.contains(11));

        // Request count before the second showInfoBoard. With the box ticked, the call must
        // broadcast 11 without asking the server again or starting the board.
        int asked = server.received("/api/push/getpushData").size();
        sdk.showInfoBoard(game);
        waitFor(() -> statuses.contains(11));
        assertEquals(asked, server.received("/api/push/getpushData").size());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private static String html(ShadowWebView web) {
        // The encoding is checked first, then the data is decoded as UTF-8.
        assertEquals("base64", web.getLastLoadData().encoding);
        return new String(Base64.decode(web.getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void infoBoardWithoutHtmlReportsFailureAndCloses() {
        // A single board page with a URL but empty html, passed directly in the htmlList extra.
        // The activity broadcasts 11 and finishes by itself.
        HashMap<String, String> board = new HashMap<>();
        board.put("url", "http://example.com/1");
        board.put("html", "");
        Intent show = new Intent(app, CytalorInfoBoardActivity.class).putExtra("htmlList", new ArrayList<>(Arrays.asList(board)));
        CytalorInfoBoardActivity activity = Robolectric.buildActivity(CytalorInfoBoardActivity.class, show).setup().get();
        waitFor(() -> statuses.contains(11));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerCacheVersionEmptiesTheWebCacheOnlyOnce() throws Exception {
        // The web cache lives under cacheDir/cytalor/. A nested file checks that clearing also
        // reaches subfolders.
        File dir = new File(app.getCacheDir().getAbsolutePath() + "/cytalor/");
        File page = new File(dir, "sub/page.html");
        assertTrue(page.getParentFile().mkdirs() && page.createNewFile());
        // The first fetch of version 3 empties the directory, subfolders included, and stores 3.
        WebViewCacheManager.onCacheVersionFetched(app, 3);
        assertEquals(0, dir.list().length);
        assertEquals(3, PreferenceHelper.getWebViewCacheVersionCode(app));

        // mkdirs returns true here only because the subfolder was deleted as well.
        assertTrue(page.getParentFile().mkdirs() && page.createNewFile());
        // The same version again is not newer than the stored 3, so the new file stays.
        WebViewCacheManager.onCacheVersionFetched(app, 3);
        assertTrue(page.exists());
        assertEquals(3, PreferenceHelper.getWebViewCacheVersionCode(app));
    }
}
