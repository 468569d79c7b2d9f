/*
 * Drives the SDK's whole flow from one screen. onCreate registers a notice receiver and a billing
 * receiver, then initializes the SDK with the app id and landscape orientation and starts the
 * login. Results come back as broadcasts: the notice listener acts only on LOGIN_SUCCESS, which
 * runs onLoggedIn, and the billing listener prints store and third-party payment outcomes.
 * onDestroy releases the floating button, both receivers and the billing helper.
 */
package com.example.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.cytalor.android.trivialdrivesample.util.IabResult;
import com.cytalor.android.trivialdrivesample.util.Purchase;
import com.cytalor.billing.BillingUtils;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.bean.BillingResult;
import com.cytalor.platform.billing.BillingStatus;
import com.cytalor.platform.comm.BillingReceiver;
import com.cytalor.platform.comm.Constants;
import com.cytalor.platform.comm.NoticeReceiver;
import com.cytalor.platform.listener.BillingResultListener;
import com.cytalor.platform.listener.NoticeListener;

/**
 * A game's main screen as a game embeds the SDK: it logs the player in when it starts, and once
 * the login succeeds shows the notice board and the floating button, tells the SDK its server and
 * the role that plays, and buys a product.
 */
public class GameActivity extends Activity {
    public static final String APP_ID = "10086";
    public static final String PRODUCT_ID = "com.example.game.gems100";

    private final CytalorGameSDK sdk = CytalorGameSDK.getInstance();
    private BillingUtils billing;
    private NoticeReceiver noticeReceiver;
    private BillingReceiver billingReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView screen = new TextView(this);
        screen.setText("Example game");
        setContentView(screen);

        billing = new BillingUtils(this);
        // Every status is printed, but only Constants.LOGIN_SUCCESS leads to onLoggedIn, so a
        // failed login leaves the game on this screen.
        noticeReceiver = new NoticeReceiver(this, new NoticeListener() {
            @Override
            public void noticeResult(int status) {
                System.out.println("[game] status " + status);
                if (status == Constants.LOGIN_SUCCESS) {
                    onLoggedIn();
                }
            }
        });
        // Store purchases arrive with a Purchase and an IabResult. Third-party payments arrive
        // with a BillingStatus and a BillingResult whose product, price and currency are printed.
        billingReceiver = new BillingReceiver(this, new BillingResultListener() {
            @Override
            public void billingResult(Purchase purchase, IabResult result) {
                System.out.println("[game] store purchase: " + (result.isSuccess() ? "paid" : "failed")
                        + " (" + result + "), purchase " + purchase);
            }

            @Override
            public void thirdPartyBillingResult(BillingStatus status, BillingResult result) {
                System.out.println("[game] third-party payment: " + status + ", " + result.product_id
                        + " " + result.price + " " + result.currency);
            }
        });

        sdk.initialize(this, APP_ID, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sdk.login(this);
    }

    /**
     * Runs on each LOGIN_SUCCESS status. The payment callback address and the played role reach
     * the SDK before pay, so the purchase is started last.
     */
    private void onLoggedIn() {
        sdk.showInfoBoard(this);
        sdk.setGameServer(this, "https://game.example/s1/pay-callback");
        sdk.reportGamePlay(this, "s1", "role-42");
        sdk.showNavigationbar(this);
        // the player buys gems in the shop
        sdk.pay(this, billing, PRODUCT_ID);
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate set up before handing on to Activity.onDestroy.
        sdk.onDestoryNavigationbar(this);
        billingReceiver.onDestory();
        noticeReceiver.onDestory();
        billing.onDestory();
        super.onDestroy();
    }
}
