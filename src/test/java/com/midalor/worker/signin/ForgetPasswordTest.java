/*
 * Resets a forgotten password through the SMS code flow, then proves the change with two logins on
 * the same login screen. requestCode returns the code the server sent, and the test types it in.
 * After the reset screen finishes, the old password is refused and the new one opens the main
 * screen.
 */
package com.midalor.worker.signin;

import android.app.Activity;

import com.midalor.worker.R;
import com.midalor.worker.activity.ForgetPasswordActivity;
import com.midalor.worker.activity.LoginActivity;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgetPasswordTest extends SignInTestBase {

    @Test
    public void newPasswordLogsInAndOldOneIsRefused() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forget_btn).performClick();
        ForgetPasswordActivity forget = (ForgetPasswordActivity) AppHost.next(login, 10000);
        type(forget, R.id.et_find_back_phone_number, USER);
        String code = requestCode(forget, R.id.btn_find_back_get_check_number, USER);
        type(forget, R.id.et_find_back_check_number, code);
        type(forget, R.id.et_find_back_psw, "new2468");
        type(forget, R.id.et_find_back_confirm_psw, "new2468");
        forget.findViewById(R.id.btn_find_back_ok).performClick();
        assertTrue(toastShows("密码重置成功"));
        assertTrue(forget.isFinishing());

        // The login screen that opened the reset screen is reused, so both attempts go through it.
        tapLogIn(login, USER, PASSWORD);
        assertTrue(toastShows("用户名或密码错误"));
        tapLogIn(login, USER, "new2468");
        Activity main = AppHost.next(login, 10000);
        assertEquals(MainFragmentActivity.class, main.getClass());
    }
}
