/*
 * Confirms the first order that is waiting for confirmation, once from its row's button and once
 * from its detail, and expects the same outcome both ways. openConfirmList opens the orders tab
 * and waits for ten rows while the tab label reads 12. assertConfirmed then expects nine rows and
 * the order's status on the server at 330002. It also expects the formerly second order on top,
 * the confirm tab at 11 and the doing tab at 5.
 */
package com.midalor.worker.main;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.OrderDetailActivity;
import com.midalor.worker.activity.OrderFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfirmOrderTest extends MainTestBase {

    @Test
    public void confirmFromTheRow() {
        View orders = openConfirmList();
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.ptrlv_order_list);
        row(list, 0).findViewById(R.id.bt_order_item_confirm).performClick();
        assertConfirmed(orders, list);
    }

    @Test
    public void confirmFromTheDetail() {
        View orders = openConfirmList();
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.ptrlv_order_list);
        OrderDetailActivity detail = (OrderDetailActivity) open(mMain, row(list, 0).findViewById(R.id.rl_whole_item));
        assertTrue(until(() -> "GD20240001".equals(text(detail.getWindow().getDecorView(), R.id.tv_orderId))));
        detail.findViewById(R.id.btn_sure).performClick();
        assertTrue(toastShows("确认成功"));
        finishInto(mMain, detail);
        // The detail finishes with the confirm result code, which finishInto has handed to the
        // main screen by this point.
        assertEquals(OrderDetailActivity.ACTIVITY_CODE_RESULT_ORDER_CONFIRM, org.robolectric.Shadows.shadowOf(detail).getResultCode());
        assertConfirmed(orders, list);
    }

    private View openConfirmList() {
        start();
        View orders = tab(R.id.rb_navigation_order, OrderFragment.class).getView();
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.ptrlv_order_list);
        // Ten rows are shown, although the tab label counts 12.
        assertTrue(until(() -> rows(list) == 10 && "待确认 12".equals(text(orders, R.id.rb_order_tab_confirm))));
        return orders;
    }

    private void assertConfirmed(View orders, PullToRefreshListView list) {
        assertTrue(until(() -> rows(list) == 9));
        assertEquals(330002, server("GET", "/DataService/WorkOrder/WO1001", null).getAsJsonObject().get("Statue").getAsInt());
        // With row 0 gone, the order that was second is now first.
        assertEquals("刘芳", text(row(list, 0), R.id.order_connectuser));
        assertEquals("待确认11", text(orders, R.id.rb_order_tab_confirm));
        assertEquals("进行中5", text(orders, R.id.rb_order_tab_doing));
    }
}
