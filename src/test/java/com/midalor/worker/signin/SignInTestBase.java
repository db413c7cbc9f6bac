package com.midalor.worker.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.midalor.worker.BackendTestBase;
import com.midalor.worker.R;
import com.midalor.worker.activity.LoginActivity;
import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.host.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/**
 * The sign-in screens as a new user meets them: the login screen reached from the start.
 */
abstract class SignInTestBase extends BackendTestBase {

    /** From WelcomeActivity without a saved login to the login screen. */
    protected static LoginActivity openLogin() {
        return (LoginActivity) AppHost.next(AppHost.launch(WelcomeActivity.class, null), 10000);
    }

    /** Types phone and password on the login screen and taps "登录". */
    protected static void tapLogIn(LoginActivity login, String phone, String password) {
        type(login, R.id.username_edit, phone);
        type(login, R.id.password_edit, password);
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Taps the button, then waits for the stand-in's SMS gateway to get a code for the phone. */
    protected String requestCode(Activity activity, int buttonId, String phone) {
        assertTrue(activity.findViewById(buttonId).isEnabled());
        activity.findViewById(buttonId).performClick();
        return AppHost.waitFor(() -> mServer.getLastSmsCode(phone), 10000);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the latest toast shows this text; returns whether it did. */
    protected static boolean toastShows(String text) {
        return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? true : null, 10000) != null;
    }
}
