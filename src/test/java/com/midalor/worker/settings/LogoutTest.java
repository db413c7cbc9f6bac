/*
 * Follows logout from the settings screen through to the next app start. After the exit button,
 * the login screen opens, settings and the main screen close, the userInfo preferences keep only
 * the user name, and push is stopped. A fresh start through WelcomeActivity then asks for a login,
 * and logging in there turns push back on.
 */
package com.midalor.worker.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.midalor.worker.R;
import com.midalor.worker.activity.LoginActivity;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.SettingActivity;
import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogoutTest extends SettingsTestBase {

    @Test
    public void logoutClosesMainStopsPushAndNextStartAsksForLogin() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = openSettings(USER, PASSWORD);
        settings.findViewById(R.id.bt_setting_exit).performClick();
        Activity login = AppHost.next(settings, 5000);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(settings.isFinishing());
        // mMain is the main screen that openSettings stored. The lambda yields null until that
        // screen finishes, and waitFor gets up to 5000 for it.
        assertTrue(AppHost.waitFor(() -> mMain.isFinishing() ? true : null, 5000));
        SharedPreferences sp = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Comparing the whole map shows that every other key, including password and autoLogin,
        // was removed and not merely blanked.
        assertEquals(Collections.singletonMap("userName", USER), sp.getAll());
        assertTrue(JPushInterface.isPushStopped(app));

        // the next start shows the login screen, the user name kept
        login = AppHost.next(AppHost.launch(WelcomeActivity.class, null), 10000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(USER, ((EditText) login.findViewById(R.id.username_edit)).getText().toString());
        ((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainFragmentActivity.class, AppHost.next(login, 5000).getClass());
        // The same login that opens the main screen also restarts push, so the stop from logout
        // does not last past it.
        assertFalse(JPushInterface.isPushStopped(app));
    }
}
