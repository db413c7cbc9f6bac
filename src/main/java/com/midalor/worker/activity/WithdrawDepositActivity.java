/*
 * Lets the user ask for a withdrawal of account balance to a bank card, then moves to a detail
 * screen once the server answers. initData reads the bank label, card number, available amount and
 * user id from intent extras. A text watcher keeps the amount in a plain form with at most two
 * decimals while the user types. The withdraw button checks the amount against zero, the available
 * balance and a minimum of 100 before withdrawPost sends it. WithdrawHandler takes the server
 * reply and reads the input field again, passing the formatted amount to the detail screen and
 * back to the caller as an activity result.
 */
package com.midalor.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.ToastUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要提现
 */
public class WithdrawDepositActivity extends BaseActivity {

    private ImageView mIvBack = null;// 返回
    private TextView mTvReceiveMoneyBankCard = null;// 收款银行卡
    private EditText mEtWithdrawMoneyAmount = null;// 提现金额
    private TextView mTvMoneyCanWithdraw = null;// 总金额
    private TextView mTvWithdrawAll = null;// 全部提现
    private Button mBtnWithdraw = null;// 提现按钮

    /**
     * Set from the "userId" extra in initData and sent as "userid" in the withdrawal request.
     */
    private String mUserId = "";
    // 消息
    public static final int MSG_WHAT_WITHDRAW = 1;
    /**
     * Receives the server reply to withdrawPost; it is created in initData, before any click can
     * send a request.
     */
    private WithdrawHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before super.onCreate, so the views exist if the base class's
        // creation step looks them up.
        this.setContentView(R.layout.activity_withdraw_deposit);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_want_withdarw_deposit_back);
        mTvReceiveMoneyBankCard = (TextView) findViewById(R.id.tv_want_withdarw_deposit_bank);
        mEtWithdrawMoneyAmount = (EditText) findViewById(R.id.et_want_withdarw_deposit_withdraw_money);
        mTvMoneyCanWithdraw = (TextView) findViewById(R.id.tv_want_withdarw_deposit_total_money);
        mTvWithdrawAll = (TextView) findViewById(R.id.tv_want_withdarw_deposit_withdraw_all);
        mBtnWithdraw = (Button) findViewById(R.id.btn_want_withdarw_deposit_withdraw);
    }

    @Override
    protected void initData() {
        mHandler = new WithdrawHandler(this);

        mUserId = getIntent().getStringExtra("userId");
        String strBank = getIntent().getStringExtra("bank");
        String strBankNo = getIntent().getStringExtra("bankNo");
        String strCanWithdraw = getIntent().getStringExtra("canWithdraw");

        // Shows the card as bank(number); for example, bank X with number 1234 gives "X(1234)".
        // The handler later forwards this same text as the withdrawal target.
        mTvReceiveMoneyBankCard.setText(strBank + "(" + strBankNo + ")");
        mTvMoneyCanWithdraw.setText(strCanWithdraw);
        // 设置hint字体大小
        SpannableString sp = new SpannableString(getString(R.string.withdraw_hint));// 获取hint的内容
        // The 15 dip size applies only to the hint text, so typed amounts keep the field's own
        // text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        sp.setSpan(ass, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小（true表示前面的字体大小单位为dip，false表示前面的字体大小单位为px）
        mEtWithdrawMoneyAmount.setHint(new SpannedString(sp));// 设置hint
    }

    @Override
    protected void initAction() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawDepositActivity.this.finish();
            }
        });

        mTvWithdrawAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied amount then goes through the text watcher below, just like typed
                // input.
                mEtWithdrawMoneyAmount.setText(mTvMoneyCanWithdraw.getText().toString());
            }
        });

        mBtnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提现金额输入验证
                String strInput = mEtWithdrawMoneyAmount.getText().toString().trim();
                if ("".equals(strInput)) {
                    ToastUtility.getInstance(WithdrawDepositActivity.this, getString(R.string.withdraw_hint)).showShortToast();
                } else {
                    // Only these spellings of zero need catching, because the text watcher allows
                    // at most two decimals and removes leading zeros, so forms like 0.000 or 00
                    // never stay in the field.
                    if ("0".equals(strInput) || "0.".equals(strInput) || "0.0".equals(strInput) || "0.00".equals(strInput)) {
                        ToastUtility.getInstance(WithdrawDepositActivity.this, getString(R.string.withdraw_cannot_zero)).showShortToast();
                    } else {
                        // The available balance is parsed from the displayed text, so that text
                        // must hold a plain number.
                        float fWithdrawMax = Float.valueOf(mTvMoneyCanWithdraw.getText().toString());
                        float fWithdrawInput = Float.valueOf(mEtWithdrawMoneyAmount.getText().toString());
                        // With 500 available, 600 is refused here; 80 passes this check but is
                        // stopped by the minimum of 100 below.
                        if (fWithdrawInput > fWithdrawMax) {
                            ToastUtility.getInstance(WithdrawDepositActivity.this, getString(R.string.check_hint)).showShortToast();
                        } else {
                            if (fWithdrawInput < 100) {
                                ToastUtility.getInstance(WithdrawDepositActivity.this,getString(R.string.withdraw_min_hint)).showShortToast();
                            } else {
                                withdrawPost();
                            }
                        }
                    }
                }
            }
        });

        // 限制输入为 x.xx 格式
        mEtWithdrawMoneyAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Counts the digits after the point. For 12.345 the point is at index 2, so 6
                    // - 1 - 2 = 3 digits; the text is cut to 12.34 and the cursor moves to its
                    // end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        // setText fires this watcher again, but the shortened text passes every
                        // check, so the nested call changes nothing.
                        mEtWithdrawMoneyAmount.setText(s);
                        mEtWithdrawMoneyAmount.setSelection(s.length());
                    }
                }
                // A lone point becomes "0." with the cursor after it, so amounts below one always
                // have a leading zero.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mEtWithdrawMoneyAmount.setText(s);
                    mEtWithdrawMoneyAmount.setSelection(2);
                }

                // Blocks leading zeros: "05" is reset to "0", while "0.5" is kept because its
                // second character is a point.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mEtWithdrawMoneyAmount.setText(s.subSequence(0, 1));
                        mEtWithdrawMoneyAmount.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 提交提现请求
     */
    private void withdrawPost() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("userid", mUserId);
            String money = mEtWithdrawMoneyAmount.getText().toString().trim();
            // formatMoney pads the amount to two decimals before parsing; for example, 150 becomes
            // "150.00" and is sent as the number 150.0.
            jObj.put("CashAmount", Double.parseDouble(formatMoney(money)));
            // The reply is delivered to mHandler as MSG_WHAT_WITHDRAW, and the handler dismisses
            // the loading dialog that is shown next.
            HttpHelper.httpPost("CommWithdrawalOrder", "CommWithdrawalOperation",
                    jObj.toString(), mHandler, MSG_WHAT_WITHDRAW);
            showLoadingDialog();
        } catch (JSONException e) {
            // On a JSON error no request is sent and no dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * 格式化钱数
     * @param money 钱数
     * @return 格式到两位小数的字符串
     */
    private String formatMoney(String money){
        // split drops a trailing empty part, so "150." gives one part and becomes "150.00".
        // "150.5" becomes "150.50", and "150.25" is returned unchanged.
        String[] moneyParts = money.split("\\.");
        if(moneyParts.length == 1){
            money = moneyParts[0] + ".00";
        }else if(moneyParts[1].length() == 1){
            money = money+"0";
        }
        return money;
    }

    /**
     * Handles the withdrawal reply for the activity, which it reaches through mWeakReference; a
     * message that arrives when that yields null is ignored.
     */
    private static class WithdrawHandler extends BaseActivityHandler {

        public WithdrawHandler(WithdrawDepositActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WithdrawDepositActivity activity = (WithdrawDepositActivity) mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_WHAT_WITHDRAW: {
                        activity.dismissLoadingDialog();// 关闭等待对话框
                        ToastUtility.getInstance(activity, (String) msg.obj).showLongToast();// 提示

                        Intent intent = new Intent(activity, WithdrawDepositDetailActivity.class);
                        // The amount is read back from the input field rather than stored when the
                        // button was pressed.
                        String money = activity.mEtWithdrawMoneyAmount.getText().toString().trim();
                        intent.putExtra("money", activity.formatMoney(money));// 提现金额
                        String withdrawTo = activity.mTvReceiveMoneyBankCard.getText().toString();
                        intent.putExtra("withDrawTo", withdrawTo);// 提现至
                        // The application number comes from the message's data bundle under "key",
                        // while msg.obj carries the text shown in the toast.
                        String applyNumber = msg.getData().getString("key");
                        intent.putExtra("applyNumber", applyNumber);// 申请号码
                        // With COME_FROM_WITHDRAW, WithdrawDepositDetailActivity then reads "money",
                        // "withDrawTo" and "applyNumber" from this intent.
                        intent.putExtra("flag", WithdrawDepositDetailActivity.COME_FROM_WITHDRAW);// 告知页面是从提现页面跳转

                        Intent intentResult = new Intent();
                        intentResult.putExtra("money", activity.formatMoney(money));// 提现金额
                        // The result is set before finish so the calling screen receives the
                        // formatted amount.
                        activity.setResult(MyAccountActivity.CODE_ACTIVITY_RESPONSE_WITHDRAW, intentResult);

                        // The detail screen is started and this one is finished, so going back
                        // from the detail skips the withdrawal form.
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
