package com.midalor.worker;

import android.app.Activity;

import com.midalor.worker.activity.LoginActivity;
import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startWithoutSavedLoginReachesLogin() {
        Activity welcome = AppHost.launch(WelcomeActivity.class, null);
        Activity next = AppHost.next(welcome, 10000);
        assertEquals(LoginActivity.class, next.getClass());
    }
}
