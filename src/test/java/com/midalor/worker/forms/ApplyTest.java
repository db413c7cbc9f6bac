/*
 * Drives the second-visit and replenishment screens from the action buttons of one row on the
 * doing tab, then reads the server's records over its API to check what was stored. Each test
 * submits a new request, hands the finished screen's result back to the main screen with
 * returnResult, and taps the same button again to check that the form now loads the saved request,
 * shows its state and keeps its fields read-only. The saved request is found only through a link
 * field that the submit writes on the order record.
 */
package com.midalor.worker.forms;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.midalor.worker.R;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.ReplenishActivity;
import com.midalor.worker.activity.TwiceApplyActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Second visit and replenishment requests of an order in progress, new and opened again.
 */
public class ApplyTest extends FormsTestBase {

    @Test
    public void secondVisitIsAppliedThenShownWithItsState() throws Exception {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        Activity apply = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240013"), R.id.bt_order_item_apply);
        assertEquals(TwiceApplyActivity.class, apply.getClass());
        // pickDate takes a zero-based month, so index 5 is stored and shown as month 6, without
        // zero padding, as the assertions below expect.
        FixFormTest.pickDate(apply, R.id.tv_date, 2024, 5, 18);
        ((EditText) apply.findViewById(R.id.et_reason)).setText("地面找平未干");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("二次上门申请成功", awaitToast());
        JsonObject order = serverGet("WorkOrder", "WO1101");
        // The new request is reachable only through DuplWorkOrderID, which the submit wrote on the
        // order; if that link is missing, getAsString fails here.
        String duplId = order.get("DuplWorkOrderID").getAsString();
        JsonObject dupl = serverGet("ApplyDuplWorkOrder", duplId);
        assertEquals("地面找平未干", dupl.get("Reason").getAsString());
        assertEquals("2024-6-18", dupl.get("WorkDate").getAsString());
        // Result code 3 and the duplOrderId extra are what returnResult later hands to the main
        // screen.
        assertEquals(3, shadowOf(apply).getResultCode());
        assertEquals(duplId, shadowOf(apply).getResultIntent().getStringExtra("duplOrderId"));

        // Passes the result code and intent to the main screen, as Android does, before the row is
        // tapped again.
        returnResult(main, apply);
        Activity again = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240013"), R.id.bt_order_item_apply);
        TextView state = (TextView) again.findViewById(R.id.et_twice_apply_state);
        // The saved request loads asynchronously, so the state text is polled for up to ten
        // seconds rather than read at once.
        assertNotNull(AppHost.waitFor(() -> "申请中".contentEquals(state.getText()) ? true : null, 10000));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_twice_apply_model_state).getVisibility());
        assertEquals("2024-6-18", ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("地面找平未干", ((TextView) again.findViewById(R.id.et_reason)).getText().toString());
        // Once a request exists, the reopened form disables its input and shows the state block
        // instead.
        assertFalse(again.findViewById(R.id.et_reason).isEnabled());
    }

    @Test
    public void replenishmentIsRequestedThenShownWithItsState() throws Exception {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        Activity replenish = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240013"), R.id.bt_order_item_replenish);
        assertEquals(ReplenishActivity.class, replenish.getClass());
        ((EditText) replenish.findViewById(R.id.tv_material)).setText("扣条2根");
        FixFormTest.pickDate(replenish, R.id.tv_date, 2024, 5, 15);
        replenish.findViewById(R.id.btn_submit).performClick();
        assertEquals("补料申请成功", awaitToast());
        // As with the second visit, the replenishment record is found through the link field the
        // submit set on the order.
        String replenishId = serverGet("WorkOrder", "WO1101").get("ReplenishID").getAsString();
        JsonObject saved = serverGet("ReplenishmentOrder", replenishId);
        assertEquals("扣条2根", saved.get("ReplenishInfo").getAsString());
        assertEquals("2024-6-15", saved.get("ReachTime").getAsString());
        // Replenishment returns result code 2 with a replenishId extra; the second-visit screen
        // uses 3 and duplOrderId.
        assertEquals(2, shadowOf(replenish).getResultCode());
        assertEquals(replenishId, shadowOf(replenish).getResultIntent().getStringExtra("replenishId"));

        returnResult(main, replenish);
        Activity again = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240013"), R.id.bt_order_item_replenish);
        TextView state = (TextView) again.findViewById(R.id.et_result);
        // The saved replenishment loads asynchronously, so its state is polled before the other
        // fields are checked.
        assertNotNull(AppHost.waitFor(() -> "待确认".contentEquals(state.getText()) ? true : null, 10000));
        assertEquals(View.VISIBLE, again.findViewById(R.id.result_layout).getVisibility());
        assertEquals("扣条2根", ((TextView) again.findViewById(R.id.tv_material)).getText().toString());
        assertEquals("2024-6-15", ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
        assertFalse(again.findViewById(R.id.tv_material).isEnabled());
    }
}
