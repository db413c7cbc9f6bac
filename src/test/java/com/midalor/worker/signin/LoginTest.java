/*
 * Tests the login screen for a seeded worker. A good login opens the main screen and stores the
 * worker's profile and the autoLogin flag in the userInfo preferences. A wrong password shows the
 * server's message and stays on the screen. A phone number that fails the screen's pattern is not
 * sent.
 */
package com.midalor.worker.signin;

import android.app.Activity;
import android.content.SharedPreferences;

import com.midalor.worker.R;
import com.midalor.worker.activity.LoginActivity;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SignInTestBase {

    @Test
    public void seedWorkerLogsInAndIsSaved() {
        LoginActivity login = openLogin();
        tapLogIn(login, USER, PASSWORD);
        Activity main = AppHost.next(login, 10000);
        assertEquals(MainFragmentActivity.class, main.getClass());
        SharedPreferences sp = userInfo();
        assertEquals(USER, sp.getString("userName", ""));
        assertEquals(PASSWORD, sp.getString("password", ""));
        assertEquals("U1001", sp.getString("userId", ""));
        // The default of true means this passes only if false was stored, not merely when the key
        // is absent. autoLogin below works the same way, with false as its default.
        assertFalse(sp.getBoolean("isSetPayPwd", true));
        assertEquals("王建国", sp.getString("displayName", ""));
        assertEquals("北京美家地板服务中心", sp.getString("company", ""));
        assertEquals("金牌工人", sp.getString("rate", ""));
        assertTrue(sp.getBoolean("autoLogin", false));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = openLogin();
        // "654321" is another seeded worker's password, not USER's.
        tapLogIn(login, USER, "654321");
        assertTrue(toastShows("用户名或密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneFailingRegexIsNotSent() {
        LoginActivity login = openLogin();
        tapLogIn(login, "2380013800", PASSWORD);
        // The supplier never returns a value, so this only lets up to a second pass for a late
        // toast before the latest one is read.
        AppHost.waitFor(() -> null, 1000);
        assertEquals(login.getString(R.string.regex_hint_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
