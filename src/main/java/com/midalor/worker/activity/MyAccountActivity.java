/*
 * Shows the worker's account: total and withdrawable income, contact and bank details, work level,
 * state, city and service range, with buttons leading to withdraw, bill and withdraw-detail
 * screens. initData asks for the commission record by the saved user id; MyActivityHandler parses
 * the JSON reply into mAccountInfoEntity and setUIData copies it into the views. The withdraw and
 * bill clicks read mAccountInfoEntity, so they need that reply to have arrived, since the field is
 * null until then. A finished withdrawal lowers the shown available amount in place, without a new
 * request.
 */
package com.midalor.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.AccountInfoEntity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.http.HttpResolveUtility;
import com.midalor.worker.util.ToastUtility;

import java.math.BigDecimal;

/*
    我的账户页面
 */
public class MyAccountActivity extends BaseActivity {
    /**
     * Result code that WithdrawDepositActivity is checked for; the request code below shares the
     * value 1, and onActivityResult tests only the result code.
     */
    public static final int CODE_ACTIVITY_RESPONSE_WITHDRAW = 1;
    private static final int MSG_WHAT_RESPONSE_ACCOUNT = 3;
    private static final int MSG_WHAT_WITHDRAW = 4;
    private static final int CODE_ACTIVITY_REQUEST_WITHDRAW = CODE_ACTIVITY_RESPONSE_WITHDRAW;

    private ImageView mIvBack = null;
    private TextView mTvBillEnter = null;
    private Button mBtnWithdrawDepositDetail = null;
    private TextView mTvIncomeTotal = null;
    private TextView mTvIncomeAvailable = null;
    private TextView mTvPhone = null;
    private TextView mTvUsername = null;
    private TextView mTvCardNo = null;
    private TextView mTvAccountNo = null;
    private TextView mTvBankName = null;
    private TextView mTvWorkLevel = null;
    private TextView mTvWorkState = null;
    private TextView mTvWorkCity = null;
    private TextView mTvServerRange = null;
    private Button mBtWithdraw = null;

    private MyActivityHandler mHandler = null;
    private AccountInfoEntity mAccountInfoEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views already exist if the base onCreate
        // runs initView.
        setContentView(R.layout.activity_account);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_account_back);
        mTvBillEnter = (TextView) findViewById(R.id.tv_account_bill);
        mBtnWithdrawDepositDetail = (Button) findViewById(R.id.btn_account_withdraw_detail);
        mTvIncomeTotal = (TextView) findViewById(R.id.tv_account_income_total_value);
        mTvIncomeAvailable = (TextView) findViewById(R.id.tv_account_income_available_value);
        mTvPhone = (TextView) findViewById(R.id.tv_account_phone);
        mTvUsername = (TextView) findViewById(R.id.tv_account_username);
        mTvCardNo = (TextView) findViewById(R.id.tv_account_card);
        mTvAccountNo = (TextView) findViewById(R.id.tv_account_account);
        mTvBankName = (TextView) findViewById(R.id.tv_account_bank);
        mTvWorkLevel = (TextView) findViewById(R.id.tv_account_level);
        mTvWorkState = (TextView) findViewById(R.id.tv_account_state);
        mTvWorkCity = (TextView) findViewById(R.id.tv_account_city);
        mTvServerRange = (TextView) findViewById(R.id.tv_account_server_range);
        mBtWithdraw = (Button) findViewById(R.id.bt_account_withdraw);
    }

    @Override
    protected void initData() {
        mHandler = new MyActivityHandler(this);
        // The reply arrives as MSG_WHAT_RESPONSE_ACCOUNT, which fills the views and dismisses this
        // loading dialog.
        HttpHelper.httpGet("Commission", getSavedUserId(), mHandler, MSG_WHAT_RESPONSE_ACCOUNT);
        showLoadingDialog();
    }

    @Override
    protected void initAction() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAccountActivity.this.finish();
            }
        });
        mBtWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, WithdrawDepositActivity.class);
                String userId = mAccountInfoEntity.getUserId();
                intent.putExtra("userId", userId);
                // The withdraw screen gets the available amount as shown text, including any local
                // reduction made in onActivityResult.
                intent.putExtra("canWithdraw", mTvIncomeAvailable.getText().toString());
                intent.putExtra("bank", mTvBankName.getText().toString());
                String strBankNo = mTvAccountNo.getText().toString();
                // Only the last four characters of the account number are passed: "6222001234"
                // gives "1234", and Math.max keeps strings shorter than four whole.
                intent.putExtra("bankNo", strBankNo.substring(Math.max(0, strBankNo.length() - 4)));
                startActivityForResult(intent, CODE_ACTIVITY_REQUEST_WITHDRAW);
            }
        });
        mTvBillEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyAccountActivity.this, MyBillActivity.class);
                intent.putExtra("userId", mAccountInfoEntity.getUserId());
                startActivity(intent);
            }
        });
        mBtnWithdrawDepositDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, MyWithdrawDepositActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setUIData() {
        mTvIncomeTotal.setText(mAccountInfoEntity.getALLAmount());
        String strCanWithdrawMoney = getCanWithdrawMoney();
        mTvIncomeAvailable.setText(strCanWithdrawMoney);
        mTvPhone.setText(mAccountInfoEntity.getPhone());
        mTvUsername.setText(mAccountInfoEntity.getDisplayName());
        mTvCardNo.setText(mAccountInfoEntity.getCardNo());
        mTvAccountNo.setText(mAccountInfoEntity.getBankNo());
        mTvBankName.setText(mAccountInfoEntity.getBank());
        mTvWorkLevel.setText(mAccountInfoEntity.getRating());
        mTvWorkState.setText(mAccountInfoEntity.getStatue());
        mTvWorkCity.setText(mAccountInfoEntity.getCityName());
        mTvServerRange.setText(mAccountInfoEntity.getBusiness());
    }

    /**
     * BigDecimal keeps decimal amounts exact: a usable "100.50" minus a frozen "20.25" gives
     * "70.25". A null value or one that is empty or not a number makes the constructor throw.
     */
    private String getCanWithdrawMoney() {
        String canUse = mAccountInfoEntity.getCanUseAmount();
        String freeze = mAccountInfoEntity.getLockWithdrawAmount();
        BigDecimal bdCanUse = new BigDecimal(canUse);
        BigDecimal bdFreeze = new BigDecimal(freeze);
        BigDecimal bdCanWithDraw = bdCanUse.subtract(bdFreeze);
        return bdCanWithDraw.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The withdraw screen returns the amount in "money"; data must be non-null and the shown
        // available text must be numeric. With "70.25" shown and "20" withdrawn the view becomes
        // "50.25".
        if (resultCode == CODE_ACTIVITY_RESPONSE_WITHDRAW) {
            String strWithdraw = data.getStringExtra("money");
            BigDecimal withdraw = new BigDecimal(strWithdraw);
            String strIncomeAvailable = mTvIncomeAvailable.getText().toString();
            BigDecimal incomeAvailable = new BigDecimal(strIncomeAvailable);
            BigDecimal incomeAvailableNew = incomeAvailable.subtract(withdraw);
            mTvIncomeAvailable.setText(incomeAvailableNew.toString());
        }
        // super is still called for every result, including the withdraw one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the activity only through mWeakReference and ignores messages once it is gone.
     */
    private static class MyActivityHandler extends BaseActivityHandler {
        public MyActivityHandler(MyAccountActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyAccountActivity activity = (MyAccountActivity) mWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_RESPONSE_ACCOUNT:
                    // Gson maps the reply JSON onto AccountInfoEntity; the views are filled before
                    // the loading dialog is dismissed.
                    activity.mAccountInfoEntity = HttpResolveUtility.getGsonInstance().fromJson((String) msg.obj, AccountInfoEntity.class);
                    activity.setUIData();
                    activity.dismissLoadingDialog();
                    break;
                case MSG_WHAT_WITHDRAW:
                    // Shows the withdraw-success toast and dismisses the loading dialog.
                    ToastUtility.getInstance(activity, activity.getString(R.string.apply_withdraw_succeed)).showShortToast();
                    activity.dismissLoadingDialog();
                    break;
            }
        }
    }
}
