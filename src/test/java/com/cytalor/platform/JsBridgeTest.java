/*
 * Drives the JavaScriptInterface that the login page registers as "CytalorPfJs", calling its
 * methods as the page's script would and checking the effects. Login stores the account and closes
 * the page, and logout clears it. Alerts become dialogs whose buttons call back into the page. Pay
 * results reach a BillingReceiver. Every test opens the page through openLoginPage, which keeps
 * the built PlatformMainActivity in page for later checks.
 */
package com.cytalor.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Purchase;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.billing.BillingStatus;
import com.cytalor.platform.comm.BillingReceiver;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.js.JavaScriptInterface;
import com.cytalor.platform.listener.BillingResultListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class JsBridgeTest extends SdkTestBase {
    private PlatformMainActivity page;

    /** The login page as regularLogin opens it with no stored account, and its bridge. */
    private JavaScriptInterface openLoginPage() {
        // regularLogin only records the start intent here. buildActivity(...).setup() creates and
        // shows the activity from that intent, so its web view and bridge exist.
        sdk.regularLogin(app);
        page = Robolectric.buildActivity(PlatformMainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        return (JavaScriptInterface) shadowOf(page.getWebView()).getJavascriptInterface("CytalorPfJs");
    }

    @Test
    public void loginSuccessLogsInAndClosesThePageThenLogoutClearsTheAccount() throws Exception {
        JavaScriptInterface bridge = openLoginPage();
        // Broken JSON goes first. It must only be logged, leaving the bridge working for the real
        // call below.
        bridge.loginSuccess("{not json");
        String uid = server.account(DEVICE_ID).optString("uid");
        // The server's account JSON gains a username and password and loses device_id. The assert
        // below checks that the password never lands in the default shared preferences.
        JSONObject user = server.account(DEVICE_ID).put("username", "player").put("password", "secret");
        user.remove("device_id");
        bridge.loginSuccess(user.toString());
        // waitFor keeps running the main looper until status 0 has been broadcast and the page is
        // finishing.
        waitFor(() -> statuses.contains(0) && page.isFinishing());
        assertEquals(uid, PreferenceHelper.getUid(app));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue("secret"));

        bridge.logout();
        // Logout appears as status 4, after which uid and token read back as empty strings.
        waitFor(() -> statuses.contains(4));
        assertEquals("", PreferenceHelper.getUid(app));
        assertEquals("", PreferenceHelper.getToken(app));
    }

    @Test
    public void showAlertCallsThePressedButtonsCallbackOnly() {
        JavaScriptInterface bridge = openLoginPage();
        ShadowWebView web = shadowOf(page.getWebView());
        // The URL loaded when the page opened. Pressing a button without a callback must leave it
        // as the last loaded URL.
        String loginUrl = web.getLastLoadedUrl();
        String alert = "{\"title\":\"T\",\"message\":\"M\",\"buttons\":[{\"button_title\":\"No\"},"
                + "{\"button_title\":\"Yes\",\"button_callback\":\"cb\"}]}";

        bridge.showAlert(alert);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first button, pressed as BUTTON_NEGATIVE, has no button_callback, so nothing new is
        // loaded into the page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(loginUrl, web.getLastLoadedUrl());

        bridge.showAlert(alert);
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Each showAlert builds a new dialog rather than reusing the previous one.
        assertNotSame(dialog, second);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button with button_callback "cb" loads "javascript: cb()", with a space after the
        // colon.
        waitFor(() -> "javascript: cb()".equals(web.getLastLoadedUrl()));
    }

    @Test
    public void payResultReachesTheBillingReceiver() {
        final Object[] got = new Object[2];
        // The receiver gets the page's result broadcast. The store callback fails the test if it
        // is ever called for a page payment.
        new BillingReceiver(app, new BillingResultListener() {
            public void billingResult(Purchase purchase, IabResult result) {
                fail("not a store result");
            }

            public void thirdPartyBillingResult(BillingStatus status, BillingResult result) {
                got[0] = status;
                got[1] = result;
            }
        });
        JavaScriptInterface bridge = openLoginPage();
        // Status 10002 with empty JSON arrives as FAIL. The page stays open because closing after
        // payment is still off.
        bridge.payResult(10002, "{}");
        waitFor(() -> got[0] != null);
        assertEquals(BillingStatus.FAIL, got[0]);
        assertFalse(page.isFinishing());

        // Reset so the wait below sees only the second result.
        got[0] = null;
        // With closing after payment turned on, a successful result also finishes the page.
        sdk.setPaymentFinishCloseView(true);
        // The page's keys are renamed on the way: pay_id becomes product_id, desc becomes
        // product_desc, amount becomes price, and price_currency_code becomes currency.
        bridge.payResult(10001, "{\"pay_id\":\"gems\",\"desc\":\"100 gems\",\"amount\":\"0.99\","
                + "\"price_currency_code\":\"USD\"}");
        waitFor(() -> got[0] != null);
        BillingResult result = (BillingResult) got[1];
        assertEquals(BillingStatus.SUCCESS, got[0]);
        assertEquals("gems", result.product_id);
        assertEquals("100 gems", result.product_desc);
        assertEquals("0.99", result.price);
        assertEquals("USD", result.currency);
        assertTrue(page.isFinishing());
    }
}
