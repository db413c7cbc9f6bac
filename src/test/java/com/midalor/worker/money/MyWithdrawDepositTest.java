/*
 * Exercises the withdrawals list and its detail screen. awaitRows polls the inner ListView's
 * adapter, unwrapping the header wrapper if present, until it holds a given count; openRow builds
 * a row through the adapter and taps it to start the detail screen with flag 1. The tests check
 * row texts, paging, and a refresh after a withdrawal posted straight to the server, then the
 * empty-state adapter, the colours of the three progress steps for each state, and a withdrawal
 * bill opening the same detail screen with flag 3.
 */
package com.midalor.worker.money;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.MyAccountActivity;
import com.midalor.worker.adapter.NoDataPictureAdapter;
import com.midalor.worker.activity.MyBillActivity;
import com.midalor.worker.activity.MyWithdrawDepositActivity;
import com.midalor.worker.activity.WithdrawDepositDetailActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: the withdrawals list, its detail screen from a row (flag 1) and from a withdrawal bill (flag 3). */
public class MyWithdrawDepositTest extends MoneyTestBase {
    /**
     * Step colours as the detail screen shows them: blue for a step reached, grey for one not yet
     * reached, red for a step that ended badly; parsed once so they compare as ints with
     * getCurrentTextColor.
     */
    private static final int BLUE = Color.parseColor("#2F8CF5");
    private static final int GREY = Color.parseColor("#CCCCCC");
    private static final int RED = Color.parseColor("#ff5b45");

    private static ListAdapter awaitRows(MyWithdrawDepositActivity list, int rows) {
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_my_withdraw)).getRefreshableView();
        return AppHost.waitFor(() -> {
            ListAdapter adapter = view.getAdapter();
            // With headers or footers the list reports a HeaderViewListAdapter, so the count is
            // read from the adapter it wraps, which holds only the data rows.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            // Null keeps waitFor polling until the count matches, for example the 7 withdrawals of
            // the first page.
            return adapter != null && adapter.getCount() == rows ? adapter : null;
        }, 10000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int color(Activity detail, int id) {
        return ((TextView) detail.findViewById(id)).getCurrentTextColor();
    }

    private static MyWithdrawDepositActivity openList(MyAccountActivity account) {
        account.findViewById(R.id.btn_account_withdraw_detail).performClick();
        return (MyWithdrawDepositActivity) AppHost.next(account, 5000);
    }

    /** Taps the row as the worker does, and returns the detail screen it opens. */
    private static Activity openRow(MyWithdrawDepositActivity list, ListAdapter adapter, int position) {
        // The refreshable ListView is passed as parent so the row inflates as it would inside the
        // list.
        View row = adapter.getView(position, null, ((PullToRefreshListView) list.findViewById(R.id.ptrlv_my_withdraw)).getRefreshableView());
        row.findViewById(R.id.rl_withdraw_whole_item).performClick();
        Activity detail = AppHost.next(list, 5000);
        // Flag 1 marks a detail opened from the list; the bill path opens the same screen with
        // flag 3.
        assertEquals(1, detail.getIntent().getIntExtra("flag", 0));
        return detail;
    }

    @Test
    public void withdrawalsListRefreshesPagesAndOpensDetail() {
        MyAccountActivity account = openAccountAsNewWorker();
        MyWithdrawDepositActivity list = openList(account);
        ListAdapter adapter = awaitRows(list, 7);
        // Position 0 is the newest withdrawal; a null parent is enough for reading its texts.
        View newest = adapter.getView(0, null, null);
        assertEquals("TX2024060005", text(newest, R.id.tv_item_my_withdraw_number));
        assertEquals(list.getString(R.string.apply_ing), text(newest, R.id.tv_item_my_withdraw_state));
        assertEquals("150.00", text(newest, R.id.tv_item_my_withdraw_money));

        Activity detail = openRow(list, adapter, 0);
        // The detail adds the currency sign to the two-decimal amount, 150.00 → ¥150.00.
        assertEquals("¥150.00", text(detail.getWindow().getDecorView(), R.id.tv_withdraw_detail_cash_amount));
        assertEquals("中国工商银行(3445)", text(detail.getWindow().getDecorView(), R.id.tv_withdraw_detail_withdraw_to));
        // the oldest, CW1001, went to the worker's earlier card at 平安银行
        assertEquals("平安银行(8765)", text(openRow(list, adapter, 6).getWindow().getDecorView(), R.id.tv_withdraw_detail_withdraw_to));

        PullToRefreshListView ptr = list.findViewById(R.id.ptrlv_my_withdraw);
        // The first page already holds all seven, so pulling up finds no further page and toasts
        // instead of adding rows.
        assertEquals(list.getString(R.string.no_more_data), awaitNewToast(() -> pull(ptr, false)));
        // A 200 withdrawal posted straight to the server stays out of the list until the list
        // reloads.
        call("/DataService/CommWithdrawalOrder/CommWithdrawalOperation", "{'userid':'U1001','CashAmount':200}");
        // Pulling down reloads the first page, which now starts with the new withdrawal: 7 → 8
        // rows, newest 200.00.
        pull(ptr, true);
        assertEquals("200.00", text(awaitRows(list, 8).getView(0, null, null), R.id.tv_item_my_withdraw_money));
    }

    @Test
    public void aPageWithoutTheListShowsNoOrders() {
        MyWithdrawDepositActivity list = openList(openAccountAsNewWorker());
        awaitRows(list, 7);
        // what HttpHelper hands on for {"Success":true,"Data":{"PageCount":0}}
        Handler handler = ReflectionHelpers.getField(list, "mHandler");
        handler.obtainMessage(1, "{\"PageCount\":0}").sendToTarget();
        // An empty page swaps in the no-data adapter, whose single row is the picture.
        assertTrue(awaitRows(list, 1) instanceof NoDataPictureAdapter);
    }

    @Test
    public void detailStepsFollowTheState() {
        MyWithdrawDepositActivity list = openList(openAccountAsNewWorker());
        ListAdapter adapter = awaitRows(list, 7);
        // newest first: CW1005 630001, CW1003 630002, CW1006 630006, CW1004 630004, CW1002 630003, CW1007 630005
        int[][] colors = {{BLUE, GREY, GREY}, {BLUE, BLUE, GREY}, {BLUE, BLUE, RED}, {BLUE, BLUE, RED}, {BLUE, BLUE, BLUE}, {BLUE, BLUE, RED}};
        String[] results = {null, null, list.getString(R.string.apply_back), list.getString(R.string.deal_fail), null,
                list.getString(R.string.deal_close)};
        String[] reasons = {null, null, "开户支行名称不符，申请退回", "银行卡信息有误，打款失败", null, "超时未处理，交易关闭"};
        // Only the first six rows are checked; each turn opens a fresh detail screen from the same
        // adapter.
        for (int i = 0; i < colors.length; i++) {
            Activity detail = openRow(list, adapter, i);
            assertEquals("row " + i, colors[i][0], color(detail, R.id.tv_withdraw_detail_apply_success));
            assertEquals("row " + i, colors[i][1], color(detail, R.id.tv_withdraw_detail_already_accepted));
            assertEquals("row " + i, colors[i][2], color(detail, R.id.tv_withdraw_detail_receive_ok));
            View reason = detail.findViewById(R.id.ll_withdraw_detail_fail_reason);
            // The fail-reason block is shown only for the three rows that ended badly, and only
            // for those does the third step show the result string.
            assertEquals("row " + i, reasons[i] == null ? View.GONE : View.VISIBLE, reason.getVisibility());
            if (reasons[i] != null) {
                assertEquals(results[i], text(detail.getWindow().getDecorView(), R.id.tv_withdraw_detail_receive_ok));
                assertEquals(reasons[i], text(detail.getWindow().getDecorView(), R.id.tv_withdraw_detail_fail_reason));
            }
        }
    }

    @Test
    public void withdrawalBillOpensItsWithdrawal() {
        // The bill list has to reach its first page before a bill row can be built.
        MyBillActivity bills = MyBillTest.openBills(openAccountAsNewWorker());
        MyBillTest.awaitGroups(bills, 9);
        // CT1010 is the bill of withdrawal CW1001 (TX2024050001, 300.00, paid out to 平安银行)
        MyBillTest.billRow(bills, "CT1010").findViewById(R.id.bill_list_cont).performClick();
        Activity detail = AppHost.next(bills, 5000);
        assertEquals(WithdrawDepositDetailActivity.class, detail.getClass());
        // Flag 3 marks a detail opened from a withdrawal bill; here the order number is awaited
        // first and the other fields are read after it.
        assertEquals(3, detail.getIntent().getIntExtra("flag", 0));
        assertEquals("TX2024050001", awaitText(detail, R.id.tv_withdraw_detail_flow_order_number));
        assertEquals("¥300.00", text(detail.getWindow().getDecorView(), R.id.tv_withdraw_detail_cash_amount));
        assertEquals("平安银行(8765)", text(detail.getWindow().getDecorView(), R.id.tv_withdraw_detail_withdraw_to));
        // A paid-out withdrawal shows its third step in blue.
        assertEquals(BLUE, color(detail, R.id.tv_withdraw_detail_receive_ok));
    }
}
