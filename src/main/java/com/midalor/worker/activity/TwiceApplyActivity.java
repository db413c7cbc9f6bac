/*
 * Shows a return-to-work application form for a work order, or, when opened with an existing
 * application id, loads that application and shows it read-only with its status. onCreate binds
 * the annotated views, reads the application id, work order id and list position from the intent,
 * and starts an HTTP GET when the application id is not the empty string. The text watcher and the
 * date picker together enable the submit button, and onClick posts the reason and date as JSON.
 * Replies come back through MyActivityHandler, which uses the what code to choose getCallBack or
 * submitCallBack and reports the position and new application id to the caller with setResult.
 */
package com.midalor.worker.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.NetworkUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;
import com.midalor.worker.view.OnClick;
import com.midalor.worker.view.ViewRes;
import com.midalor.worker.view.ViewUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复工申请界面
 */
public class TwiceApplyActivity extends BaseActivity implements View.OnClickListener,
    DatePickerDialog.OnDateSetListener {
    @ViewRes(R.id.et_reason)
    private EditText et_reason;
    @ViewRes(R.id.tv_date)
    @OnClick
    private TextView tv_date;
    @ViewRes(R.id.iv_close)
    @OnClick
    private ImageView iv_close;
    @ViewRes(R.id.btn_submit)
    @OnClick
    private Button btn_submit;
    /**
     * year, month and day hold the last picked date, with month zero-based as DatePicker gives it;
     * year 0 means nothing has been picked.
     */
    private int year;
    private int month;
    private int day;
    private MyActivityHandler mHandler = null;
    /**
     * what codes handed to HttpHelper with each request and matched in MyActivityHandler to route
     * the reply.
     */
    private static final int HANLER_SUBMIT = 1;
    private static final int HANLER_GET = 2;
    private String mDuplOrderId;    // ”复工单id“
    private int mPosition = -1;   // 列表中位置
    private String mOrderId;    // "工单id“

    /**
     * Status row, which stays hidden until getCallBack loads an existing application.
     */
    @ViewRes(R.id.ll_twice_apply_model_state)
    private LinearLayout mLlModelState;
    @ViewRes(value = R.id.et_twice_apply_state)
    private TextView mTvState;

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_twice_apply);
        super.onCreate(savedInstanceState);

        // 绑定控件
        ViewUtil.initView(this);
        // The annotated fields are bound before the intent is read and before the text watcher is
        // attached to et_reason.
        ViewUtil.setOnclickListener(this, this);

        // 获取传入数据“复工单id”
        if (this.getIntent() != null) {
            this.mDuplOrderId = this.getIntent().getStringExtra("duplOrderId");
            this.mOrderId = this.getIntent().getStringExtra("orderId");
            // When the intent has no position extra, -1 is stored and later sent back unchanged.
            this.mPosition = this.getIntent().getIntExtra("position", -1);

            // 如果没有DuplWorkOrderID，就显示发起申请窗口
            if (!"".equals(this.mDuplOrderId)) {
                // 当网络未连接时，提示初始化失败
                if (!NetworkUtility.isConnect(this.getApplicationContext())) {
                    ToastUtility.getInstance(this, R.string.err_init_fail).showLongToast();
                    this.finish();
                    // Returning here skips attaching the text watcher, since the screen is already
                    // closing.
                    return;
                }
                // 当网络连接时
                HttpHelper.httpGet("ApplyDuplWorkOrder", this.mDuplOrderId, this.mHandler,
                    TwiceApplyActivity.HANLER_GET);
                this.showLoadingDialog();
            }
        }
        et_reason.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Emptying the reason disables submit. An insertion (before 0, count at least 1)
            	// enables it only if a date is already shown. Replacements that keep some text
            	// leave the button unchanged.
            	if (s.length() == 0) {
                    UIOperationUtility.setButtonUI(TwiceApplyActivity.this, btn_submit, false);
            	} else if (before == 0 && count >= 1){
                    String strDate = tv_date.getText().toString().trim();
                    if (!(strDate.equals(""))) {
                    	UIOperationUtility.setButtonUI(TwiceApplyActivity.this, btn_submit, true);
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
    }

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#initView()
     */
    @Override
    protected void initView() {
       

    }

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#initData()
     */
    @Override
    protected void initData() {
        // 创建消息机制
        this.mHandler = new MyActivityHandler(this);
    }

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#initAction()
     */
    @Override
    protected void initAction() {
        // nothing
    }

    public void showDatePickerDialog() {
        Calendar c = Calendar.getInstance();
        // 如果未初始化，则返回当前时间
        int tmpYear;
        // year 0 means no date has been picked yet, so the dialog opens on today; otherwise it
        // opens on the last pick.
        if (this.year == 0) {
            tmpYear = c.get(Calendar.YEAR);
        } else {
            tmpYear = this.year;
        }
        int tmpMonth;
        // month 0 is January, so an unset date is detected by the year
        if (this.year == 0) {
            tmpMonth = c.get(Calendar.MONTH);
        } else {
            tmpMonth = this.month;
        }
        int tmpDay;
        if (this.day == 0) {
            tmpDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            tmpDay = this.day;
        }
        DatePickerDialog dialog = new DatePickerDialog(this, this, tmpYear, tmpMonth, tmpDay);
        dialog.show();
    }

    // 静态内部类
    private static class MyActivityHandler extends BaseActivityHandler {

        public MyActivityHandler(TwiceApplyActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TwiceApplyActivity activity = (TwiceApplyActivity)this.mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case TwiceApplyActivity.HANLER_SUBMIT:
                        Intent intentResult = new Intent();
                        // The result intent carries the list position and the new application id
                        // from the message's "key" entry, which defaults to an empty string.
                        // setResult runs before submitCallBack may finish the screen, so the
                        // result is delivered.
                        intentResult.putExtra("position", activity.mPosition);
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            String duplOrderId = bundle.getString("key", "");
                            intentResult.putExtra("duplOrderId", duplOrderId);
                        }
                        activity.setResult(OrderFragment.CODE_RESULT_ORDER_APPLY, intentResult);
                        activity.submitCallBack((String)msg.obj);
                        activity.dismissLoadingDialog();
                        break;
                    case TwiceApplyActivity.HANLER_GET:
                        activity.getCallBack((String)msg.obj);
                        activity.dismissLoadingDialog();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * 获取回调
     */
    private void getCallBack(String obj) {
        try {
            JSONObject param = new JSONObject(obj);
            // A non-empty DuplWorkOrderID marks an existing application; otherwise the form stays
            // open for a new one. A missing key throws JSONException, which is only printed. If
            // Statue is missing, the status row is already visible while the fields stay editable.
            if (!param.getString("DuplWorkOrderID").equals("")) {
                this.mLlModelState.setVisibility(View.VISIBLE);
                String statue = param.getString("Statue");
                int stateId = -1;
                // The status code is first turned into an index: the first code gives 0 (pending),
                // the second 1 (confirmed) and the third 2 (refused). Any other code keeps -1, so
                // the state text stays as the layout set it.
                switch (statue) {
                    // 待确认
                    case "550001":
                        stateId = 0;
                        break;
                    // 已确认
                    case "550002":
                        stateId = 1;
                        break;
                    // 拒绝
                    case "550003":
                        stateId = 2;
                        break;
                    default:
                        break;
                }
                
                switch (stateId) {
                    case 0:
                        this.mTvState.setText(getString(R.string.apply_ing));
                        break;
                    case 1:
                        this.mTvState.setText(getString(R.string.ok));
                        break;
                    case 2:
                        this.mTvState.setText(getString(R.string.refuse));
                        break;
                    default:
                        break;
                }
                
                this.tv_date.setText(param.getString("WorkDate"));
                this.tv_date.setEnabled(false);
                this.et_reason.setText(param.getString("Reason"));
                this.et_reason.setEnabled(false);
                this.btn_submit.setText(getString(R.string.back));
                // Replaces the activity-wide listener, so the button only closes the screen and
                // can no longer resubmit.
                this.btn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TwiceApplyActivity.this.finish();
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 提交回调
     */
    private void submitCallBack(String obj) {
        // Success is judged by whether the reply text contains the word for success. A failed
        // submit keeps the screen open with the form intact.
        if (obj.indexOf("成功") >= 0) {
            ToastUtility.getInstance(this, this.getString(R.string.twice_apply_success))
                .showLongToast();
            this.finish();
        } else {
            ToastUtility.getInstance(this, this.getString(R.string.twice_apply_fail))
                .showLongToast();
        }
    }

    /*
     * 非 Javadoc
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and are ignored.
        switch (v.getId()) {
        // 关闭
            case R.id.iv_close:
                this.finish();
                break;
            // 日期
            case R.id.tv_date:
                this.showDatePickerDialog();
                break;
            // 提交
            case R.id.btn_submit:
                try {
                    // WorkOrderID is the order id from the intent, not the application id.
                    // ServantID comes from the saved user and WorkDate from getDateStr.
                    JSONObject param = new JSONObject();
                    param.put("ServantID", this.getSavedUserId());
                    param.put("WorkOrderID", this.mOrderId);
                    param.put("Reason", this.et_reason.getText().toString().trim());
                    param.put("WorkDate", this.getDateStr());
                    HttpHelper.httpPost("ApplyDuplWorkOrder", "ApplyReWorkOrderOperation",
                        param.toString(), this.mHandler, TwiceApplyActivity.HANLER_SUBMIT);
                    this.showLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*
     * 非 Javadoc
     * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is stored zero-based and getDateStr adds one. If a reason is already typed,
        // submit is enabled here, as the counterpart to the text watcher.
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        this.tv_date.setText(this.getDateStr());
        if (et_reason.getText().length() >= 1) {
        	UIOperationUtility.setButtonUI(this, btn_submit, true);
        }

    }

    private String getDateStr() {
        // No zero padding: year Y, month 10, day 3 gives "Y-11-3".
        return this.year + "-" + (this.month + 1) + "-" + this.day;
    }

}
