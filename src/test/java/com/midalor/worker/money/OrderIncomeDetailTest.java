/*
 * Opens an income bill from the first bill page and checks the commission detail screen: its
 * total, order, customer and address fields, and the two-line item list the total is made of.
 */
package com.midalor.worker.money;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.MyBillActivity;
import com.midalor.worker.activity.OrderIncomeDetailActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 6: an income bill opens its commission detail. */
public class OrderIncomeDetailTest extends MoneyTestBase {

    @Test
    public void incomeBillShowsItsCommissionDetail() {
        MyBillActivity bills = MyBillTest.openBills(openAccountAsNewWorker());
        MyBillTest.awaitGroups(bills, 9);
        // CT1003: order WO1203, 300.00 + 50.00
        MyBillTest.billRow(bills, "CT1003").findViewById(R.id.bill_list_cont).performClick();
        OrderIncomeDetailActivity detail = (OrderIncomeDetailActivity) AppHost.next(bills, 5000);
        // The total is the sum of the item lines, 300.00 + 50.00 = 350.00; awaiting it also lets
        // the loaded fields arrive before the plain reads below.
        assertEquals("350.00", awaitText(detail, R.id.tv_order_income_detail_total_commission_income));
        assertEquals("GD20240019", awaitText(detail, R.id.tv_order_income_detail_order_id));
        assertEquals("梁晨", ((TextView) detail.findViewById(R.id.tv_order_income_detail_custom_info)).getText().toString());
        assertEquals("北京市通州区梨园镇云景里6号楼403",
                ((TextView) detail.findViewById(R.id.tv_order_income_detail_fix_address)).getText().toString());
        ListView list = detail.findViewById(R.id.lv_order_income_detail);
        // One row per commission item; the first row is the 300.00 item.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("地板修复", ((TextView) first.findViewById(R.id.tv_item_pay_income_detail_name)).getText().toString());
        assertEquals("300.00", ((TextView) first.findViewById(R.id.tv_item_pay_income_detail_value)).getText().toString());
    }
}
