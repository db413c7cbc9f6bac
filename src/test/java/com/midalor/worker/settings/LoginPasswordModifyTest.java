/*
 * Exercises changing the login password from the settings screen: one successful change, four
 * refusals made on the screen itself, and one refusal from the server. openModify reaches the
 * screen through settings. submit fills the old, new and confirm fields, clicks confirm and
 * returns the toast. savedPassword reads the password kept in the userInfo preferences.
 */
package com.midalor.worker.settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.midalor.worker.R;
import com.midalor.worker.activity.LoginActivity;
import com.midalor.worker.activity.LoginPasswordModifyActivity;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginPasswordModifyTest extends SettingsTestBase {

    private LoginPasswordModifyActivity openModify() {
        Activity settings = openSettings(USER, PASSWORD);
        settings.findViewById(R.id.tv_setting_password_set).performClick();
        return (LoginPasswordModifyActivity) AppHost.next(settings, 5000);
    }

    /** Fills the three fields and taps confirm; returns the toast it gives. */
    private static String submit(Activity modify, String oldPwd, String newPwd, String confirmPwd) {
        ((EditText) modify.findViewById(R.id.et_update_password_old_password)).setText(oldPwd);
        ((EditText) modify.findViewById(R.id.et_update_password_new_password)).setText(newPwd);
        ((EditText) modify.findViewById(R.id.et_update_password_confirm_password)).setText(confirmPwd);
        // Clearing recorded toasts first lets awaitToast return the toast from this click, not one
        // left over from an earlier submit on the same screen.
        ShadowToast.reset();
        View confirm = modify.findViewById(R.id.btn_update_password_confirm);
        // Checked before clicking, so a button that stays disabled fails here rather than at the
        // toast.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        return awaitToast();
    }

    /**
     * Returns "" when no password key is stored.
     */
    private static String savedPassword() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("password", "");
    }

    @Test
    public void newPasswordLogsInAndOldOneNoLonger() {
        LoginPasswordModifyActivity modify = openModify();
        assertEquals("密码修改成功", submit(modify, PASSWORD, "abc12345", "abc12345"));
        assertTrue(modify.isFinishing());
        assertEquals("abc12345", savedPassword());

        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        EditText password = login.findViewById(R.id.password_edit);
        password.setText(PASSWORD);
        ShadowToast.reset();
        login.findViewById(R.id.login_btn).performClick();
        // The old password, PASSWORD, is now refused by the server, and the new one is accepted on
        // the next click.
        assertEquals("用户名或密码错误", awaitToast());
        password.setText("abc12345");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainFragmentActivity.class, AppHost.next(login, 5000).getClass());
    }

    @Test
    public void checksRefuseBadInputBeforeAnyRequest() {
        LoginPasswordModifyActivity modify = openModify();
        // A password made only of spaces is refused as empty.
        assertEquals("原密码不能为空", submit(modify, "   ", "abc12345", "abc12345"));
        assertEquals(modify.getString(R.string.regex_hint_password), submit(modify, PASSWORD, "abc-123", "abc-123"));
        assertEquals(modify.getString(R.string.password_toast_check_new_confirm), submit(modify, PASSWORD, "abc12345", "abc12346"));
        // A mismatched confirmation also clears the confirm field. Each submit types it again.
        assertEquals("", ((EditText) modify.findViewById(R.id.et_update_password_confirm_password)).getText().toString());
        // A new password equal to the old one is refused even though the old password is right.
        assertEquals(modify.getString(R.string.password_toast_check_old_new), submit(modify, PASSWORD, PASSWORD, PASSWORD));
        assertFalse(modify.isFinishing());
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() {
        LoginPasswordModifyActivity modify = openModify();
        // The server's refusal leaves the saved password unchanged and the screen open.
        assertEquals("原密码错误", submit(modify, "999999", "abc12345", "abc12345"));
        assertFalse(modify.isFinishing());
        assertEquals(PASSWORD, savedPassword());
    }
}
