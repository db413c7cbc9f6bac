/*
 * Drives the worker's withdraw flow through the real screens and checks the results on the client
 * and on the server. One test submits a valid amount from the account screen and follows it to the
 * detail screen, the server's withdrawal list and commission totals, and back to the account
 * screen's available balance. The other test feeds four refused amounts into the same form. The
 * helpers keep the steps in order: open the withdraw screen from an account screen, type an
 * amount, click submit and read the toast, then query the server through call.
 */
package com.midalor.worker.money;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.MyAccountActivity;
import com.midalor.worker.activity.WithdrawDepositActivity;
import com.midalor.worker.activity.WithdrawDepositDetailActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: withdraw from the account, and the amount rules of the withdraw screen. */
public class WithdrawTest extends MoneyTestBase {

    /**
     * Clicks the account screen's withdraw button and casts whatever AppHost.next returns within
     * the 5000 limit, so if a different screen opens the cast throws a ClassCastException.
     */
    private static WithdrawDepositActivity openWithdraw(MyAccountActivity account) {
        account.findViewById(R.id.bt_account_withdraw).performClick();
        return (WithdrawDepositActivity) AppHost.next(account, 5000);
    }

    /**
     * Returns the text of the toast that follows the submit click, which is what each assertion
     * compares against an expected message.
     */
    private static String withdraw(Activity screen, String amount) {
        ((EditText) screen.findViewById(R.id.et_want_withdarw_deposit_withdraw_money)).setText(amount);
        return awaitNewToast(() -> screen.findViewById(R.id.btn_want_withdarw_deposit_withdraw).performClick());
    }

    /**
     * Asks the server for the first page of withdrawal orders, filtered to user U1001. The answer
     * is raw JSON text, so callers match substrings.
     */
    private String withdrawalsOfU1001() {
        return call("/DataService/CommWithdrawalOrder?pageIndex=0&filter=%7B%27userid%27%3A%27U1001%27%7D", null);
    }

    @Test
    public void withdrawLocksTheAmountAndShowsTheApplication() {
        MyAccountActivity account = openAccountAsNewWorker();
        WithdrawDepositActivity screen = openWithdraw(account);
        assertEquals("提现申请提交成功", withdraw(screen, "150"));
        assertTrue(screen.isFinishing());

        Activity detail = AppHost.next(screen, 5000);
        assertEquals(WithdrawDepositDetailActivity.class, detail.getClass());
        // getIntExtra defaults to 0, so a detail screen started without the flag extra fails here
        // instead of passing by chance.
        assertEquals(2, detail.getIntent().getIntExtra("flag", 0));
        String code = ((TextView) detail.findViewById(R.id.tv_withdraw_detail_flow_order_number)).getText().toString();
        assertTrue(code.startsWith("TX"));
        assertEquals("¥150.00", ((TextView) detail.findViewById(R.id.tv_withdraw_detail_cash_amount)).getText().toString());
        assertEquals("中国工商银行(3445)", ((TextView) detail.findViewById(R.id.tv_withdraw_detail_withdraw_to)).getText().toString());

        // the server holds the application, in state "applied", and locks its amount
        String list = withdrawalsOfU1001();
        // Both substrings must be present: the order code shown on the detail screen, and an entry
        // for 150.00 in state 630001.
        assertTrue(list.contains("\"Code\":\"" + code + "\",") && list.contains("\"CashAmount\":\"150.00\",\"State\":\"630001\""));
        assertTrue(call("/DataService/Commission/U1001", null).contains("\"LockWithdrawAmount\":\"500.00\""));

        // the withdraw screen's result lowers the available amount on the account screen
        shadowOf(account).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TextView available = account.findViewById(R.id.tv_account_income_available_value);
        // 1320.00 is 1470.00 minus the 150 just withdrawn. 1470.00 is the highest amount the other
        // test lets through, since 1470.01 is refused.
        assertEquals("1320.00", available.getText().toString());
    }

    @Test
    public void amountRulesStopEmptyZeroTooMuchAndTooLittle() {
        WithdrawDepositActivity screen = openWithdraw(openAccountAsNewWorker());
        // Each refusal comes back on the same screen, in order: empty, zero, above the available
        // 1470.00, and below the minimum (99.99 is refused).
        assertEquals(screen.getString(R.string.withdraw_hint), withdraw(screen, ""));
        assertEquals(screen.getString(R.string.withdraw_cannot_zero), withdraw(screen, "0.00"));
        assertEquals(screen.getString(R.string.check_hint), withdraw(screen, "1470.01"));
        assertEquals(screen.getString(R.string.withdraw_min_hint), withdraw(screen, "99.99"));
        assertFalse(screen.isFinishing());
        // The withdrawal list reports 7 pages, which is how the test shows that no refused amount
        // created an application.
        assertTrue(withdrawalsOfU1001().contains("\"PageCount\":7"));
    }
}
