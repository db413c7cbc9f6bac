/*
 * A new worker sets a pay password through the gate's set offer. openSetScreen goes gate →
 * positive button → set screen, and fill writes both fields without submitting, so each check
 * submits on its own and reads its toast. The first test follows a success to the server, the
 * stored preference and the gate now asking for the password; the second walks blank, short and
 * unequal input and shows that none of it sets a password on the server.
 */
package com.midalor.worker.money;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.midalor.worker.R;
import com.midalor.worker.activity.AccountPasswordSetActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a new worker sets the pay password; then the gate asks for it. */
public class PayPasswordSetTest extends MoneyTestBase {

    /**
     * Uses USER, who has no pay password in the seed, so the gate shows the set offer.
     */
    private AccountPasswordSetActivity openSetScreen() {
        mMain = startLoggedIn(USER, PASSWORD);
        tapAccountEntry(true);
        gateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (AccountPasswordSetActivity) AppHost.next(mMain, 5000);
    }

    private static void fill(AccountPasswordSetActivity set, String newPwd, String confirm) {
        ((EditText) set.findViewById(R.id.et_update_password_new_password)).setText(newPwd);
        ((EditText) set.findViewById(R.id.et_update_password_confirm_password)).setText(confirm);
    }

    @Test
    public void setPayPasswordThenGateAsksForIt() {
        AccountPasswordSetActivity set = openSetScreen();
        fill(set, "pay2024", "pay2024");
        // With both fields filled the confirm button is enabled.
        assertTrue(set.findViewById(R.id.btn_update_password_confirm).isEnabled());
        assertEquals("支付密码设置成功",
                awaitNewToast(() -> set.findViewById(R.id.btn_update_password_confirm).performClick()));
        assertTrue(set.isFinishing());
        assertTrue(payPasswordHolds(USER, "pay2024"));
        // The app records in the "userInfo" preferences that a pay password is now set; the gate
        // below then shows the input dialog instead of the set offer.
        assertTrue(mMain.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("isSetPayPwd", false));

        tapAccountEntry(true);
        assertEquals(mMain.getString(R.string.password_account_input_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        enterPayPassword("pay2024");
        assertEquals(USER, awaitText(awaitAccount(), R.id.tv_account_phone));
    }

    @Test
    public void setChecksStopBlankShortAndUnequalPasswords() {
        AccountPasswordSetActivity set = openSetScreen();
        // Spaces alone count as empty: the expected message joins the field name and the empty
        // error.
        fill(set, "   ", "pay2024");
        assertEquals(set.getString(R.string.password_new) + set.getString(R.string.err_empty),
                awaitNewToast(() -> set.findViewById(R.id.btn_update_password_confirm).performClick()));
        // Three characters fail the password rule, so the pattern hint comes back.
        fill(set, "pay", "pay");
        assertEquals(set.getString(R.string.regex_hint_password),
                awaitNewToast(() -> set.findViewById(R.id.btn_update_password_confirm).performClick()));
        fill(set, "pay2024", "pay2025");
        assertEquals(set.getString(R.string.password_toast_check_new_confirm),
                awaitNewToast(() -> set.findViewById(R.id.btn_update_password_confirm).performClick()));
        // An unequal confirmation is cleared so the worker types it again.
        assertEquals("", ((EditText) set.findViewById(R.id.et_update_password_confirm_password)).getText().toString());
        assertFalse(set.isFinishing());
        // None of the three submissions set a password on the server, so pay2024 is still not
        // accepted there.
        assertFalse(payPasswordHolds(USER, "pay2024"));
    }
}
