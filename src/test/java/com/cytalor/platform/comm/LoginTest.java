package com.cytalor.platform.comm;

import static org.junit.Assert.*;

import com.cytalor.platform.SdkTestBase;

import org.junit.Test;

public class LoginTest extends SdkTestBase {
    @Test
    public void firstStartLogsInAsTheDeviceGuest() {
        server.setString("dialog_message", "Wait please");
        login();
        assertEquals(server.account(DEVICE_ID).optString("uid"), PreferenceHelper.getUid(app));
        assertEquals(server.account(DEVICE_ID).optString("token"), PreferenceHelper.getToken(app));
        waitFor(() -> server.received("/api/navigation/language").size() == 1);
        waitFor(() -> "Wait please".equals(LanguageUtil.getString(app, LanguageUtil.STRING_ID.tb_dialog_message)));

        int posts = server.received("/api/user/autologin").size();
        sdk.login(app);
        waitFor(() -> statuses.contains(Constants.AUTO_LOGIN_FAILED));
        assertEquals(posts, server.received("/api/user/autologin").size());
    }
}
