/*
 * Tests the order search screen: search by name or by address with the keyword coloured in the
 * results, the history kept in preferences and shown as chips, paging, the date range checks, an
 * apostrophe in a name, and a confirm whose result arrives after a rotation. Every test runs
 * openSearch, which goes through the order tab's search icon and keeps the screen and its result
 * list in mSearch and mResults. search only sets the keyword and taps the search button, so each
 * test then waits for the row count.
 */
package com.midalor.worker.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.OrderDetailActivity;
import com.midalor.worker.activity.OrderFragment;
import com.midalor.worker.activity.SearchOrderActivity;
import com.midalor.worker.view.XCFlowLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchOrderTest extends MainTestBase {
    private SearchOrderActivity mSearch;
    private PullToRefreshListView mResults;

    @Test
    public void byNameTheKeywordIsMarkedKeptInHistoryAndARowOpensTheDetail() {
        openSearch();
        search("张伟");
        assertTrue(until(() -> rows(mResults) == 2));
        // The matched name is coloured. History is stored in historyFile as entries that each end
        // with '&'.
        assertMarked(row(mResults, 0), R.id.tv_search_result_name, "张伟");
        assertEquals("张伟&", mSearch.getSharedPreferences("historyFile", Context.MODE_PRIVATE).getString("history", null));

        // Row 1 is the second 張伟 order, a closed one, so its detail shows the close tip.
        OrderDetailActivity detail = (OrderDetailActivity) open(mSearch, row(mResults, 1).findViewById(R.id.ll_order_item));
        assertTrue(until(() -> "GD20240024".equals(text(detail.getWindow().getDecorView(), R.id.tv_orderId))));
        assertEquals(detail.getString(R.string.oder_detail_tip_close),
                text(detail.getWindow().getDecorView(), R.id.tv_order_detail_tip_bad));

        // a keyword that ends another entry leaves that entry whole
        search("伟");
        // The new keyword goes in front: "伟" gives "伟&张伟&". 张伟 is kept even though it ends with 伟.
        assertEquals("伟&张伟&", mSearch.getSharedPreferences("historyFile", Context.MODE_PRIVATE).getString("history", null));
    }

    @Test
    public void byAddressChosenInTheFieldMenu() {
        openSearch();
        // The field selector opens a popup. Its entry with id ll_field_order_type switches the
        // searched field to the address, as the label shows.
        mSearch.findViewById(R.id.rl_field_selector).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_field_order_type).performClick();
        assertEquals("安装地址", text(mSearch.getWindow().getDecorView(), R.id.tv_field_name));
        search("上海");
        assertTrue(until(() -> rows(mResults) == 2));
        // Both results carry 上海 in the address, each with one coloured span.
        assertMarked(row(mResults, 0), R.id.tv_search_order_fix_address, "上海");
        assertMarked(row(mResults, 1), R.id.tv_search_order_fix_address, "上海");
    }

    @Test
    public void aNameWithAnApostropheIsFound() throws IOException {
        // Gives WO1002 the customer name D'Arcy before start, so the quote must pass through the
        // search and come back intact.
        restartWithOrder("WO1002", "CustomerName", "D'Arcy");
        openSearch();
        search("D'Arcy");
        // The wait also covers the name view, so the text below is only read once the row is
        // filled.
        assertTrue(until(() -> rows(mResults) == 1 && row(mResults, 0).findViewById(R.id.tv_search_result_name) != null));
        assertEquals("D'Arcy", text(row(mResults, 0), R.id.tv_search_result_name));
    }

    @Test
    public void aConfirmReachesTheSearchMadeAgainByARotation() {
        openSearch();
        search("张伟");
        assertTrue(until(() -> rows(mResults) == 2));
        OrderDetailActivity detail = (OrderDetailActivity) open(mSearch, row(mResults, 0).findViewById(R.id.ll_order_item));
        // The confirm button shows once the detail has loaded an unconfirmed order.
        assertTrue(until(() -> detail.findViewById(R.id.btn_sure).isShown()));
        // the phone is turned while the detail is open: the search screen is made again
        SearchOrderActivity again = turn(mSearch);
        detail.findViewById(R.id.btn_sure).performClick();
        // Confirming finishes the detail, and its result then goes to the remade screen.
        assertTrue(until(detail::isFinishing));
        // the confirm's result reaches the new screen, which has no results yet
        finishInto(again, detail);
    }

    @Test
    public void historyChipsSearchAgainAndAreCleared() {
        openSearch();
        search("刘芳");
        assertTrue(until(() -> rows(mResults) == 1));
        // Focusing the keyword field shows the history, where the one search left one chip.
        mSearch.findViewById(R.id.et_search_key_word).requestFocus();
        XCFlowLayout chips = (XCFlowLayout) mSearch.findViewById(R.id.flowlayout);
        assertEquals(1, chips.getChildCount());
        assertEquals(View.VISIBLE, mSearch.findViewById(R.id.ll_history).getVisibility());
        ((EditText) mSearch.findViewById(R.id.et_search_key_word)).setText("");
        // With the field cleared, tapping the chip searches its keyword again and hides the
        // history.
        chips.getChildAt(0).performClick();
        assertTrue(until(() -> mSearch.findViewById(R.id.ll_history).getVisibility() == View.GONE && rows(mResults) == 1));
        assertEquals("刘芳", text(row(mResults, 0), R.id.tv_search_result_name));

        mSearch.findViewById(R.id.et_search_key_word).requestFocus();
        mSearch.findViewById(R.id.iv_delete_history).performClick();
        // Confirming the dialog clears both the chips and the stored history.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, chips.getChildCount());
        assertEquals("", mSearch.getSharedPreferences("historyFile", Context.MODE_PRIVATE).getString("history", null));
    }

    @Test
    public void pullUpLoadsTheNextPage() {
        openSearch();
        // An empty keyword matches all 24 orders: 10 on the first page, 20 after the next, and the
        // third page adds the last 4.
        search("");
        assertTrue(until(() -> rows(mResults) == 10));
        pull(mResults, true);
        assertTrue(until(() -> rows(mResults) == 20));
        pull(mResults, true);
        assertTrue(until(() -> rows(mResults) == 24));
    }

    @Test
    public void endBeforeStartAndRangesOverNinetyDaysAreRefused() {
        openSearch();
        pickDate(R.id.tv_start_date, 2024, 3, 10);
        // An end date of 2024-3-9, before the 2024-3-10 start, is refused with toast_1.
        pickDate(R.id.tv_end_date, 2024, 3, 9);
        search("张伟");
        assertTrue(toastShows(mSearch.getString(R.string.toast_1)));
        // From 2024-3-10 to 2024-6-9 is 21 + 30 + 31 + 9 = 91 days, over ninety, so it is refused
        // with toast_2.
        pickDate(R.id.tv_end_date, 2024, 6, 9);
        search("张伟");
        assertTrue(toastShows(mSearch.getString(R.string.toast_2)));
        // Neither search ran, so the history stays open.
        assertEquals(View.VISIBLE, mSearch.findViewById(R.id.ll_history).getVisibility());
    }

    private void openSearch() {
        start();
        View orders = tab(R.id.rb_navigation_order, OrderFragment.class).getView();
        mSearch = (SearchOrderActivity) open(mMain, orders.findViewById(R.id.iv_search));
        mResults = (PullToRefreshListView) mSearch.findViewById(R.id.ptrlv_search_result);
    }

    private void search(String keyWord) {
        ((EditText) mSearch.findViewById(R.id.et_search_key_word)).setText(keyWord);
        mSearch.findViewById(R.id.tv_search).performClick();
    }

    /** Picks a date in the date field's picker; month counts from 1. */
    private void pickDate(int field, int year, int month, int day) {
        mSearch.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 3 is passed as 2.
        picker.updateDate(year, month - 1, day);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows the date without padding, e.g. "2024-3-10".
        assertEquals(year + "-" + month + "-" + day, text(mSearch.getWindow().getDecorView(), field));
    }

    /**
     * Asserts the field holds exactly one foreground colour span, of colour 0xFFFF5B45, and that
     * it covers exactly the keyword.
     */
    private static void assertMarked(View row, int field, String keyWord) {
        CharSequence shown = ((TextView) row.findViewById(field)).getText();
        Spanned spanned = (Spanned) shown;
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFFFF5B45, spans[0].getForegroundColor());
        assertEquals(keyWord, shown.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
    }
}
