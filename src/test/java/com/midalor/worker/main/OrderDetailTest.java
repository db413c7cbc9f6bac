/*
 * Opens order details from each order tab and from search, and checks that the fields, the
 * commission label and the button group follow the order's state. openDetail taps a row in the
 * main screen and waits until the detail shows the expected order code, because the detail is
 * filled after it starts. Each detail is finished back into the main screen with finishInto before
 * the next tab is chosen.
 */
package com.midalor.worker.main;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.OrderDetailActivity;
import com.midalor.worker.activity.OrderFragment;
import com.midalor.worker.activity.SearchOrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailTest extends MainTestBase {

    @Test
    public void fieldsAndButtonsFollowTheOrder() {
        start();
        View orders = tab(R.id.rb_navigation_order, OrderFragment.class).getView();
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.ptrlv_order_list);
        assertTrue(until(() -> rows(list) == 10));

        OrderDetailActivity detail = openDetail(row(list, 0), "GD20240001");
        assertEquals("张伟", text(detail, R.id.order_connectuser));
        assertEquals("13911110001", text(detail, R.id.order_connectphone));
        assertEquals("北京市朝阳区望京西园三区312号楼1单元502", text(detail, R.id.tv_order_addr));
        // An unconfirmed order carries the predicted-commission label; the done tab shows the
        // real-commission label instead.
        assertEquals("400.0", text(detail, R.id.tv_yongjin));
        assertEquals(detail.getString(R.string.predict_commission), text(detail, R.id.tv_order_detail_commission_lable));
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_order_detail_items)).getAdapter().getCount());
        assertShown(detail, R.id.ll_order_detail_button_group_confirm);
        // The back icon hands the order fragment's result code and the row's position (0 here)
        // back to the caller. The default of -1 makes a missing extra fail.
        detail.findViewById(R.id.iv_back).performClick();
        assertEquals(OrderDetailActivity.RESULT_CODE_ORDER_FRAGMENT, shadowOf(detail).getResultCode());
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("position", -1));
        finishInto(mMain, detail);

        orders.findViewById(R.id.rb_order_tab_doing).performClick();
        assertTrue(until(() -> rows(list) == 4));
        detail = openDetail(row(list, 2), "GD20240015"); // WO1103, a repair order with its acceptance form
        assertShown(detail, R.id.ll_order_detail_button_group_doing);
        // This repair order shows replenishment but not signing, and its check button reads as
        // update.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_replenishment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_sign).getVisibility());
        assertEquals(detail.getString(R.string.update), text(detail, R.id.btn_check));
        // The system back key must give the same result code as the back icon.
        detail.onBackPressed();
        assertEquals(OrderDetailActivity.RESULT_CODE_ORDER_FRAGMENT, shadowOf(detail).getResultCode());
        finishInto(mMain, detail);

        orders.findViewById(R.id.rb_order_tab_done).performClick();
        assertTrue(until(() -> rows(list) == 6));
        detail = openDetail(row(list, 0), "GD20240017");
        assertShown(detail, R.id.ll_order_detail_button_group_done);
        assertEquals(detail.getString(R.string.real_commission), text(detail, R.id.tv_order_detail_commission_lable));
        detail.onBackPressed();
        finishInto(mMain, detail);

        // a canceled order, found by search
        SearchOrderActivity search = (SearchOrderActivity) open(mMain, orders.findViewById(R.id.iv_search));
        ((EditText) search.findViewById(R.id.et_search_key_word)).setText("冯雷");
        search.findViewById(R.id.tv_search).performClick();
        PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.ptrlv_search_result);
        assertTrue(until(() -> rows(found) == 1));
        detail = (OrderDetailActivity) open(search, row(found, 0).findViewById(R.id.ll_order_item));
        // detail is reassigned in this method, so the lambda below needs this effectively final
        // copy.
        OrderDetailActivity canceled = detail;
        assertTrue(until(() -> "GD20240023".equals(text(canceled, R.id.tv_orderId))));
        // A canceled order hides the whole button group and shows the cancel tip.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_order_detail_button_group).getVisibility());
        assertEquals(detail.getString(R.string.oder_detail_tip_cancel), text(detail, R.id.tv_order_detail_tip_bad));
    }

    private OrderDetailActivity openDetail(View row, String code) {
        OrderDetailActivity detail = (OrderDetailActivity) open(mMain, row.findViewById(R.id.rl_whole_item));
        assertTrue(until(() -> code.equals(text(detail, R.id.tv_orderId))));
        return detail;
    }

    /**
     * Asserts that, of the three groups, only the given one is visible and the other two are gone.
     */
    private static void assertShown(Activity detail, int group) {
        int[] groups = {R.id.ll_order_detail_button_group_confirm, R.id.ll_order_detail_button_group_doing,
                R.id.ll_order_detail_button_group_done};
        for (int id : groups) {
            assertEquals(id == group ? View.VISIBLE : View.GONE, detail.findViewById(id).getVisibility());
        }
    }

    /**
     * Reads a text in an activity through its decor view. Calls in this class that pass an
     * Activity use this overload rather than the base's View one.
     */
    private static String text(Activity activity, int id) {
        return MainTestBase.text(activity.getWindow().getDecorView(), id);
    }
}
