/*
 * Changes the pay password from the settings screen reached through the mine tab. submit fills the
 * old, new and confirm fields and returns the toast the confirm tap brings, while payPasswordHolds
 * asks the server directly whether a password is accepted. Each test thus checks both what the
 * screen shows and what the server now holds, and the last one checks a worker without a pay
 * password is stopped before the modify screen.
 */
package com.midalor.worker.money;

import android.app.Activity;
import android.widget.EditText;

import com.midalor.worker.R;
import com.midalor.worker.activity.AccountPasswordModifyActivity;
import com.midalor.worker.activity.SettingActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 3: change the pay password from the settings. */
public class PayPasswordModifyTest extends MoneyTestBase {

    /**
     * Logs in and walks mine tab → settings row; the settings activity is the next one the main
     * screen starts.
     */
    private SettingActivity openSettings(String user, String password) {
        mMain = startLoggedIn(user, password);
        mMain.findViewById(R.id.rb_navigation_mine).performClick();
        AppHost.<android.view.View>waitFor(() -> mMain.findViewById(R.id.list_my_setting), 5000).performClick();
        return (SettingActivity) AppHost.next(mMain, 5000);
    }

    private static String submit(Activity modify, String old, String pwd, String confirm) {
        ((EditText) modify.findViewById(R.id.et_update_password_old_password)).setText(old);
        ((EditText) modify.findViewById(R.id.et_update_password_new_password)).setText(pwd);
        ((EditText) modify.findViewById(R.id.et_update_password_confirm_password)).setText(confirm);
        // Goes through awaitNewToast, which resets the recorded toasts first, so the text returned
        // is the one this submit caused.
        return awaitNewToast(() -> modify.findViewById(R.id.btn_update_password_confirm).performClick());
    }

    @Test
    public void rightOldPasswordChangesItAndTheNewOneOpensAccount() {
        SettingActivity settings = openSettings(USER2, PASSWORD2);
        settings.findViewById(R.id.tv_setting_account_password_modify).performClick();
        Activity modify = AppHost.next(settings, 5000);
        assertEquals(AccountPasswordModifyActivity.class, modify.getClass());
        assertEquals("支付密码修改成功", submit(modify, PAY2, "666666", "666666"));
        // A successful change closes the modify screen.
        assertTrue(modify.isFinishing());
        assertTrue(payPasswordHolds(USER2, "666666"));

        // Settings is finished so the gate's dialog and the account screen come from the main
        // screen again.
        settings.finish();
        tapAccountEntry(true);
        enterPayPassword("666666");
        assertEquals(USER2, awaitText(awaitAccount(), R.id.tv_account_phone));
    }

    @Test
    public void wrongOldOrSameNewPasswordChangesNothing() {
        SettingActivity settings = openSettings(USER2, PASSWORD2);
        settings.findViewById(R.id.tv_setting_account_password_modify).performClick();
        Activity modify = AppHost.next(settings, 5000);
        // An equal old and new password gets the app's own message, while a wrong old one below
        // gets the server's text.
        assertEquals(modify.getString(R.string.password_toast_check_old_new), submit(modify, PAY2, PAY2, PAY2));
        assertEquals("原支付密码错误", submit(modify, "111111", "666666", "666666"));
        // After both refusals the original pay password still holds on the server.
        assertTrue(payPasswordHolds(USER2, PAY2));
    }

    @Test
    public void withoutPayPasswordSettingsOffersNoChange() {
        SettingActivity settings = openSettings(USER, PASSWORD);
        assertEquals(settings.getString(R.string.password_account_modify_error), awaitNewToast(
                () -> settings.findViewById(R.id.tv_setting_account_password_modify).performClick()));
        // No screen opens within half a second, so for a worker without a pay password the row
        // only shows the toast.
        assertNull(AppHost.next(settings, 500));
    }
}
