/*
 * Covers the welcome screen's automatic login from saved preferences. A valid saved login lands on
 * the main screen, with the user passed in its intent. A saved password the server refuses sends
 * the user to the login screen, with the name kept and the password and autoLogin flag cleared.
 */
package com.midalor.worker.signin;

import android.app.Activity;
import android.widget.EditText;

import com.midalor.worker.R;
import com.midalor.worker.activity.LoginActivity;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.entity.UserInfoEntity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AutoLoginTest extends SignInTestBase {
    @Test
    public void savedLoginOpensMainScreen() {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        // The main screen receives the logged-in user as a Parcelable extra under "userInfo".
        UserInfoEntity user = main.getIntent().getParcelableExtra("userInfo");
        assertEquals(USER, user.getUserName());
    }

    @Test
    public void refusedSavedLoginKeepsOnlyUserNameAndOpensLogin() {
        // "000000" is not USER's password, so the server refuses this saved login.
        userInfo().edit().putString("userName", USER).putString("password", "000000")
                .putBoolean("autoLogin", true).apply();
        Activity next = AppHost.next(AppHost.launch(WelcomeActivity.class, null), 10000);
        assertEquals(LoginActivity.class, next.getClass());
        assertEquals(USER, ((EditText) next.findViewById(R.id.username_edit)).getText().toString());
        assertFalse(userInfo().contains("password"));
        assertFalse(userInfo().getBoolean("autoLogin", false));
    }
}
