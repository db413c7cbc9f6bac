/*
 * Shows one withdrawal: its amount, its progress through applied, accepted and finished, the
 * target card, the application number and, for failure states, the reason. The "flag" extra picks
 * the data source. COME_FROM_DETAIL uses a parcelable entity, COME_FROM_WITHDRAW uses plain extras
 * from the withdrawal screen, and COME_FROM_MY_ORDER fetches the record by order ID over HTTP GET
 * and applies the JSON reply in the handler. The entity and the fetched JSON both pass their state
 * code to setState, which picks the progress image and colors, and their bank code and card number
 * to setWithdrawTo.
 */
package com.midalor.worker.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.WithdrawItemEntity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.UIOperationUtility;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现详情
 */
public class WithdrawDepositDetailActivity extends BaseActivity {

    private ImageView mIvBack = null;// 返回
    private TextView mTvMoney = null;// 提现金额
    private ImageView mIvState = null;// 提现状态
    private TextView mTvSuccessText = null;// 申请成功
    private TextView mTvSuccessDate = null;// 申请成功显示时间
    private TextView mTvAcceptedText = null;// 申请已受理
    private TextView mTvAcceptedDate = null;// 申请已受理显示的时间
    private TextView mTvOkText = null;// 申请结果
    private TextView mTvWithdrawTo = null;// 提现至
    private TextView mTvApplyNumber = null;// 申请号码
    private LinearLayout mLlFailReason = null;// 失败原因
    private TextView mTvFailReason = null;// 失败原因

    /**
     * Read from the "flag" extra. Without a flag it is 0, which matches no source, so the views
     * keep their layout defaults.
     */
    private int mComeFromWhere = 0;// 从哪里跳转过来  1.从明细跳转，2.从提现成功跳转，3.从工单详情跳转

    // 常量
    public static final int COME_FROM_DETAIL = 1;
    public static final int COME_FROM_WITHDRAW = 2;
    public static final int COME_FROM_MY_ORDER = 3;
    // 消息
    public static final int MSG_WHAT_GET_WITHDRAW_DETAIL = 11;
    /**
     * Used only for the COME_FROM_MY_ORDER request.
     */
    private WithdrawDepositDetailActivityHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_withdraw_deposit_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_withdraw_detail_back);
        mTvMoney = (TextView) findViewById(R.id.tv_withdraw_detail_cash_amount);
        mIvState = (ImageView) findViewById(R.id.iv_withdraw_detail_state);
        mTvSuccessText = (TextView) findViewById(R.id.tv_withdraw_detail_apply_success);
        mTvSuccessDate = (TextView) findViewById(R.id.tv_withdraw_detail_apply_success_value);
        mTvAcceptedText = (TextView) findViewById(R.id.tv_withdraw_detail_already_accepted);
        mTvAcceptedDate = (TextView) findViewById(R.id.tv_withdraw_detail_already_accepted_value);
        mTvOkText = (TextView) findViewById(R.id.tv_withdraw_detail_receive_ok);
        mTvWithdrawTo = (TextView) findViewById(R.id.tv_withdraw_detail_withdraw_to);
        mTvApplyNumber = (TextView) findViewById(R.id.tv_withdraw_detail_flow_order_number);
        mLlFailReason = (LinearLayout) findViewById(R.id.ll_withdraw_detail_fail_reason);
        mTvFailReason = (TextView) findViewById(R.id.tv_withdraw_detail_fail_reason);
    }

    @Override
    protected void initData() {
        mHandler = new WithdrawDepositDetailActivityHandler(this);

        mComeFromWhere = getIntent().getIntExtra("flag", 0);
        if (mComeFromWhere == COME_FROM_DETAIL) {
            WithdrawItemEntity entity = getIntent().getParcelableExtra("entity");
            if (entity != null) {
                mTvMoney.setText("¥" + entity.getCashAmount());

                // Only the part before the first space is kept, so a value with a time after a
                // space shows just its date.
                String createDate = entity.getCreateDate().split(" ")[0];// 创建日期
                String acceptedDate = entity.getAuditDate().split(" ")[0];// 受理日期
                String state = entity.getState();// 状态
                setState(state, createDate, acceptedDate);// 设置状态

                // The entity holds a bank code, which is turned into a display name before the
                // bank(last four digits) label is built.
                String bankName = UIOperationUtility.getBankName(entity.getBankName());// 将银行简码转换为名称
                setWithdrawTo(bankName, entity.getBankNo());

                mTvApplyNumber.setText(entity.getCode());
                // These are the three failure states that setState labels as failed, closed and
                // returned. Only they show the reason row, filled from the entity's remark.
                if ("630004".equals(state) || "630005".equals(state) || "630006".equals(state)) {
                    mLlFailReason.setVisibility(View.VISIBLE);
                    mTvFailReason.setText(entity.getRemark());
                } else {
                    mLlFailReason.setVisibility(View.GONE);
                }
            }
        }

        if (mComeFromWhere == COME_FROM_WITHDRAW) {
            // The amount arrives already padded to two decimals by the withdrawal screen.
            mTvMoney.setText("¥" + getIntent().getStringExtra("money"));

            Calendar calendar = new GregorianCalendar();
            // There is no stored creation date yet, so the current day is shown. Calendar.MONTH
            // counts from 0, hence the + 1, giving year/month/day without zero padding.
            String createDate = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
             mTvSuccessDate.setText(createDate);
            // setState is not called here, so the progress image and colors stay as the layout
            // defines them; only the accepted date is cleared.
            mTvAcceptedDate.setText("");
            // The withdrawal screen already built this text as bank(number), so setWithdrawTo is
            // not needed here.
            mTvWithdrawTo.setText(getIntent().getStringExtra("withDrawTo"));// 提现至
            mTvApplyNumber.setText(getIntent().getStringExtra("applyNumber"));// 申请号码
        }

        if (mComeFromWhere == COME_FROM_MY_ORDER){
            String businessOrderID = getIntent().getStringExtra("BusinessOrderID");
            // An empty ID skips the request and leaves the screen unfilled.
            if(!"".equals(businessOrderID)){
                // The reply arrives as MSG_WHAT_GET_WITHDRAW_DETAIL, and the handler closes the
                // dialog shown next.
                HttpHelper.httpGet("CommWithdrawalOrder",businessOrderID,mHandler,MSG_WHAT_GET_WITHDRAW_DETAIL);
                showLoadingDialog();
            }
        }

    }

    @Override
    protected void initAction() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawDepositDetailActivity.this.finish();
            }
        });
    }

    /**
     * 转换银行简码
     *
     * @param bankName 银行简码
     * @return 银行简码对应的中文
     */
    private String getBankName(String bankName) {
        String strReturn = "";
        switch (bankName) {
            case "500001":
                strReturn = "中国工商银行";
                break;
            case "500002":
                strReturn = "中国建设银行";
                break;
            case "500003":
                strReturn = "中国银行";
                break;
            case "500004":
                strReturn = "中国农业银行";
                break;
            case "500005":
                strReturn = "中国邮政储蓄银行";
                break;
            case "500006":
                strReturn = "交通银行";
                break;
            case "500007":
                strReturn = "招商银行";
                break;
            default:
                break;
        }
        return strReturn;
    }


    /**
     * 提现至
     * @param bankName 银行名称
     * @param bankNo 银行卡号
     */
    private void setWithdrawTo(String bankName, String bankNo) {
        // Keeps the last four characters; for example, 6222001234 gives 1234. bankNo needs at
        // least four characters, otherwise substring throws.
        String simpleNo = bankNo.substring(bankNo.length() - 4);// 取后四位
        mTvWithdrawTo.setText(bankName + "(" + simpleNo + ")");// 显示提现至
    }

    /**
     * 设置状态
     *
     * @param state        状态
     * @param createDate   创建时间
     * @param acceptedDate 受理时间
     */
    private void setState(String state, String createDate, String acceptedDate) {
        // The three steps light up in turn with #2F8CF5, while steps not yet reached stay #CCCCCC.
        // 630001 lights the first step, 630002 the first two and 630003 all three.
        if ("630001".equals(state)) {
            // 状态为申请成功
            mIvState.setImageResource(R.drawable.icon_withdraw_detail_01);
            mTvSuccessText.setTextColor(Color.parseColor("#2F8CF5"));
            mTvAcceptedText.setTextColor(Color.parseColor("#CCCCCC"));
            mTvOkText.setTextColor(Color.parseColor("#CCCCCC"));
            mTvSuccessDate.setText(createDate);// 显示申请成功时间
            mTvAcceptedDate.setText("");// 不显示申请已受理时间
        } else if ("630002".equals(state)) {
            // 状态为已受理
            mIvState.setImageResource(R.drawable.icon_withdraw_detail_02);
            mTvSuccessText.setTextColor(Color.parseColor("#2F8CF5"));
            mTvAcceptedText.setTextColor(Color.parseColor("#2F8CF5"));
            mTvOkText.setTextColor(Color.parseColor("#CCCCCC"));
            mTvSuccessDate.setText(createDate);// 显示申请成功时间
            mTvAcceptedDate.setText(acceptedDate);// 显示申请已受理时间
        } else if ("630003".equals(state)) {
            // 状态为处理成功
            mIvState.setImageResource(R.drawable.icon_withdraw_detail_03);
            mTvSuccessText.setTextColor(Color.parseColor("#2F8CF5"));
            mTvAcceptedText.setTextColor(Color.parseColor("#2F8CF5"));
            mTvOkText.setTextColor(Color.parseColor("#2F8CF5"));
            mTvSuccessDate.setText(createDate);// 显示申请成功时间
            mTvAcceptedDate.setText(acceptedDate);// 显示申请已受理时间
        } else {
            // Any other code, failure or unknown, lights the first two steps and colors the last
            // one #ff5b45. Only 630004, 630005 and 630006 replace the last step's text; any other
            // code keeps the text from the layout.
            mIvState.setImageResource(R.drawable.icon_withdraw_detail_04);
            mTvSuccessText.setTextColor(Color.parseColor("#2F8CF5"));
            mTvAcceptedText.setTextColor(Color.parseColor("#2F8CF5"));
            mTvOkText.setTextColor(Color.parseColor("#ff5b45"));
            mTvSuccessDate.setText(createDate);// 显示申请成功时间
            mTvAcceptedDate.setText(acceptedDate);// 显示申请已受理时间

            switch (state) {
                case "630004":
                    mTvOkText.setText(getString(R.string.deal_fail));// 状态为处理失败
                    break;
                case "630005":
                    mTvOkText.setText(getString(R.string.deal_close));// 状态为交易关闭
                    break;
                case "630006":
                    mTvOkText.setText(getString(R.string.apply_back));// 状态为申请退回
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the screen from the detail reply; a message that arrives when mWeakReference yields
     * null is dropped.
     */
    private static class WithdrawDepositDetailActivityHandler extends BaseActivityHandler {
        public WithdrawDepositDetailActivityHandler(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WithdrawDepositDetailActivity activity = (WithdrawDepositDetailActivity) mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_WHAT_GET_WITHDRAW_DETAIL: {
                        // The dialog is closed before parsing, so it goes away even when the reply
                        // is not valid JSON.
                        activity.dismissLoadingDialog();
                        try {
                            JSONObject jObj = new JSONObject((String) msg.obj);
                            // optString yields an empty string for a missing key, so an absent
                            // amount, date or code shows as blank instead of throwing.
                            String money = jObj.optString("CashAmount");
                            String createDate = jObj.optString("CreateDate").split(" ")[0];// 创建日期
                            String acceptedDate = jObj.optString("AuditDate").split(" ")[0];// 受理日期
                            String state = jObj.optString("State");// 状态
                            String bankName = UIOperationUtility.getBankName(jObj.optString("BankName"));// 将银行简码转换为名称
                            String bankNo = jObj.optString("BankNo");
                            String applyCode = jObj.optString("Code");

                            activity.mTvMoney.setText("¥" + money);
                            // Uses the same setState and setWithdrawTo path as the entity branch
                            // in initData.
                            activity.setState(state, createDate, acceptedDate);
                            activity.setWithdrawTo(bankName, bankNo);
                            activity.mTvApplyNumber.setText(applyCode);
                        } catch (JSONException e) {
                            // On a parse error the views keep their layout defaults.
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
