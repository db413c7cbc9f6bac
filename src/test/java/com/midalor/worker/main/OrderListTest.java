/*
 * Checks the order tab's list: the counts in the tab labels, paging by pull, switching tabs, a
 * late reply for a former tab, and the picture shown for an empty list. The same
 * PullToRefreshListView is read after every tab switch. Each switch is therefore checked by
 * waiting for the new row count and the first contact name.
 */
package com.midalor.worker.main;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.OrderFragment;
import com.midalor.worker.adapter.NoDataPictureAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderListTest extends MainTestBase {

    @Test
    public void countsAndPagesOfTheWorkersOrders() {
        start();
        View orders = tab(R.id.rb_navigation_order, OrderFragment.class).getView();
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.ptrlv_order_list);
        assertTrue(until(() -> rows(list) == 10));
        // The counts come after the first page, so the test waits on the last label and reads the
        // others once it shows.
        assertTrue(until(() -> "已取消 2".equals(text(orders, R.id.rb_order_tab_cancel))));
        assertEquals("待确认 12", text(orders, R.id.rb_order_tab_confirm));
        assertEquals("进行中 4", text(orders, R.id.rb_order_tab_doing));
        assertEquals("已完成 6", text(orders, R.id.rb_order_tab_done));
        // newest first: WO1001 张伟
        View first = row(list, 0);
        assertEquals("GD20240001", text(first, R.id.order_id));
        assertEquals("张伟", text(first, R.id.order_connectuser));

        // There are twelve unconfirmed orders. Pull-up adds the two on page two; a further pull-up
        // only toasts and keeps 12 rows; pull-down goes back to the first 10.
        pull(list, true);
        assertTrue(until(() -> rows(list) == 12));
        assertEquals("朱红", text(row(list, 11), R.id.order_connectuser));
        pull(list, true);
        assertTrue(toastShows(RuntimeEnvironment.getApplication().getString(R.string.no_more_data)));
        assertEquals(12, rows(list));
        pull(list, false);
        assertTrue(until(() -> rows(list) == 10));

        orders.findViewById(R.id.rb_order_tab_doing).performClick();
        // The adapter check comes first, so rows and row are only read once the switched list has
        // an adapter.
        assertTrue(until(() -> list.getRefreshableView().getAdapter() != null && rows(list) == 4
                && "胡军".equals(text(row(list, 0), R.id.order_connectuser))));
    }

    @Test
    public void aLateReplyOfTheFormerTabLeavesTheChosenTabsList() {
        start();
        OrderFragment fragment = tab(R.id.rb_navigation_order, OrderFragment.class);
        PullToRefreshListView list = (PullToRefreshListView) fragment.getView().findViewById(R.id.ptrlv_order_list);
        assertTrue(until(() -> rows(list) == 10));
        fragment.getView().findViewById(R.id.rb_order_tab_doing).performClick();
        assertTrue(until(() -> rows(list) == 4));
        // the unconfirmed list's reply only comes now, as when the tab is switched before it came
        Handler handler = ReflectionHelpers.getField(fragment, "mHandler");
        handler.obtainMessage(10, server("GET", "/DataService/UnDoWorkOrder?pageIndex=0&filter=%7B%27userid%27%3A%27U1001%27%7D",
                null).toString()).sendToTarget();
        // After idle the list must still hold the 4 in-progress orders, so the late page was not
        // shown under the chosen tab.
        idle();
        assertEquals(4, rows(list));
        assertEquals("胡军", text(row(list, 0), R.id.order_connectuser));
    }

    @Test
    public void anEmptyListShowsTheNoDataPictureUntilAReloadHasRows() throws IOException {
        // here U1002's order WO2002 still waits for his confirmation: nothing is in progress
        restartWithOrder("WO2002", "Statue", 330001);

        // Starts as the second worker, whose unconfirmed tab holds 2 orders and whose in-progress
        // tab is empty.
        mMain = startLoggedIn("13900139000", "654321");
        View orders = tab(R.id.rb_navigation_order, OrderFragment.class).getView();
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.ptrlv_order_list);
        assertTrue(until(() -> rows(list) == 2));
        orders.findViewById(R.id.rb_order_tab_doing).performClick();
        ListView lv = list.getRefreshableView();
        // With no rows, the list's adapter becomes NoDataPictureAdapter, and the label's count
        // reads 0.
        assertTrue(until(() -> unwrap(lv) instanceof NoDataPictureAdapter));
        assertEquals("进行中 0", text(orders, R.id.rb_order_tab_doing));

        // the order is confirmed meanwhile (on another phone); the pull-down shows it
        server("POST", "/DataService/WorkOrder/ConfirmWorkOrderOperation", "{'WorkOrderID':'WO2002'}");
        pull(list, false);
        assertTrue(until(() -> "进行中 1".equals(text(orders, R.id.rb_order_tab_doing))));
        // After the pull-down, the picture adapter must give way to real rows: one, for 陈静.
        assertTrue(until(() -> !(unwrap(lv) instanceof NoDataPictureAdapter) && rows(list) == 1));
        assertEquals("陈静", text(row(list, 0), R.id.order_connectuser));
    }

    /**
     * Returns the adapter the list was given. ListView hands back a WrapperListAdapter when it
     * wraps one, as it does with header or footer views, so the wrapped adapter is taken out.
     */
    private static Object unwrap(ListView lv) {
        android.widget.ListAdapter adapter = lv.getAdapter();
        return adapter instanceof android.widget.WrapperListAdapter
                ? ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
