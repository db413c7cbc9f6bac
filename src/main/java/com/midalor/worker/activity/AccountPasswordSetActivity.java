/*
 * Lets a user set a password by typing it twice, with no old-password field. Two text watchers
 * keep the confirm button enabled only while both fields hold text. A click validates both fields,
 * requires them to match, and posts the user ID and new value through HttpHelper. On the reply,
 * MyActivityHandler hides the loading dialog and records an isSetPayPwd flag in the "userInfo"
 * preferences. It then shows the returned text and closes the screen.
 */
package com.midalor.worker.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.RegexUtility;
import com.midalor.worker.util.TextUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPasswordSetActivity extends BaseActivity {

    private View mBtBack = null;
    private EditText mEtNewPsw = null;

    /**
     * Set on each confirm click that passes the field checks, before the two values are compared.
     */
    private String mStrNewPwd = "";
    private EditText mEtConfirmPsw = null;
    private Button mBtnConfirm = null;

    /**
     * Created in initData and passed to HttpHelper.httpPost, so the reply arrives here as a
     * Message.
     */
    private MyActivityHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so initView can find the fields.
        setContentView(R.layout.activity_withdraw_password_set);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        this.mBtBack = findViewById(R.id.iv_password_set_back);
        this.mEtNewPsw = (EditText) findViewById(R.id.et_update_password_new_password);
        this.mEtConfirmPsw = (EditText) findViewById(R.id.et_update_password_confirm_password);
        this.mBtnConfirm = (Button) findViewById(R.id.btn_update_password_confirm);
    }

    @Override
    protected void initData() {
        this.mHandler = new MyActivityHandler(this);
    }

    @Override
    protected void initAction() {

        // Emptying the new-password field disables the confirm button. Typing into it enables the
        // button only when the confirm field also holds text; otherwise the button keeps its
        // current state.
        this.mEtNewPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    UIOperationUtility.setButtonUI(AccountPasswordSetActivity.this, mBtnConfirm, false);
                } else {
                    if (s.length() >= 1 && mEtConfirmPsw.getText().length() >= 1) {
                        UIOperationUtility.setButtonUI(AccountPasswordSetActivity.this, mBtnConfirm, true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirror of the new-password watcher. Together the two watchers leave the button enabled
        // only while both fields are non-empty.
        this.mEtConfirmPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    UIOperationUtility.setButtonUI(AccountPasswordSetActivity.this, mBtnConfirm, false);
                } else {
                    if (s.length() >= 1 && mEtNewPsw.getText().length() >= 1) {
                        UIOperationUtility.setButtonUI(AccountPasswordSetActivity.this, mBtnConfirm, true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: new empty check, new regex check, confirm empty check,
                // confirm regex check. The && chain stops at the first one that returns false, and
                // nothing is submitted.
                if (UIOperationUtility.checkTextEmpty(AccountPasswordSetActivity.this, mEtNewPsw, getString(R.string.password_new))
                        && UIOperationUtility.checkTextRegex(AccountPasswordSetActivity.this, mEtNewPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password))
                        && UIOperationUtility.checkTextEmpty(AccountPasswordSetActivity.this, mEtConfirmPsw, getString(R.string.password_confirm))
                        && UIOperationUtility.checkTextRegex(AccountPasswordSetActivity.this, mEtConfirmPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password))) {

                    mStrNewPwd = mEtNewPsw.getText().toString();
                    String strPwdConfirm = mEtConfirmPsw.getText().toString();

                    //判断两次新密码是否一致
                    if (!mStrNewPwd.equals(strPwdConfirm)) {
                        // When the two values differ, only the confirm field is cleared and
                        // focused for retyping; the new value stays.
                        mEtConfirmPsw.setText("");
                        mEtConfirmPsw.requestFocus();
                        ToastUtility.getInstance(
                                AccountPasswordSetActivity.this, getString(R.string.password_toast_check_new_confirm)
                        ).showLongToast();
                        return;
                    }

                    // No old-versus-new comparison is made here, because this screen collects no
                    // old password.
                    submit(mStrNewPwd);
                }

            }
        });
    }

    /**
     * Sends the saved user ID and the new password, with OldPayPassWord sent as an empty string.
     * If checkString rejects the saved ID, no request is sent and no loading dialog appears.
     */
    private void submit(String strNewPwd) {
        try {
            String strUserID = getSavedUserId();
            if (TextUtility.checkString(strUserID)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UserID", strUserID);
                jsonObject.put("OldPayPassWord", "");
                jsonObject.put("PayPassWord", strNewPwd);

                // Uses the same endpoint and operation names as the modify screen.
                // MSG_WHAT_RESPONSE_PASSWORD_SET ties the reply to the handler case below.
                HttpHelper.httpPost("LoginInfo", "ChangePayPasswordOperation", jsonObject.toString(), this.mHandler, MyActivityHandler.MSG_WHAT_RESPONSE_PASSWORD_SET);

                // Shown after the post is issued. It is dismissed only in the handler when the
                // reply message arrives.
                showLoadingDialog();
            }
        } catch (JSONException e) {
            // A JSONException is only printed, so the user sees no request, no loading dialog and
            // no message.
            e.printStackTrace();
        }
    }

    /**
     * Static nested handler that reaches the activity only through mWeakReference. This avoids an
     * implicit reference to the outer instance.
     */
    private static class MyActivityHandler extends BaseActivityHandler {

        /**
         * Must equal the code passed to httpPost in submit for the reply to be handled.
         */
        public final static int MSG_WHAT_RESPONSE_PASSWORD_SET = 1;

        public MyActivityHandler(AccountPasswordSetActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity is already gone, get() yields null and the reply is ignored, so the
            // flag below is not written.
            AccountPasswordSetActivity activity = (AccountPasswordSetActivity) this.mWeakReference.get();
            if (activity == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case MSG_WHAT_RESPONSE_PASSWORD_SET:
                    //收到响应，关闭 loading 动画
                    activity.dismissLoadingDialog();
                    // The flag is written on any reply with this code, whatever its content.
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background.
                    SharedPreferences sp = activity.getSharedPreferences("userInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isSetPayPwd", true);
                    editor.apply();
                    // The reply text in msg.obj is shown before the screen closes.
                    String strMsg = (String) msg.obj;
                    ToastUtility.getInstance(activity, strMsg).showShortToast();
                    activity.finish();
                    break;

                default:
                    break;
            }

        }
    }


}
