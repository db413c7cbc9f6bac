/*
 * Checks the home banner and the home screen's quick entries. The banner test flips the banner
 * with a radio button and with swipes in both directions. The entries test taps each shortcut from
 * the home tab and expects the orders tab checked, with the given list tab checked and the given
 * number of rows. swipe builds a single fling out of raw touch events.
 */
package com.midalor.worker.main;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.HomeFragment;
import com.midalor.worker.activity.OrderFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends MainTestBase {

    @Test
    public void bannerFlipsByItsButtonsAndBySwipe() {
        start();
        View home = shows(HomeFragment.class).getView();
        ViewFlipper banner = (ViewFlipper) home.findViewById(R.id.vf_home_banner);
        // The second radio button shows banner child 1.
        home.findViewById(R.id.rb_picture2).performClick();
        assertEquals(1, banner.getDisplayedChild());
        // A left swipe moves on to child 2.
        swipe(banner, -1);
        assertEquals(2, banner.getDisplayedChild());
        // Robolectric's ViewAnimator flips without animations, so the radio button that follows the
        // end of the left swipe's animation is not seen here; the right swipe sets it at once.
        swipe(banner, 1);
        assertEquals(1, banner.getDisplayedChild());
        assertTrue(((RadioButton) home.findViewById(R.id.rb_picture2)).isChecked());
    }

    @Test
    public void quickEntriesOpenTheOrdersTabOnTheirList() {
        start();
        int[] doing = {R.id.iv_home_enter_sign, R.id.iv_home_enter_apply, R.id.iv_home_enter_replenish,
                R.id.iv_home_enter_certification};
        // Four entries lead to the doing list of four rows. The order entry leads to the confirm
        // list of ten rows.
        for (int entry : doing) {
            assertList(entry, R.id.rb_order_tab_doing, 4);
        }
        assertList(R.id.iv_home_enter_order, R.id.rb_order_tab_confirm, 10);
    }

    private void assertList(int entry, int orderTab, int rows) {
        // Each entry starts from the home tab, since the previous entry left the orders tab
        // showing.
        tab(R.id.rb_navigation_home, HomeFragment.class).getView().findViewById(entry).performClick();
        View orders = shows(OrderFragment.class).getView();
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.ptrlv_order_list);
        assertTrue(((RadioButton) mMain.findViewById(R.id.rb_navigation_order)).isChecked());
        assertTrue(((RadioButton) orders.findViewById(orderTab)).isChecked());
        assertTrue(until(() -> rows(list) == rows));
    }

    /** A quick horizontal fling across the banner; direction -1 is to the left. */
    private static void swipe(View view, int direction) {
        long t = SystemClock.uptimeMillis();
        // A left swipe starts at x 300 and lifts at 20 (300 − 280). A right swipe starts at 20 and
        // lifts at 300.
        float x = direction < 0 ? 300 : 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        // Five moves, 10 ms and 50 px apart, then the lift at 60 ms: about 280 px in 60 ms, meant
        // as a quick fling.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + direction * i * 50, 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + direction * 280, 50, 0));
    }
}
