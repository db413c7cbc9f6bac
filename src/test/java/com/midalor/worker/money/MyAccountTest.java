/*
 * Checks the account screen a new worker reaches through the pay-password gate: the totals and
 * profile fields it fills from the seeded Commission record, and the three screens its entries
 * open. Every entry is tapped on the same account activity, and AppHost.next picks up whichever
 * activity each tap starts.
 */
package com.midalor.worker.money;

import android.app.Activity;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.MyAccountActivity;
import com.midalor.worker.activity.MyBillActivity;
import com.midalor.worker.activity.MyWithdrawDepositActivity;
import com.midalor.worker.activity.WithdrawDepositActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 4: the account screen shows the Commission record and opens bills, withdrawals and withdraw. */
public class MyAccountTest extends MoneyTestBase {

    /**
     * Reads the text once without running the looper, so it relies on an earlier wait, such as the
     * one in awaitAccount, having let the screen fill.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountShowsAmountsAndProfileAndOpensItsEntries() {
        MyAccountActivity account = openAccountAsNewWorker();
        // seed: bills of U1001 come to 1820.00; withdrawals CW1003 (accepted) and CW1005 (applied) lock 350.00
        assertEquals("1820.00", text(account, R.id.tv_account_income_total_value));
        // Available is the total less what the two open withdrawals lock: 1820.00 − 350.00 =
        // 1470.00.
        assertEquals("1470.00", text(account, R.id.tv_account_income_available_value));
        assertEquals("王建国", text(account, R.id.tv_account_username));
        assertEquals("110101198001011234", text(account, R.id.tv_account_card));
        assertEquals("6222020200112233445", text(account, R.id.tv_account_account));
        assertEquals("中国工商银行", text(account, R.id.tv_account_bank));
        assertEquals("金牌工人", text(account, R.id.tv_account_level));
        assertEquals("北京市", text(account, R.id.tv_account_city));

        account.findViewById(R.id.tv_account_bill).performClick();
        Activity bills = AppHost.next(account, 5000);
        assertEquals(MyBillActivity.class, bills.getClass());
        // The bills screen is told whose bills to load through the "userId" extra; U1001 is the
        // seed id behind USER.
        assertEquals("U1001", bills.getIntent().getStringExtra("userId"));

        account.findViewById(R.id.btn_account_withdraw_detail).performClick();
        assertEquals(MyWithdrawDepositActivity.class, AppHost.next(account, 5000).getClass());

        account.findViewById(R.id.bt_account_withdraw).performClick();
        Activity withdraw = AppHost.next(account, 5000);
        assertEquals(WithdrawDepositActivity.class, withdraw.getClass());
        // The withdraw screen carries over the available amount, not the total, and shows the bank
        // with the last four digits of the account number checked above, which ends in 3445.
        assertEquals("1470.00", text(withdraw, R.id.tv_want_withdarw_deposit_total_money));
        assertEquals("中国工商银行(3445)", text(withdraw, R.id.tv_want_withdarw_deposit_bank));
    }
}
