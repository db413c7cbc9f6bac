/*
 * Drives worker registration from the login screen's quick-register link. openRegister keeps the
 * login screen in mLogin, so a test can log in after the register screen finishes. It also waits
 * until the provider spinner has an adapter. fill then completes every field with fixed values,
 * except the SMS code and real name, which the caller supplies. Two tests first restart the
 * backend with a different vendors entry, so openRegister sees that list instead.
 */
package com.midalor.worker.signin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.midalor.worker.R;
import com.midalor.worker.activity.LoginActivity;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.RegisterActivity;
import com.midalor.worker.activity.RegisterAgreementActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends SignInTestBase {
    private static final String PHONE = "13700137000";
    private static final String NEW_PASSWORD = "abc123";

    /**
     * Set by openRegister. tapLogIn uses it after the register screen has finished.
     */
    private LoginActivity mLogin;

    /** From the start to the register screen, through the login screen's "快速注册", once the providers are in. */
    private RegisterActivity openRegister() {
        mLogin = openLogin();
        mLogin.findViewById(R.id.fast_login).performClick();
        RegisterActivity register = (RegisterActivity) AppHost.next(mLogin, 10000);
        Spinner providers = register.findViewById(R.id.sp_register_provider);
        // Waiting for a non-null adapter keeps fill from reading the spinner's count before the
        // provider answer is in.
        AppHost.waitFor(providers::getAdapter, 10000);
        return register;
    }

    /** Fills every field of the form; the agreement is ticked by its row. */
    private static void fill(RegisterActivity register, String code, String realName) {
        type(register, R.id.et_register_check_number, code);
        type(register, R.id.et_register_password, NEW_PASSWORD);
        type(register, R.id.et_register_confirm_password, NEW_PASSWORD);
        Spinner providers = register.findViewById(R.id.sp_register_provider);
        // Picks the second entry only when there is more than one. With a single entry, as in the
        // empty and missing list cases, the selection stays at index 0.
        if (providers.getCount() > 1) {
            providers.setSelection(1);
        }
        ((Spinner) register.findViewById(R.id.sp_register_bank_name)).setSelection(6);
        type(register, R.id.et_register_banch_bank, "招商银行北京分行");
        type(register, R.id.et_register_bank_number, "6225880212340000");
        type(register, R.id.et_register_real_name, realName);
        type(register, R.id.et_register_id, "11010119900101123X");
        register.findViewById(R.id.rl_register_select_checkbox).performClick();
    }

    @Test
    public void newWorkerRegistersWithSmsCodeAndLogsIn() {
        RegisterActivity register = openRegister();
        Spinner banks = register.findViewById(R.id.sp_register_bank_name);
        for (int i = 0; i < banks.getCount(); i++) {
            banks.getAdapter().getView(i, null, banks); // every bank name has its icon
        }
        type(register, R.id.et_register_phone_number, PHONE);
        String code = requestCode(register, R.id.btn_register_get_check_number, PHONE);
        fill(register, code, "张小明");
        register.findViewById(R.id.btn_register_register).performClick();
        assertTrue(toastShows("注册成功"));
        assertTrue(register.isFinishing());

        // Logging in with the new phone and password through the kept login screen proves the
        // account now exists on the server.
        tapLogIn(mLogin, PHONE, NEW_PASSWORD);
        Activity main = AppHost.next(mLogin, 10000);
        assertEquals(MainFragmentActivity.class, main.getClass());
        SharedPreferences sp = userInfo();
        assertEquals("张小明", sp.getString("displayName", ""));
        assertEquals("上海安居地板服务有限公司", sp.getString("company", ""));
    }

    @Test
    public void wrongSmsCodeIsRefusedAndNothingIsRegistered() {
        RegisterActivity register = openRegister();
        type(register, R.id.et_register_phone_number, PHONE);
        String code = requestCode(register, R.id.btn_register_get_check_number, PHONE);
        // Chooses whichever of 000000 and 111111 differs from the real code, so the typed code is
        // wrong in every run.
        fill(register, code.equals("000000") ? "111111" : "000000", "张小明");
        register.findViewById(R.id.btn_register_register).performClick();
        assertTrue(toastShows("验证码错误"));
        // After a one-second pause, the latest toast must still be the code error, so no success
        // toast followed it.
        AppHost.waitFor(() -> null, 1000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        tapLogIn(mLogin, PHONE, NEW_PASSWORD);
        // The refused registration leaves no account, so the new phone cannot log in.
        assertTrue(toastShows("用户名或密码错误"));
    }

    /** Restarts the stand-in from its seed with these service providers (JSON; null: no list in the answer). */
    private void restartWithVendors(String vendors) throws IOException {
        // The seed's vendors entry is replaced by the parsed value. "null" parses to a JSON null,
        // which is different from leaving the key out.
        restartBackend(seed -> seed.add("vendors", JsonParser.parseString(vendors)));
    }

    @Test
    public void withoutProvidersRegisterIsRefusedWithAHint() throws IOException {
        // An empty array lets the form be filled, but registering is refused with the no-provider
        // hint.
        restartWithVendors("[]");
        RegisterActivity register = openRegister();
        type(register, R.id.et_register_phone_number, PHONE);
        fill(register, requestCode(register, R.id.btn_register_get_check_number, PHONE), "张小明");
        register.findViewById(R.id.btn_register_register).performClick();
        assertTrue(toastShows("暂无服务商"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void answerWithoutProviderListShowsNoProvider() throws IOException {
        restartWithVendors("null");
        Spinner providers = openRegister().findViewById(R.id.sp_register_provider);
        // With no list in the answer, the spinner holds a single row reading 暂无服务商 and is
        // disabled.
        assertEquals(1, providers.getCount());
        assertEquals("暂无服务商", ((TextView) providers.getSelectedView().findViewById(R.id.tv_item_provider)).getText().toString());
        assertFalse(providers.isEnabled());
    }

    @Test
    public void emptyFieldStopsBeforeTheCodeCheck() {
        RegisterActivity register = openRegister();
        type(register, R.id.et_register_phone_number, PHONE);
        String code = requestCode(register, R.id.btn_register_get_check_number, PHONE);
        // The SMS code is correct and only the real name is empty, so the name check must come
        // before the code check. The pause then confirms that no later toast replaces the name
        // error.
        fill(register, code, "");
        register.findViewById(R.id.btn_register_register).performClick();
        AppHost.waitFor(() -> null, 1000);
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void agreementShowsTheBundledPage() throws Exception {
        RegisterActivity register = openRegister();
        register.findViewById(R.id.tv_register_agreement).performClick();
        RegisterAgreementActivity agreement = (RegisterAgreementActivity) AppHost.next(register, 10000);
        // The WebView's last URL shows the page is loaded from the app's assets. Reading the same
        // asset below proves the file is packaged and contains the agreement title.
        assertEquals("file:///android_asset/register_agreement.html",
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.wv_register_agreement)).getLastLoadedUrl());
        try (InputStream in = agreement.getAssets().open("register_agreement.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("注册协议"));
        }
        agreement.findViewById(R.id.iv_agreement_back).performClick();
        assertTrue(agreement.isFinishing());
    }
}
