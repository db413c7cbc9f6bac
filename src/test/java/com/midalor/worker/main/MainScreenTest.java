/*
 * Checks the main screen's navigation tabs and its back and volume keys after a logged-in start.
 * The tab test also waits until the push alias stored in shared preferences equals the user id
 * U1001. Two back presses in a row close the screen, with a tip toast after the first, while
 * presses 2.6 seconds apart do not close it. back() sends a full down and up pair for each press.
 */
package com.midalor.worker.main;

import android.content.Context;
import android.view.KeyEvent;

import com.midalor.worker.R;
import com.midalor.worker.activity.HomeFragment;
import com.midalor.worker.activity.MessageFragment;
import com.midalor.worker.activity.MineFragment;
import com.midalor.worker.activity.OrderFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends MainTestBase {

    @Test
    public void tabsSwitchFragmentsAndPushAliasIsTheUserId() {
        start();
        assertNotNull(shows(HomeFragment.class));
        // Polls up to ten seconds for the alias in the preferences file.
        assertTrue(until(() -> "U1001".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("cn.jpush.android.stand_in", Context.MODE_PRIVATE).getString("alias", null))));
        assertNotNull(tab(R.id.rb_navigation_order, OrderFragment.class));
        assertNotNull(tab(R.id.rb_navigation_message, MessageFragment.class));
        assertNotNull(tab(R.id.rb_navigation_mine, MineFragment.class));
        assertNotNull(tab(R.id.rb_navigation_home, HomeFragment.class));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        start();
        back();
        // The first back press only shows the double-press tip.
        assertEquals(mMain.getString(R.string.tip_double_click_back), awaitToast());
        assertFalse(mMain.isFinishing());
        back();
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartDoNotLeave() throws InterruptedException {
        start();
        back();
        // Sleeps 2.6 seconds, past the two-second window, so the second press must not finish the
        // screen.
        Thread.sleep(2600);
        back();
        assertFalse(mMain.isFinishing());
    }

    @Test
    public void volumeKeyIsLeftToTheDevice() {
        start();
        // dispatchKeyEvent returns false for volume up, meaning the screen leaves the key
        // unhandled.
        assertFalse(mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(mMain.isFinishing());
    }

    private void back() {
        mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
