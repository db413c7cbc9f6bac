/*
 * Checks the settings screen's rows for two seeded workers. U1001 sees version 1.0, opens and
 * leaves About us, and is refused the pay-password row with a toast. Worker 13900139000 has a pay
 * password, so the same row opens AccountPasswordModifyActivity.
 */
package com.midalor.worker.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.AboutUsActivity;
import com.midalor.worker.activity.AccountPasswordModifyActivity;
import com.midalor.worker.activity.SettingActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends SettingsTestBase {

    @Test
    public void showsVersionAboutUsAndRefusesPayPasswordEntryWhenNoneIsSet() {
        SettingActivity settings = openSettings(USER, PASSWORD);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_setting_version)).getText().toString());

        settings.findViewById(R.id.tv_setting_about_us).performClick();
        Activity about = AppHost.next(settings, 5000);
        assertEquals(AboutUsActivity.class, about.getClass());
        about.findViewById(R.id.iv_about_us_back).performClick();
        // Tapping the back icon finishes the about screen.
        assertTrue(about.isFinishing());

        // U1001 has no pay password
        ShadowToast.reset();
        settings.findViewById(R.id.tv_setting_account_password_modify).performClick();
        assertEquals(settings.getString(R.string.password_account_modify_error), awaitToast());
        // The refusal starts nothing, so no started intent is pending on the settings screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void opensPayPasswordModifyWhenOneIsSet() {
        SettingActivity settings = openSettings("13900139000", "654321");
        settings.findViewById(R.id.tv_setting_account_password_modify).performClick();
        // The intent is read from the settings screen's started intents, not waited for, so only
        // its target class is checked.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountPasswordModifyActivity.class.getName(), started.getComponent().getClassName());
    }
}
