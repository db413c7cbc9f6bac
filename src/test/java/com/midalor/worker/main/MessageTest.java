/*
 * Drives the worker's message tab from the main screen: paging by pull-up and pull-down, opening
 * an order from a message, deleting selected messages, and a reload that answers after a selection
 * was made. Each test calls openMessages first. It starts the app, switches to the message tab and
 * waits for the first page of ten rows before mList and mMessages are used. Deletions are checked
 * twice: in the list, and in the count the server reports through noticesOnServer.
 */
package com.midalor.worker.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.CheckBox;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.MessageFragment;
import com.midalor.worker.activity.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends MainTestBase {
    private View mMessages;
    private PullToRefreshListView mList;

    @Test
    public void pagesLoadByPullAndAMessageOpensItsOrder() {
        openMessages();
        assertEquals("新工单通知", text(row(mList, 0), R.id.tv_message_item_type));
        // A one-element array lets the anonymous observer set a flag the test reads afterwards; a
        // plain local boolean could not be assigned from inside it.
        boolean[] notified = {false};
        mList.getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notified[0] = true;
            }
        });
        // Pull-up asks for the second page, which adds two more messages (10 + 2 = 12). A second
        // pull-up finds no third page and only toasts.
        pull(mList, true);
        assertTrue(until(() -> rows(mList) == 12));
        assertTrue("the page reaches the list's adapter", notified[0]);
        assertTrue(text(row(mList, 11), R.id.tv_message_item_text).contains("GD20240012"));
        pull(mList, true);
        assertTrue(toastShows(RuntimeEnvironment.getApplication().getString(R.string.no_more_data)));
        // Pull-down reloads from the first page, which drops the second page again.
        pull(mList, false);
        assertTrue(until(() -> rows(mList) == 10));

        // Row 1 is the second message. Its content area opens the detail with the order's id as
        // the "id" extra.
        OrderDetailActivity detail = (OrderDetailActivity) open(mMain, row(mList, 1).findViewById(R.id.ll_message_item_content));
        assertEquals("WO1002", detail.getIntent().getStringExtra("id"));
        assertTrue(until(() -> "GD20240002".equals(text(detail.getWindow().getDecorView(), R.id.tv_orderId))));
    }

    @Test
    public void selectedMessagesAreDeletedOnTheServer() {
        openMessages();
        mMessages.findViewById(R.id.bt_message_delete).performClick();
        assertEquals(View.VISIBLE, mMessages.findViewById(R.id.tr_message_delete_tab).getVisibility());
        // Selecting rows 0 and 2 removes GD20240001 and GD20240003, so rows 0 and 1 then show
        // GD20240002 and GD20240004.
        row(mList, 0).findViewById(R.id.cb_message_item_check).performClick();
        row(mList, 2).findViewById(R.id.cb_message_item_check).performClick();
        deleteSelected("成功删除2条消息");
        // The server's twelve notices lose two, leaving 10. The shown first page keeps its
        // remaining 8 rows.
        assertTrue(until(() -> rows(mList) == 8));
        assertEquals(View.GONE, mMessages.findViewById(R.id.tr_message_delete_tab).getVisibility());
        assertTrue(text(row(mList, 0), R.id.tv_message_item_text).contains("GD20240002"));
        assertTrue(text(row(mList, 1), R.id.tv_message_item_text).contains("GD20240004"));
        assertEquals(10, noticesOnServer());

        mMessages.findViewById(R.id.bt_message_delete).performClick();
        // Check-all selects only the 8 shown rows, so the two notices of the unloaded second page
        // stay on the server.
        mMessages.findViewById(R.id.ctv_message_check_all).performClick();
        deleteSelected("成功删除8条消息");
        assertTrue(until(() -> rows(mList) == 0));
        assertEquals(2, noticesOnServer());
    }

    @Test
    public void aReloadWithOtherMessagesLeavesNoneSelected() {
        openMessages();
        pull(mList, false);
        // before the reload answers, a message is selected, and the first one is deleted on another phone
        mMessages.findViewById(R.id.bt_message_delete).performClick();
        row(mList, 0).findViewById(R.id.cb_message_item_check).performClick();
        server("POST", "/DataService/NewWorkOrderNotice/DeletesOperation", "[{'NoticeId':'N1001'}]");
        // The reloaded first page now starts with the next message. Its checkbox must be clear, so
        // the selection does not move to whatever message now sits at that position.
        assertTrue(until(() -> text(row(mList, 0), R.id.tv_message_item_text).contains("GD20240002")));
        assertFalse(((CheckBox) row(mList, 0).findViewById(R.id.cb_message_item_check)).isChecked());
    }

    private void openMessages() {
        start();
        mMessages = tab(R.id.rb_navigation_message, MessageFragment.class).getView();
        mList = (PullToRefreshListView) mMessages.findViewById(R.id.pull_refresh_list);
        assertTrue(until(() -> rows(mList) == 10));
    }

    /**
     * Confirms the deletion dialog and checks the toast. The dialog only has to contain the digits
     * of the expected toast: for "成功删除2条消息", replaceAll("\\D", "") leaves "2".
     */
    private void deleteSelected(String answer) {
        mMessages.findViewById(R.id.bt_message_delete_commit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(answer.replaceAll("\\D", "")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toastShows(answer));
    }

    /**
     * Reads PageCount from the server's first page of U1001's notices; the filter is the
     * URL-encoded {'userid':'U1001'}. The deletion asserts compare it with the number of notices
     * left.
     */
    private int noticesOnServer() {
        return server("GET", "/DataService/NewWorkOrderNotice?pageIndex=0&filter=%7B%27userid%27%3A%27U1001%27%7D", null)
                .getAsJsonObject().get("PageCount").getAsInt();
    }
}
