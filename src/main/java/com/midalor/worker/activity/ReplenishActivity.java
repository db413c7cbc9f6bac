/*
 * Shows a form for requesting a material replenishment for a work order, or, when opened with an
 * existing replenishment id, loads that record and shows it read-only. initData reads the work
 * order id, record id and list position from the intent, then either starts an HTTP GET or leaves
 * the form blank for entry. The text watcher and the date picker together enable the submit
 * button, and onClick posts the form as JSON. Both requests reply through MyActivityHandler, which
 * uses the what code to choose getCallBack or submitCallBack and returns the position and the new
 * id to the caller with setResult.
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

public class ReplenishActivity extends BaseActivity implements View.OnClickListener,
    DatePickerDialog.OnDateSetListener {
    @ViewRes(R.id.et_result)
    private EditText et_result;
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
     * Looked up with findViewById in initView rather than by annotation; getCallBack makes it
     * visible when a stored record is shown.
     */
    private LinearLayout result_layout;
    private ImageView result_layout_line;
    @ViewRes(R.id.tv_material)
    @OnClick
    private EditText mEtMaterial;
    /**
     * year, month and day hold the last picked date, with month zero-based as DatePicker reports
     * it; year 0 means nothing has been picked yet.
     */
    private int year;
    private int month;
    private int day;
    private String id;
    /**
     * Sent back in the result intent so the caller can tell which list row the replenishment
     * belongs to; initData overwrites it with -1 when the intent has no position extra.
     */
    private int mPosition = 0;
    private MyActivityHandler mHandler = null;
    /**
     * what codes passed to HttpHelper with each request and matched in MyActivityHandler, so each
     * reply reaches its own branch.
     */
    private static final int HANLER_SUBMIT = 1;
    private static final int HANLER_GET = 2;
    private String replenishId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_replenishment);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ViewUtil.initView(this);
        ViewUtil.setOnclickListener(this, this);
        this.result_layout = (LinearLayout)findViewById(R.id.result_layout);
        this.result_layout_line = (ImageView)findViewById(R.id.result_layout_line);
        
    }

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#initData()
     */
    @Override
    protected void initData() {
        this.mHandler = new MyActivityHandler(this);
        if (this.getIntent() != null) {
            this.id = this.getIntent().getStringExtra("workid");
            this.replenishId = this.getIntent().getStringExtra("replenishId");
            this.mPosition = this.getIntent().getIntExtra("position", -1);
            // The lookup runs for any replenishId other than the empty string; without a network
            // the screen shows a toast and closes instead of showing an empty form.
            if (!"".equals(replenishId)) {
                if (!NetworkUtility.isConnect(getApplicationContext())) {
                    ToastUtility.getInstance(this, R.string.err_init_fail).showLongToast();
                    finish();
                } else {
                    HttpHelper.httpGet("ReplenishmentOrder", this.replenishId, this.mHandler,
                        ReplenishActivity.HANLER_GET);
                    this.showLoadingDialog();
                }
            }
        }
    }

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#initAction()
     */
    @Override
    protected void initAction() {
    	mEtMaterial.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field disables submit. An insertion (before 0, count at least 1)
				// enables it only when a date is already shown. Edits that replace text without
				// emptying the field leave the button as it was.
				if (s.length() == 0) {
					UIOperationUtility.setButtonUI(ReplenishActivity.this, btn_submit, false);
                } else if (before == 0 && count >= 1) {
                    String strDate = tv_date.getText().toString().trim();
                    if (!(strDate.equals(""))) {
                    	UIOperationUtility.setButtonUI(ReplenishActivity.this, btn_submit, true);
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

    public void showDatePickerDialog() {
        Calendar c = Calendar.getInstance();
        int tmpYear;
        // year 0 means no date has been picked, so the dialog opens on today; otherwise it reopens
        // on the last choice.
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

    /**
     * Static so it holds no implicit reference to the activity; it fetches the activity from the
     * base handler on each message and ignores the message when that returns null.
     */
    private static class MyActivityHandler extends BaseActivityHandler {

        public MyActivityHandler(ReplenishActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ReplenishActivity activity = (ReplenishActivity)this.mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case ReplenishActivity.HANLER_SUBMIT:
                        Intent intent = new Intent();
                        // setResult has to run before submitCallBack, which may call finish, so
                        // that the result reaches the caller. The new record's id is read from the
                        // "key" entry of the message data.
                        intent.putExtra("position", activity.mPosition);
                        String replenishId = msg.getData().getString("key");
                        intent.putExtra("replenishId", replenishId);
                        activity.setResult(OrderFragment.CODE_RESULT_REPLENISH, intent);
                        activity.submitCallBack((String)msg.obj);
                        activity.dismissLoadingDialog();
                        break;
                    case ReplenishActivity.HANLER_GET:
                        activity.getCallBack((String)msg.obj);
                        activity.dismissLoadingDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void getCallBack(String obj) {
        try {
            JSONObject param = new JSONObject(obj);
            // A non-empty ReplenishInfo marks an existing record: the date and material are shown
            // and locked, the status panel appears and the submit button becomes a back button. A
            // missing key throws JSONException, which is only printed, and the form stays
            // editable.
            if (!param.getString("ReplenishInfo").equals("")) {
                this.tv_date.setText(param.getString("ReachTime"));
                tv_date.setEnabled(false);
                mEtMaterial.setText(param.getString("ReplenishInfo"));
                mEtMaterial.setEnabled(false);
                String statue = param.getString("Statue");
                String statueValue = "";
                // The three status codes map to the labels pending confirmation, confirmed and
                // cancelled; any other code leaves the status field empty.
                if (statue.equals("540001")) {
                    statueValue = "待确认";
                }
                if (statue.equals("540002")) {
                    statueValue = "已确认";
                }
                if (statue.equals("540003")) {
                    statueValue = "取消";
                }
                this.et_result.setText(statueValue);
                this.et_result.setEnabled(false);
                this.result_layout.setVisibility(View.VISIBLE);
                this.result_layout_line.setVisibility(View.VISIBLE);
                btn_submit.setText("返回");
                // Replaces the activity-wide listener that ViewUtil bound, so the button now only
                // closes the screen and no longer submits.
                btn_submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void submitCallBack(String obj) {
        // Success is judged by whether the reply text contains the word for success. On success
        // the screen closes; otherwise it stays open so the user can submit again.
        if (obj.indexOf("成功") >= 0) {
            ToastUtility.getInstance(this,
                this.getString(R.string.replenishment_apply_success)).showLongToast();
            this.finish();
        } else {
            ToastUtility.getInstance(this, this.getString(R.string.replenishment_apply_fail))
                .showLongToast();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_date:
                showDatePickerDialog();
                break;
            case R.id.btn_submit:
                try {
                    // ServantID comes from the saved user, WorkOrderID from the intent and
                    // ReachTime from getDateStr. The reply arrives as HANLER_SUBMIT, where the
                    // loading dialog is dismissed.
                    JSONObject param = new JSONObject();
                    param.put("ServantID", this.getSavedUserId());
                    param.put("WorkOrderID", this.id);
                    param.put("ReplenishInfo", mEtMaterial.getText().toString().trim());
                    param.put("ReachTime", this.getDateStr());
                    HttpHelper.httpPost("ReplenishmentOrder", "ReplenishmentOrderSaveOperation",
                        param.toString(), this.mHandler, ReplenishActivity.HANLER_SUBMIT);
                    this.showLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        this.tv_date.setText(this.getDateStr());
        if (mEtMaterial.getText().length() >= 1) {
        	UIOperationUtility.setButtonUI(this, btn_submit, true);
        }
    }

    private String getDateStr() {
        // The result is not zero-padded: year Y, month 2, day 5 gives "Y-3-5".
        return this.year + "-" + (this.month + 1) + "-" + this.day;
    }

}
