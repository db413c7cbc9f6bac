/*
 * Uses Robolectric to check how the welcome screen hands over at launch. One test launches
 * WelcomeActivity with a null second argument and expects AppHost.next, given 10000, to return a
 * LoginActivity. The other presses and releases Back right away and expects the welcome screen to
 * finish and AppHost.next, given 5000, to return null.
 */
package com.midalor.worker;

import android.app.Activity;
import android.view.KeyEvent;

import com.midalor.worker.activity.LoginActivity;
import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startWithoutSavedLoginReachesLogin() {
        Activity welcome = AppHost.launch(WelcomeActivity.class, null);
        Activity next = AppHost.next(welcome, 10000);
        assertEquals(LoginActivity.class, next.getClass());
    }

    @Test
    public void leavingTheWelcomeScreenBeforeItsDelayOpensNothing() {
        Activity welcome = AppHost.launch(WelcomeActivity.class, null);
        // Both down and up are sent, as a real Back press delivers both.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(welcome.isFinishing());
        // A null here means no activity was started after the welcome screen closed.
        assertNull(AppHost.next(welcome, 5000));
    }
}
