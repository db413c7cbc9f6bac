/*
 * Lets a signed-in user change a password by typing the old one, a new one and the new one again.
 * Three text watchers keep the confirm button enabled only while all three fields hold text. A
 * click runs empty and regex checks on each field in turn, then requires the new and confirm
 * values to match and the new value to differ from the old. Only then does submit post the user ID
 * with the old and new values through HttpHelper. The reply comes back as a Message to
 * MyActivityHandler, which hides the loading dialog, shows the returned text and closes the
 * screen.
 */
package com.midalor.worker.activity;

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

public class AccountPasswordModifyActivity extends BaseActivity {

    private View mBtBack = null;
    private EditText mEtOldPsw = null;
    private EditText mEtNewPsw = null;

    /**
     * Set on each confirm click that passes the field checks, before the match checks run.
     */
    private String mStrNewPwd = "";
    private EditText mEtConfirmPsw = null;
    private Button mBtnConfirm = null;

    /**
     * Created in initData and handed to HttpHelper.httpPost, so the server reply reaches this
     * screen as a Message.
     */
    private MyActivityHandler mHandler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate so findViewById in initView can find the
        // fields.
        setContentView(R.layout.activity_login_password_set);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The title text is replaced in code with the account-password string instead of keeping
        // the layout's text.
        TextView tvPasswordModifyTitle = (TextView) findViewById(R.id.tv_password_modify_title);
        tvPasswordModifyTitle.setText(R.string.password_account_modify);

        this.mBtBack = findViewById(R.id.iv_password_set_back);
        this.mEtOldPsw = (EditText) findViewById(R.id.et_update_password_old_password);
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
        // Emptying this field disables the confirm button at once. Typing into it enables the
        // button only when the other two fields also hold text. If another field is still empty,
        // the button keeps its current state. Taken together, the three watchers leave the button
        // enabled only while all three fields are non-empty.
        this.mEtOldPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    UIOperationUtility.setButtonUI(AccountPasswordModifyActivity.this, mBtnConfirm, false);
                } else {
                    if (s.length() >= 1 && mEtNewPsw.getText().length() >= 1 && mEtConfirmPsw.getText().length() >= 1) {
                        UIOperationUtility.setButtonUI(AccountPasswordModifyActivity.this, mBtnConfirm, true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same rule as the old-password watcher, applied while the new-password field is being
        // edited.
        this.mEtNewPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    UIOperationUtility.setButtonUI(AccountPasswordModifyActivity.this, mBtnConfirm, false);
                } else {
                    if (s.length() >= 1 && mEtOldPsw.getText().length() >= 1 && mEtConfirmPsw.getText().length() >= 1) {
                        UIOperationUtility.setButtonUI(AccountPasswordModifyActivity.this, mBtnConfirm, true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same rule again, applied while the confirm field is being edited.
        this.mEtConfirmPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    UIOperationUtility.setButtonUI(AccountPasswordModifyActivity.this, mBtnConfirm, false);
                } else {
                    if (s.length() >= 1 && mEtOldPsw.getText().length() >= 1 && mEtNewPsw.getText().length() >= 1) {
                        UIOperationUtility.setButtonUI(AccountPasswordModifyActivity.this, mBtnConfirm, true);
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

        // The button can still be tapped after the watchers enable it, so full validation runs
        // here again.
        this.mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The && chain runs in order: old empty check, old regex check, new empty check,
                // new regex check, confirm empty check, confirm regex check. It stops at the first
                // check that returns false, so later fields are not checked and nothing is sent.
                if (UIOperationUtility.checkTextEmpty(AccountPasswordModifyActivity.this, mEtOldPsw, getString(R.string.password_old))
                        && UIOperationUtility.checkTextRegex(AccountPasswordModifyActivity.this, mEtOldPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password))
                        && UIOperationUtility.checkTextEmpty(AccountPasswordModifyActivity.this, mEtNewPsw, getString(R.string.password_new))
                        && UIOperationUtility.checkTextRegex(AccountPasswordModifyActivity.this, mEtNewPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password))
                        && UIOperationUtility.checkTextEmpty(AccountPasswordModifyActivity.this, mEtConfirmPsw, getString(R.string.password_confirm))
                        && UIOperationUtility.checkTextRegex(AccountPasswordModifyActivity.this, mEtConfirmPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password))) {

                    String strPwdOld = mEtOldPsw.getText().toString();
                    mStrNewPwd = mEtNewPsw.getText().toString();
                    String strPwdConfirm = mEtConfirmPsw.getText().toString();

                    //判断两次新密码是否一致
                    if (!mStrNewPwd.equals(strPwdConfirm)) {
                        // On a mismatch, for example when the confirm value differs from the new
                        // one by a single character, only the confirm field is cleared and
                        // focused; the new value is kept.
                        mEtConfirmPsw.setText("");
                        mEtConfirmPsw.requestFocus();
                        ToastUtility.getInstance(
                                AccountPasswordModifyActivity.this, getString(R.string.password_toast_check_new_confirm)
                        ).showLongToast();
                        return;
                    }

                    //判断新旧密码是否一致
                    if (strPwdOld.equals(mStrNewPwd)) {
                        // This check is reached only when new and confirm already agree. If the
                        // new value also equals the old one, the new field is focused without
                        // being cleared, and no request is made.
                        mEtNewPsw.requestFocus();
                        ToastUtility.getInstance(
                                AccountPasswordModifyActivity.this, getString(R.string.password_toast_check_old_new)
                        ).showLongToast();
                        return;
                    }

                    // Both comparisons passed, so the old and new values go to the server. The
                    // confirm value is not sent because it equals the new one.
                    submit(strPwdOld, mStrNewPwd);
                }


            }
        });
    }


    /**
     * Builds the JSON body from the saved user ID and the two passwords. If checkString rejects
     * the saved ID, the method does nothing: no request is sent and no loading dialog appears.
     */
    private void submit(String strOldPwd, String strNewPwd) {
        try {
            String strUserID = getSavedUserId();
            if (TextUtility.checkString(strUserID)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UserID", strUserID);
                jsonObject.put("OldPayPassWord", strOldPwd);
                jsonObject.put("PayPassWord", strNewPwd);

                // The request names "LoginInfo" and "ChangePayPasswordOperation" and passes
                // MSG_WHAT_RESPONSE_PASSWORD_SET as the message code. The handler uses that code
                // to recognise the reply.
                HttpHelper.httpPost("LoginInfo", "ChangePayPasswordOperation", jsonObject.toString(), this.mHandler, MyActivityHandler.MSG_WHAT_RESPONSE_PASSWORD_SET);

                // The loading dialog is shown after the post is issued. It stays up until the
                // handler dismisses it when the reply message arrives.
                showLoadingDialog();
            }
        } catch (JSONException e) {
            // A JSONException is only printed, so the user gets no request, no loading dialog and
            // no toast.
            e.printStackTrace();
        }
    }


    /**
     * Returns true when the field's text passes TextUtility.checkString. Otherwise it focuses the
     * field and shows a long toast, then returns false.
     */
    private boolean checkEditView(EditText editText, String strContent) {
        boolean flag = false;
        String strInput = editText.getText().toString();
        if (TextUtility.checkString(strInput)) {
            flag = true;
        } else {
            editText.requestFocus();
            String strToast = getString(R.string.input_please);
            // The toast text is the input-please string, followed by the field label, followed by
            // a full-width exclamation mark.
            strToast += strContent + "！";
            ToastUtility.getInstance(this, strToast).showLongToast();
        }
        return flag;
    }

    /**
     * Declared static so it keeps no implicit reference to the activity. It reaches the activity
     * only through mWeakReference.
     */
    private static class MyActivityHandler extends BaseActivityHandler {

        /**
         * Must match the code passed to httpPost in submit, or the reply falls through to the
         * default branch and is ignored.
         */
        public final static int MSG_WHAT_RESPONSE_PASSWORD_SET = 1;

        public MyActivityHandler(AccountPasswordModifyActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already be destroyed when the reply arrives. In that case get()
            // returns null and the message is dropped.
            AccountPasswordModifyActivity activity = (AccountPasswordModifyActivity) this.mWeakReference.get();
            if (activity == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case MSG_WHAT_RESPONSE_PASSWORD_SET:
                    //收到响应，关闭 loading 动画
                    activity.dismissLoadingDialog();
                    // Each reply with this code is handled the same way, whatever its content: the
                    // text in msg.obj is shown and the screen closes.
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
