/*
 * Changes the signed-in user's login password. Three fields enable the confirm button once all are
 * non-empty. A click runs empty and regex checks on the old, new and confirm fields in turn, then
 * requires new to equal confirm and to differ from old. A passing click posts
 * ChangePasswordOperation with the saved user id. MyActivityHandler receives the reply as
 * MSG_WHAT_RESPONSE_PASSWORD_SET, shows its message, writes the new password to the "userInfo"
 * preferences and closes the screen. mStrNewPwd carries the new password from the click to the
 * handler.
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
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.RegexUtility;
import com.midalor.worker.util.TextUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 登录新密码界面
 */
public class LoginPasswordModifyActivity extends BaseActivity {

    private View mBtBack = null;
    private EditText mEtOldPsw = null;
    private EditText mEtNewPsw = null;
    /**
     * Set on every click that passes the field checks, even when the confirm text then fails to
     * match. The handler stores whatever value it holds when the reply arrives.
     */
    private String mStrNewPwd = "";
    private EditText mEtConfirmPsw = null;
    private Button mBtnConfirm = null;

    private MyActivityHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so view lookups made during the base class's
        // onCreate find these views.
        setContentView(R.layout.activity_login_password_set);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_password_modify_title)).setText(R.string.password_login_modify);
        mBtBack = findViewById(R.id.iv_password_set_back);
        mEtOldPsw = (EditText) findViewById(R.id.et_update_password_old_password);
        mEtNewPsw = (EditText) findViewById(R.id.et_update_password_new_password);
        mEtConfirmPsw = (EditText) findViewById(R.id.et_update_password_confirm_password);
        mBtnConfirm = (Button) findViewById(R.id.btn_update_password_confirm);
    }

    @Override
    protected void initData() {
        mHandler = new MyActivityHandler(this);
    }

    @Override
    protected void initAction() {
        mEtOldPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three watchers follow one rule: an empty field switches the button off, and
                // a non-empty one switches it on only if the other two also hold at least one
                // character. Unlike the login screen, insertions and deletions are treated alike
                // here.
                if (s.length() == 0) {
                    UIOperationUtility.setButtonUI(LoginPasswordModifyActivity.this, mBtnConfirm, false);
                } else {
                    if (s.length() >= 1 && mEtNewPsw.getText().length() >= 1 && mEtConfirmPsw.getText().length() >= 1) {
                        UIOperationUtility.setButtonUI(LoginPasswordModifyActivity.this, mBtnConfirm, true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtNewPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the new-password field, checking the old and confirm fields.
                if (s.length() == 0) {
                    UIOperationUtility.setButtonUI(LoginPasswordModifyActivity.this, mBtnConfirm, false);
                } else {
                    if (s.length() >= 1 && mEtOldPsw.getText().length() >= 1 && mEtConfirmPsw.getText().length() >= 1) {
                        UIOperationUtility.setButtonUI(LoginPasswordModifyActivity.this, mBtnConfirm, true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtConfirmPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the confirm field. This watcher also fires when a mismatch clears
                // the field, which switches the button off.
                if (s.length() == 0) {
                    UIOperationUtility.setButtonUI(LoginPasswordModifyActivity.this, mBtnConfirm, false);
                } else {
                    if (s.length() >= 1 && mEtOldPsw.getText().length() >= 1 && mEtNewPsw.getText().length() >= 1) {
                        UIOperationUtility.setButtonUI(LoginPasswordModifyActivity.this, mBtnConfirm, true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending any request or touching stored data.
                LoginPasswordModifyActivity.this.finish();
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && chain short-circuits, so the checks run in order (old, new, confirm, each
                // empty then regex) and stop at the first failure. The confirm field is validated
                // only once the first two pass.
                if (UIOperationUtility.checkTextEmpty(LoginPasswordModifyActivity.this, mEtOldPsw, getString(R.string.password_old)) &&
                        UIOperationUtility.checkTextRegex(LoginPasswordModifyActivity.this, mEtOldPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password)) &&
                        UIOperationUtility.checkTextEmpty(LoginPasswordModifyActivity.this, mEtNewPsw, getString(R.string.password_new)) &&
                        UIOperationUtility.checkTextRegex(LoginPasswordModifyActivity.this, mEtNewPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password)) &&
                        UIOperationUtility.checkTextEmpty(LoginPasswordModifyActivity.this, mEtConfirmPsw, getString(R.string.password_confirm)) &&
                        UIOperationUtility.checkTextRegex(LoginPasswordModifyActivity.this, mEtConfirmPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password))
                        ) {
                    String strPwdOld = mEtOldPsw.getText().toString();
                    mStrNewPwd = mEtNewPsw.getText().toString();
                    String strPwdConfirm = mEtConfirmPsw.getText().toString();

                    // Mismatch is tested before the old-equals-new case. With a mismatched confirm
                    // and a new password equal to the old one, only the mismatch toast appears,
                    // and the confirm field is cleared and focused.
                    if (!mStrNewPwd.equals(strPwdConfirm)) {
                        mEtConfirmPsw.setText("");
                        mEtConfirmPsw.requestFocus();
                        ToastUtility.getInstance(LoginPasswordModifyActivity.this, getString(R.string.password_toast_check_new_confirm)).showLongToast();
                    } else if (strPwdOld.equals(mStrNewPwd)) {
                        mEtNewPsw.requestFocus();
                        ToastUtility.getInstance(LoginPasswordModifyActivity.this, getString(R.string.password_toast_check_old_new)).showLongToast();
                    } else {

                        try {
                            String strUserID = getSavedUserId();
                            // If checkString rejects the saved user id, nothing is sent and no
                            // dialog is shown, so the click has no visible effect.
                            if (TextUtility.checkString(strUserID)) {
                                // Values go through JSONObject, so toString quotes and escapes
                                // each string.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("UserID", strUserID);
                                jsonObject.put("OldPassWord", strPwdOld);
                                jsonObject.put("PassWord", mStrNewPwd);

                                HttpHelper.httpPost("LoginInfo",
                                        "ChangePasswordOperation",
                                        jsonObject.toString(),
                                        mHandler,
                                        MyActivityHandler.MSG_WHAT_RESPONSE_PASSWORD_SET);
                                // The dialog is shown only after the post call returns. A
                                // JSONException from put skips both the request and the dialog.
                                showLoadingDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private static class MyActivityHandler extends BaseActivityHandler {
        /**
         * Passed as the message code in httpPost and matched in handleMessage, which ties the
         * reply to this request.
         */
        public static final int MSG_WHAT_RESPONSE_PASSWORD_SET = 0x01;

        public MyActivityHandler(LoginPasswordModifyActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Weak reference lookup; a reply that arrives after the activity is gone is ignored.
            LoginPasswordModifyActivity activity = (LoginPasswordModifyActivity) mWeakReference.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    case MSG_WHAT_RESPONSE_PASSWORD_SET:
                        activity.dismissLoadingDialog();
                        // msg.obj is cast to String and shown as the toast text, as is.
                        String strMsg = (String) msg.obj;
                        ToastUtility.getInstance(activity, strMsg).showShortToast();

                        SharedPreferences sp = activity.getSharedPreferences("userInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Overwrites only the password key, the same key LoginActivity reads to
                        // prefill its form. commit writes synchronously, so the value is saved
                        // before finish runs.
                        editor.putString("password", activity.mStrNewPwd);
                        editor.commit();

                        // Closes the screen once the reply has been shown and the password stored.
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
