package com.midalor.worker.settings;

import android.app.Activity;
import android.view.View;

import com.midalor.worker.BackendTestBase;
import com.midalor.worker.R;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.SettingActivity;
import com.midalor.worker.host.AppHost;

import static org.junit.Assert.assertEquals;

/**
 * Goes from the app's start with a saved login to the settings screen: mine tab, then its settings row.
 */
public abstract class SettingsTestBase extends BackendTestBase {
    protected MainFragmentActivity mMain;

    protected SettingActivity openSettings(String user, String password) {
        mMain = startLoggedIn(user, password);
        mMain.findViewById(R.id.rb_navigation_mine).performClick();
        AppHost.<View>waitFor(() -> mMain.findViewById(R.id.list_my_setting), 5000).performClick();
        Activity settings = AppHost.next(mMain, 5000);
        assertEquals(SettingActivity.class, settings.getClass());
        return (SettingActivity) settings;
    }
}
