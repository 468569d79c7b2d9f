/*
 * Tests the SDK's login paths against the test server, reading outcomes from the status codes in
 * statuses, the uid and token saved in PreferenceHelper, and the requests the server records. The
 * cases are the first device-guest login with its language-text download, a guest login that only
 * warns on the first call, a regular login with a stored token that starts an activity once the
 * token expires, and the failures caused by a signature key that doesn't match.
 */
package com.cytalor.platform.comm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.cytalor.platform.PlatformMainActivity;
import com.cytalor.platform.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {
    @Test
    public void firstStartLogsInAsTheDeviceGuest() {
        // Text set on the server is saved locally by the language request that follows login,
        // which the check at the end of this step relies on.
        server.setString("dialog_message", "Wait please");
        login();
        assertEquals(server.account(DEVICE_ID).optString("uid"), PreferenceHelper.getUid(app));
        assertEquals(server.account(DEVICE_ID).optString("token"), PreferenceHelper.getToken(app));
        waitFor(() -> server.received("/api/navigation/language").size() == 1);
        waitFor(() -> "Wait please".equals(LanguageUtil.getString(app, LanguageUtil.STRING_ID.tb_dialog_message)));

        // A repeated sdk.login has to report AUTO_LOGIN_FAILED without posting to autologin again.
        int posts = server.received("/api/user/autologin").size();
        sdk.login(app);
        waitFor(() -> statuses.contains(Constants.AUTO_LOGIN_FAILED));
        assertEquals(posts, server.received("/api/user/autologin").size());
    }

    @Test
    public void guestLoginWarnsFirstThenLogsIn() {
        server.setString("login_fail", "Login refused");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The first guest login only shows a warning dialog; idling the main looper runs anything
        // it posted, yet no login request and no status follow.
        sdk.guestLogin(game);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.received("/api/login").isEmpty());
        assertTrue(statuses.isEmpty());

        // The second call logs in and also fetches the "Login refused" text used later.
        sdk.guestLogin(game);
        waitFor(() -> statuses.contains(Constants.LOGIN_SUCCESS));
        assertEquals(server.account(DEVICE_ID).optString("uid"), PreferenceHelper.getUid(app));
        waitFor(() -> "Login refused".equals(LanguageUtil.getString(app, LanguageUtil.STRING_ID.tb_login_fail)));

        // With no ANDROID_ID the guest login shows the saved login_fail text as a toast and sends
        // no request, so /api/login stays at one post.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        sdk.guestLogin(game);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Login refused", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("/api/login").size());
    }

    @Test
    public void regularLoginIsSilentUntilTheTokenExpires() {
        // With the stored uid and token, regularLogin goes through newLogin and succeeds silently,
        // without starting any activity.
        String uid = server.account(DEVICE_ID).optString("uid");
        PreferenceHelper.setUid(app, uid);
        PreferenceHelper.setToken(app, server.account(DEVICE_ID).optString("token"));
        sdk.regularLogin(app);
        waitFor(() -> statuses.contains(Constants.LOGIN_SUCCESS));
        assertEquals(uid, server.received("/api/user/newLogin").get(0).get("uid"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the token has expired, regularLogin reports SILENCE_LOGIN_FAILED and starts
        // PlatformMainActivity instead.
        server.expireToken(uid);
        statuses.clear();
        sdk.regularLogin(app);
        waitFor(() -> statuses.contains(Constants.SILENCE_LOGIN_FAILED));
        assertFalse(statuses.contains(Constants.LOGIN_SUCCESS));
        assertEquals(PlatformMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongSignatureFailsLoginAndGuestLogin() {
        // Making the server sign with another key makes both login paths fail.
        server.setKey("other");
        sdk.login(app);
        waitFor(() -> statuses.contains(Constants.AUTO_LOGIN_FAILED));
        // With this flag set, the guest login goes straight to its request, unlike the warning on
        // the first call in guestLoginWarnsFirstThenLogsIn.
        PreferenceHelper.setShowGuestDialog(app, true);
        sdk.guestLogin(app);
        waitFor(() -> statuses.contains(Constants.LOGIN_FAILED));
        assertEquals("bad signature", ShadowToast.getTextOfLatestToast());
        assertFalse(statuses.contains(Constants.LOGIN_SUCCESS));
        // A failed login leaves the stored uid empty.
        assertEquals("", PreferenceHelper.getUid(app));
    }
}
