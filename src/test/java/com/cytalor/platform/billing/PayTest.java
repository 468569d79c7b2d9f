/*
 * Exercises the SDK's in-game purchase flow under Robolectric, against the test server inherited
 * from SdkTestBase. Each test first calls startGame, which logs in, registers the product "gem1"
 * and wires a BillingReceiver whose listener appends every callback to results. The test then
 * drives sdk.pay or a PaymentTask and waits on results or on the server's recorded requests. The
 * cases are a store purchase that fails and then succeeds, a refused verification stored to a file
 * and re-posted later, payment without a game server with a retry dialog for a failed order, the
 * web payment page for a third-party account, and the Samsung verification post.
 */
package com.cytalor.platform.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cytalor.android.trivialdrivesample.util.IabHelper;
import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Purchase;
import com.cytalor.billing.BillingUtils;
import com.cytalor.platform.SdkTestBase;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.bean.SansungBean;
import com.cytalor.platform.comm.BillingReceiver;
import com.cytalor.platform.comm.LanguageUtil;
import com.cytalor.platform.comm.UrlManager;
import com.cytalor.platform.listener.BillingResultListener;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class PayTest extends SdkTestBase {
    /** What the game's listener got: {Purchase, IabResult} or {BillingStatus, BillingResult}. */
    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    private Activity activity;
    private BillingUtils billing;

    /**
     * With withGameServer false the game server stays unset, which
     * payNeedsGameServerAndOffersRetryOfFailedOrder needs; the activity has to exist before
     * BillingUtils and BillingReceiver are built, since both take it.
     */
    private void startGame(boolean withGameServer) {
        login();
        if (withGameServer) {
            sdk.setGameServer(app, "http://game.example/cb");
        }
        server.addProduct("gem1", "0.99", "USD", "Gems");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing = new BillingUtils(activity);
        // The receiver is not kept; the test reads only what its listener records, as pairs of
        // {Purchase, IabResult} for store results or {BillingStatus, BillingResult} for
        // third-party ones.
        new BillingReceiver(activity, new BillingResultListener() {
            public void billingResult(Purchase purchase, IabResult result) {
                results.add(new Object[] {purchase, result});
            }

            public void thirdPartyBillingResult(BillingStatus status, BillingResult result) {
                results.add(new Object[] {status, result});
            }
        });
    }

    @Test
    public void storePurchaseIsReportedOrVerified() {
        // The first pay is not marked paid, so the listener gets a null Purchase with a failure,
        // the server gets an error report for ORDER1, and no verification is posted.
        startGame(true);
        sdk.pay(activity, billing, "gem1");
        waitFor(() -> results.size() == 1);
        // Initialising the order sends the product id as pay_id.
        assertEquals("gem1", server.received("/api/payment/initOrder").get(0).get("pay_id"));
        assertNull(results.get(0)[0]);
        assertTrue(((IabResult) results.get(0)[1]).isFailure());
        waitFor(() -> server.received("/api/pay/reporterror").size() == 1);
        assertEquals("ORDER1", server.received("/api/pay/reporterror").get(0).get("order_id"));
        assertTrue(server.received("/api/payment/newAndroid").isEmpty());

        // Marking the next IabHelper purchase as paid makes the second pay succeed; its order is
        // expected to be ORDER2, the next one the server hands out.
        IabHelper.setNextPurchasePaid(true);
        sdk.pay(activity, billing, "gem1");
        waitFor(() -> results.size() == 2);
        assertTrue(((IabResult) results.get(1)[1]).isSuccess());
        // The price comes from the "0.99" registered with addProduct in startGame.
        assertEquals("0.99", ((Purchase) results.get(1)[0]).getmPrice());
        Map<String, String> verify = server.received("/api/payment/newAndroid").get(0);
        assertEquals("ORDER2", verify.get("order_id"));
        assertEquals(server.account(DEVICE_ID).optString("uid"), verify.get("pay_uid"));
        // The purchase event is checked through the log, because AppsFlyerLib.trackEvent only
        // writes its event name under the "AppsFlyer" tag.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.contains("af_purchase")));
        // The count is still 1, so a successful purchase sends no error report.
        assertEquals(1, server.received("/api/pay/reporterror").size());
    }

    @Test
    public void refusedVerificationIsStoredAndRePosted() {
        startGame(true);
        // With payments refused, the verification is answered with status 403; the listener gets a
        // null Purchase and that response code.
        server.setRefusePayments(true);
        IabHelper.setNextPurchasePaid(true);
        sdk.pay(activity, billing, "gem1");
        waitFor(() -> results.size() == 1);
        assertNull(results.get(0)[0]);
        assertEquals(403, ((IabResult) results.get(0)[1]).getResponse());
        // getFilesDir().getParent() is the app's data directory, so the saved purchases live in a
        // tbg_payment folder beside files; one refused purchase gives exactly one file.
        File dir = new File(app.getFilesDir().getParent(), "tbg_payment");
        assertEquals(1, dir.listFiles().length);
        // the first re-post is refused too; the file stays for the retry 30 s later
        waitFor(() -> ShadowLog.getLogsForTag("cytalorGameSDK").stream()
                .anyMatch(l -> l.msg.contains("RePostPaymentTask status = 403")));
        assertEquals(1, dir.listFiles().length);

        server.setRefusePayments(false);
        // Advancing the main looper clock by 30 seconds fires the delayed retry without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> dir.listFiles().length == 0);
        List<Map<String, String>> posts = server.received("/api/payment/newAndroid");
        // The three posts are the first verification, the refused first re-post and the accepted
        // second re-post, after which the file is deleted.
        assertEquals(3, posts.size());
        assertEquals("ORDER1", posts.get(2).get("order_id"));
        // The re-post repeats the first post's order id, PurchaseInfo, back_url and token, so the
        // stored file must keep all of them.
        assertEquals(posts.get(0).get("PurchaseInfo"), posts.get(2).get("PurchaseInfo"));
        assertEquals(posts.get(0).get("back_url"), posts.get(2).get("back_url"));
        assertEquals(posts.get(0).get("token"), posts.get(2).get("token"));
    }

    @Test
    public void payNeedsGameServerAndOffersRetryOfFailedOrder() {
        startGame(false);
        sdk.pay(activity, billing, "gem1");
        // Without a game server, pay reports status 3 through statuses and never asks the server
        // for an order.
        waitFor(() -> statuses.contains(3));
        assertTrue(server.received("/api/payment/initOrder").isEmpty());

        sdk.setGameServer(app, "http://game.example/cb");
        // "unknown" was never registered, so initialising its order fails.
        sdk.pay(activity, billing, "unknown");
        // ProgressDialog is a subclass of AlertDialog, so the wait skips the progress dialog and
        // stops at the retry alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals(LanguageUtil.getString(app, LanguageUtil.STRING_ID.tb_failed_to_init_order), shadowOf(retry).getMessage().toString());
        // The positive button repeats the order request with the same pay_id, and the game
        // listener gets nothing.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.received("/api/payment/initOrder").size() == 2);
        assertEquals("unknown", server.received("/api/payment/initOrder").get(1).get("pay_id"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void thirdPartyAccountPaysOnThePaymentPage() {
        // Flagging the account with "1" through setUse3rd sends pay to BillingActivity and the web
        // page instead of the store.
        server.setUse3rd(server.account(DEVICE_ID).optString("uid"), "1");
        startGame(true);
        sdk.pay(activity, billing, "gem1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        BillingActivity page = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The page's WebView is the first child of the first child of the content view.
        String url = shadowOf((WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
        // The URL begins with the payment list address, the product as pay_id and the game server
        // as back_url, and more parameters, including the uid, follow the "&".
        assertTrue(url, url.startsWith(UrlManager.getWebPaymentList() + "?pay_id=gem1&back_url=" + sdk.getGameServer(app) + "&"));
        assertTrue(url, url.contains("uid=" + server.account(DEVICE_ID).optString("uid")));
        assertTrue(server.received("/api/payment/initOrder").isEmpty());

        // Going back finishes the page and reports CANCEL along with the product id.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        waitFor(() -> results.size() == 1);
        assertEquals(BillingStatus.CANCEL, results.get(0)[0]);
        assertEquals("gem1", ((BillingResult) results.get(0)[1]).product_id);
    }

    @Test
    public void samsungPurchasePostsWholeVerifyUrl() {
        startGame(true);
        // SansungBean gets "Key: value" lines; startJson must run before the task reads the
        // purchase id and verify URL.
        SansungBean bean = new SansungBean("PurchaseId: p1\nVerifyUrl: https://host/v");
        bean.startJson();
        new PaymentTask(activity, "ORDER9", bean).execute();
        waitFor(() -> server.received("/api/payment/androidSamsung").size() == 1);
        Map<String, String> post = server.received("/api/payment/androidSamsung").get(0);
        assertEquals("p1", post.get("purchaseID"));
        // The whole VerifyUrl is posted unchanged, next to the purchase id and the given order id.
        assertEquals("https://host/v", post.get("VerifyUrl"));
        assertEquals("ORDER9", post.get("order_id"));
    }
}
