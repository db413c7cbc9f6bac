/*
 * Covers the three outcomes of the pay-password gate in front of the account: a worker without a
 * pay password is offered the set screen, the right password opens the account, and a wrong one
 * shows the server's message and opens nothing.
 */
package com.midalor.worker.money;

import android.app.Activity;
import android.content.DialogInterface;

import com.midalor.worker.R;
import com.midalor.worker.activity.AccountPasswordSetActivity;
import com.midalor.worker.activity.MyAccountActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the pay-password gate before the account. */
public class PayGateTest extends MoneyTestBase {

    @Test
    public void withoutPayPasswordGateOffersToSetOne() {
        mMain = startLoggedIn(USER, PASSWORD);
        tapAccountEntry(true);
        assertEquals(mMain.getString(R.string.password_account_set_dialog_content),
                shadowOf(gateDialog()).getMessage().toString());
        // The positive button of the set-offer dialog starts the set screen instead of checking a
        // password.
        gateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AccountPasswordSetActivity.class, AppHost.next(mMain, 5000).getClass());
    }

    @Test
    public void rightPayPasswordOpensAccount() {
        MyAccountActivity account = openAccount(USER2, PASSWORD2, PAY2, false);
        // The phone field shows the login user name, so a match shows whose account opened.
        assertEquals(USER2, awaitText(account, R.id.tv_account_phone));
    }

    @Test
    public void wrongPayPasswordShowsServerMessageAndStays() {
        mMain = startLoggedIn(USER2, PASSWORD2);
        tapAccountEntry(true);
        assertEquals(mMain.getString(R.string.password_account_input_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("支付密码错误", awaitNewToast(() -> enterPayPassword("123456")));
        // No new activity within one second shows the gate stayed on the main screen.
        Activity next = AppHost.next(mMain, 1000);
        assertNull(next);
    }
}
