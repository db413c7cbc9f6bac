/*
 * Drives the bill list a worker opens from the account screen: the helpers wait for the expandable
 * list's adapter to reach a group count, add up child rows across groups, and build a single bill
 * row to read or tap. They are package-level statics so the withdrawal and income-detail tests
 * reuse them to reach a bill row. The tests page by pulling up and refresh by pulling down, and
 * cover the switch from the empty-state adapter to the bill adapter after the backend restarts
 * with changed seed data.
 */
package com.midalor.worker.money;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.MyAccountActivity;
import com.midalor.worker.activity.MyBillActivity;
import com.midalor.worker.adapter.BillAdapter;
import com.midalor.worker.adapter.NoBillPictureAdapter;
import com.midalor.worker.entity.BillEntity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: the bills, grouped by day, expanded, paged by pulling. */
public class MyBillTest extends MoneyTestBase {

    /**
     * Casts whatever activity starts next, so the cast fails if the entry opens some other screen.
     */
    static MyBillActivity openBills(MyAccountActivity account) {
        account.findViewById(R.id.tv_account_bill).performClick();
        return (MyBillActivity) AppHost.next(account, 5000);
    }

    /** Runs the looper until the list holds the given number of groups. */
    static ExpandableListAdapter awaitGroups(MyBillActivity bills, int groups) {
        // Returning null keeps waitFor polling; the null check covers the time before any adapter
        // is set on the list.
        return AppHost.waitFor(() -> {
            ExpandableListAdapter adapter = bills.getExpandableListAdapter();
            return adapter != null && adapter.getGroupCount() == groups ? adapter : null;
        }, 10000);
    }

    /**
     * Sums children over every group, so it counts bills whatever the day grouping; with no groups
     * it returns 0.
     */
    static int rows(ExpandableListAdapter adapter) {
        int rows = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows += adapter.getChildrenCount(g);
        }
        return rows;
    }

    /** The row the bill list's adapter shows for the bill, as the list would lay it out. */
    static View billRow(MyBillActivity bills, String commTotalId) {
        ExpandableListAdapter adapter = bills.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Children are cast to the bill entity, so this works only while the bill adapter
                // is installed, not the empty-state one.
                if (commTotalId.equals(((BillEntity.CommissionTotalList.BillInfo) adapter.getChild(g, c)).getCommTotalID())) {
                    // No convertView is passed, so the row is built fresh with the click listeners
                    // the adapter sets on it.
                    return adapter.getChildView(g, c, false, null, bills.getExpandableListView());
                }
            }
        }
        // Fails the test when the bill is not on the loaded pages, for example the 11th bill
        // before a pull for more.
        throw new AssertionError("no row for " + commTotalId);
    }

    @Test
    public void billsAreGroupedExpandedAndPaged() {
        MyBillActivity bills = openBills(openAccountAsNewWorker());
        // 11 bills of U1001: page 0 holds the newest 10 on 9 days (CT1006 and CT1009 share a day)
        ExpandableListAdapter adapter = awaitGroups(bills, 9);
        assertTrue(adapter instanceof BillAdapter);
        // Ten rows over nine groups, because two of the bills fall on one day and share a group.
        assertEquals(10, rows(adapter));
        for (int g = 0; g < 9; g++) {
            assertTrue(bills.getExpandableListView().isGroupExpanded(g));
        }
        View newest = billRow(bills, "CT1007");
        assertEquals("二次上门收入", ((TextView) newest.findViewById(R.id.tv_item_bill_bill_source)).getText().toString());
        assertEquals("+80.00", ((TextView) newest.findViewById(R.id.tv_item_bill_bill_money)).getText().toString());

        PullToRefreshExpandableListView ptr = bills.findViewById(R.id.epLv);
        // Pulling up loads the next page with the 11th bill on a day of its own, so groups go 9 →
        // 10 and rows 10 → 11.
        pull(ptr, false);
        adapter = awaitGroups(bills, 10);
        assertEquals(11, rows(adapter));
        // Pulling down reloads from the first page and replaces the list rather than adding to it,
        // so it returns to 9 groups and 10 rows.
        pull(ptr, true);
        assertEquals(10, rows(awaitGroups(bills, 9)));
    }

    @Test
    public void workerWithoutBillsSeesNoBillPictureUntilAPullUpBringsBills() throws IOException {
        MyBillActivity bills = openBills(openAccount(USER2, PASSWORD2, PAY2, true));
        assertTrue(AppHost.waitFor(() -> bills.getExpandableListAdapter() instanceof NoBillPictureAdapter ? true : null,
                10000));
        // meanwhile a bill is booked to U1002: CT1001 is his on the server
        restartBackend(seed -> {
            // Gives CT1001 to U1002 in the seed, so that worker owns exactly one bill after the
            // restart.
            for (JsonElement bill : seed.getAsJsonArray("bills")) {
                if ("CT1001".equals(bill.getAsJsonObject().get("CommTotalID").getAsString())) {
                    bill.getAsJsonObject().addProperty("ServantID", "U1002");
                }
            }
        });
        // The pull up on the empty list is what makes the screen ask the restarted server again.
        pull(bills.findViewById(R.id.epLv), false);
        ExpandableListAdapter adapter = AppHost.waitFor(() -> bills.getExpandableListAdapter() instanceof BillAdapter
                ? bills.getExpandableListAdapter() : null, 10000);
        // One bill gives one group, and that group is expanded like those on a full page.
        assertEquals(1, rows(adapter));
        assertTrue(bills.getExpandableListView().isGroupExpanded(0));
    }
}
