/*
 * Runs a measurement acceptance form that either creates a new report or loads and updates an
 * existing one, depending on whether the launching intent carries a report id. The init hooks find
 * the views and tag them with form keys, read customer and order data from the intent, and then
 * wire the listeners. With an id, an HTTP GET fills the form through the handler. On submit the
 * form is checked section by section, and the first incomplete section is expanded with a toast. A
 * picked image is uploaded first; the handler stores the upload response in the preview's content
 * description and calls commitOrder again, which then posts the JSON built by getUIData and closes
 * the screen with a result.
 */
package com.midalor.worker.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.FileJsonEntity;
import com.midalor.worker.entity.NodeJsonEntity;
import com.midalor.worker.http.AcceptanceFormCode;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.http.HttpResolveUtility;
import com.midalor.worker.util.ImageUtility;
import com.midalor.worker.util.NetworkUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;
import com.midalor.worker.util.imagesPreview.ImagePreviewActivity;
import com.midalor.worker.view.CertificationItemView;
import com.midalor.worker.view.CheckItemHeadView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class MeasureCertificationFillActivity extends BaseActivity implements OnClickListener, AcceptanceFormCode {

	private ImageView mIvTitleBack = null;

	private CheckItemHeadView mCihvModelBaseinfo = null;
	private TextView mTvCustomerName = null;
	private TextView mTvCustomerPhone = null;
	private TextView mTvCustomerAddress = null;
	/**
	 * Holds the check number. Only a new report sends it, as ReceivingCode. It gets no CODE_KEY
	 * tag because getUIData reads its text directly instead of building a node from it.
	 */
	private EditText mEtCheckNumber = null;
	private LinearLayout mLlCheckNumber = null;
    private View mViewCheckNumberLine = null;

	private CheckItemHeadView mCihvModelImage = null;
	/**
	 * The preview also holds form state. Its tag is the local path of a picked image, and its
	 * content description is the upload response. onClick, commitOrder and getUIData read both, so
	 * any code that changes the image must keep the two in step.
	 */
	private ImageView mIvPreview = null;

	private CheckItemHeadView mCihvFindHorizontalOrNot = null;
	private CertificationItemView mCivFindHorizontalOrNot = null;

	private CheckItemHeadView mCihvModelFloorInfo = null;
	private CertificationItemView mCivFloorType = null;
	private EditText mEtFloorTotal = null;

	private CheckItemHeadView mCihvModelAccessoryInfo = null;
	private EditText mEtSkirtingAmount = null;
	private CertificationItemView mCivSkirtingType = null;
	private EditText mTvTieAmount = null;
	private EditText mTvMatAmount = null;
	private EditText mTvNegativeCornerAmount = null;
	private EditText mTvCloseSideAmount = null;
	private EditText mTvBigRightAngleAmount = null;
	private EditText mTvFlatButtonAmount = null;

    /**
     * Twelve labels, two for each of the six accessory amount fields. When tapped they move focus
     * and the soft keyboard to their field. clickForFocus wires them only for a new report.
     */
    private TextView mTvFocus_1_1 = null;
    private TextView mTvFocus_1_2 = null;
    private TextView mTvFocus_2_1 = null;
    private TextView mTvFocus_2_2 = null;
    private TextView mTvFocus_3_1 = null;
    private TextView mTvFocus_3_2 = null;
    private TextView mTvFocus_4_1 = null;
    private TextView mTvFocus_4_2 = null;
    private TextView mTvFocus_5_1 = null;
    private TextView mTvFocus_5_2 = null;
    private TextView mTvFocus_6_1 = null;
    private TextView mTvFocus_6_2 = null;

	private Button mBtSubmit = null;

	/**
	 * Created in initData before any request is sent, so the GET, upload and submit responses
	 * always have a target.
	 */
	private MyActivityHandler mHandler = null;

	/**
	 * An empty string means a new report. initData turns a missing extra into "", so the later
	 * comparisons with "" and the equals call on this field work.
	 */
	private String mStrReceivingReportId = "";
	private String mStrWorkid = "";
	private String mUserId = "";

	private String mStrCustomerName = "";
	private String mStrCustomerPhone = "";
	private String mStrAddress = "";
	/**
	 * Taken from the intent's position extra, or -1 if that extra is absent. It is handed back
	 * unchanged in the result intent after a successful submit.
	 */
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_measure_certification_fill);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		// Only looks up views and sets static labels and tags. initData writes into
		// mTvCustomerName and the other fields found here, so this must run first.
		this.mIvTitleBack = (ImageView) this.findViewById(R.id.iv_title_back);

		LinearLayout llBaseinfo = (LinearLayout) this.findViewById(R.id.ll_baseInfo);
		this.mCihvModelBaseinfo = (CheckItemHeadView) this.findViewById(R.id.cihv_model_baseinfo);
		this.mTvCustomerName = (TextView) this.findViewById(R.id.tv_baseinfo_name_fill);
		// Each form field gets its CODE_KEY constant as its tag here. The same views are later
		// passed to UIOperationUtility, both to fill them from a loaded bundle and to build the
		// submitted nodes.
		this.mTvCustomerName.setTag(CODE_KEY_CUSTOMER_NAME);
		((TextView) this.findViewById(R.id.tv_baseinfo_phone_title)).setText(R.string.customer_phone);
		this.mTvCustomerPhone = (TextView) this.findViewById(R.id.tv_baseinfo_phone_fill);
		this.mTvCustomerPhone.setTag(CODE_KEY_CUSTOMER_PHONE);
		((TextView) this.findViewById(R.id.tv_baseinfo_address_title)).setText(R.string.customer_address);
		this.mTvCustomerAddress = (TextView) this.findViewById(R.id.tv_baseinfo_address_fill);
		this.mTvCustomerAddress.setTag(CODE_KEY_CUSTOMER_ADDRESS);
		this.mEtCheckNumber = (EditText) this.findViewById(R.id.et_check_number_measure);
		this.mLlCheckNumber = (LinearLayout) this.findViewById(R.id.ll_check_number_measure);
        this.mViewCheckNumberLine = this.findViewById(R.id.view_check_number_line);
		// Each CheckItemHeadView is given the layout it folds and starts expanded. Its clicks go
		// to onClick, which flips its expanded state.
		this.mCihvModelBaseinfo.setDetail(llBaseinfo);
		this.mCihvModelBaseinfo.setShowDetail(true);
		this.mCihvModelBaseinfo.setOnClickListener(this);

		this.mCihvModelImage = (CheckItemHeadView) this.findViewById(R.id.cihv_model_image);
		View includeMeasurePicture = this.findViewById(R.id.ll_measure_picture);
		this.mIvPreview = (ImageView) this.findViewById(R.id.iv_measure_view_image_preview);
		this.mCihvModelImage.setTitle(this.getString(R.string.image_certification));
		this.mCihvModelImage.setDetail(includeMeasurePicture);
		this.mCihvModelImage.setShowDetail(true);
		this.mCihvModelImage.setOnClickListener(this);

		this.mCihvFindHorizontalOrNot = (CheckItemHeadView) this.findViewById(R.id.cihv_model_find_horizontal_or_not);
		this.mCivFindHorizontalOrNot = (CertificationItemView) this.findViewById(R.id.civ_measure_fill_find_horizontal_or_not);
		// The answer views for horizontal, floor type and skirting type are read through getValue,
		// both by the completion checks and when nodes are built.
		this.mCivFindHorizontalOrNot.setTag(CODE_KEY_FIND_HORIZONTAL_OR_NOT);
		this.mCihvFindHorizontalOrNot.setTitle(this.getString(R.string.find_horizontal_or_not));
		this.mCihvFindHorizontalOrNot.setDetail(this.mCivFindHorizontalOrNot);
		this.mCihvFindHorizontalOrNot.setShowDetail(true);
		this.mCihvFindHorizontalOrNot.setOnClickListener(this);

		this.mCihvModelFloorInfo = (CheckItemHeadView) this.findViewById(R.id.cihv_model_floor_info);
		View includeFloorInfo = this.findViewById(R.id.ll_floor_info);
		this.mCivFloorType = (CertificationItemView) this.findViewById(R.id.civ_measure_fill_floor_type);
		this.mCivFloorType.setTag(CODE_KEY_FLOOR_TYPE);
		this.mEtFloorTotal = (EditText) this.findViewById(R.id.et_floor_total);
		this.mEtFloorTotal.setTag(CODE_KEY_FLOOR_TOTAL);
		this.mCihvModelFloorInfo.setTitle(this.getString(R.string.floor_info));
		this.mCihvModelFloorInfo.setDetail(includeFloorInfo);
		this.mCihvModelFloorInfo.setShowDetail(true);
		this.mCihvModelFloorInfo.setOnClickListener(this);

		this.mCihvModelAccessoryInfo = (CheckItemHeadView) this.findViewById(R.id.cihv_model_accessory_info);
		View includeAccessoryInfo = this.findViewById(R.id.ll_accessory_info);
		this.mEtSkirtingAmount = (EditText) this.findViewById(R.id.et_skirting_total);
		this.mEtSkirtingAmount.setTag(CODE_KEY_SKIRTING_TOTAL);
		this.mCivSkirtingType = (CertificationItemView) this.findViewById(R.id.civ_measure_fill_skirting_type);
		this.mCivSkirtingType.setTag(CODE_KEY_SKIRTING_TYPE);
		this.mTvTieAmount = (EditText) this.findViewById(R.id.tv_tie_amount);
		this.mTvTieAmount.setTag(CODE_KEY_TIE_TOTAL);
		this.mTvMatAmount = (EditText) this.findViewById(R.id.tv_mat_amount);
		this.mTvMatAmount.setTag(CODE_KEY_MAT_TOTAL);
		this.mTvNegativeCornerAmount = (EditText) this.findViewById(R.id.tv_negative_corner_amount);
		this.mTvNegativeCornerAmount.setTag(CODE_KEY_NEGATIVE_CORNER_AMOUNT);
		this.mTvCloseSideAmount = (EditText) this.findViewById(R.id.tv_close_side_amount);
		this.mTvCloseSideAmount.setTag(CODE_KEY_CLOSE_SIDE);
		this.mTvBigRightAngleAmount = (EditText) this.findViewById(R.id.tv_big_right_angle_amount);
		this.mTvBigRightAngleAmount.setTag(CODE_KEY_BIG_RIGHT_ANGLE);
		this.mTvFlatButtonAmount = (EditText) this.findViewById(R.id.tv_flat_button_amount);
		this.mTvFlatButtonAmount.setTag(CODE_KEY_FLAT_BUTTON);
		this.mCihvModelAccessoryInfo.setTitle(this.getString(R.string.accessory_info));
		this.mCihvModelAccessoryInfo.setDetail(includeAccessoryInfo);
		this.mCihvModelAccessoryInfo.setShowDetail(true);
		this.mCihvModelAccessoryInfo.setOnClickListener(this);

		this.mBtSubmit = (Button) this.findViewById(R.id.bt_measure_certification_submit);

        this.mTvFocus_1_1 = (TextView) this.findViewById(R.id.tv_focus_1_1);
        this.mTvFocus_1_2 = (TextView) this.findViewById(R.id.tv_focus_1_2);
        this.mTvFocus_2_1 = (TextView) this.findViewById(R.id.tv_focus_2_1);
        this.mTvFocus_2_2 = (TextView) this.findViewById(R.id.tv_focus_2_2);
        this.mTvFocus_3_1 = (TextView) this.findViewById(R.id.tv_focus_3_1);
        this.mTvFocus_3_2 = (TextView) this.findViewById(R.id.tv_focus_3_2);
        this.mTvFocus_4_1 = (TextView) this.findViewById(R.id.tv_focus_4_1);
        this.mTvFocus_4_2 = (TextView) this.findViewById(R.id.tv_focus_4_2);
        this.mTvFocus_5_1 = (TextView) this.findViewById(R.id.tv_focus_5_1);
        this.mTvFocus_5_2 = (TextView) this.findViewById(R.id.tv_focus_5_2);
        this.mTvFocus_6_1 = (TextView) this.findViewById(R.id.tv_focus_6_1);
        this.mTvFocus_6_2 = (TextView) this.findViewById(R.id.tv_focus_6_2);
    }

	@Override
	protected void initData() {
		// Must exist before HttpHelper.httpGet below, which is given this handler to deliver the
		// loaded report.
		this.mHandler = new MyActivityHandler(this);

		Intent intent = this.getIntent();
		this.mStrReceivingReportId = intent.getStringExtra("receivingReportId");
		if (this.mStrReceivingReportId == null) {
			this.mStrReceivingReportId = "";
		}
		this.mStrWorkid = intent.getStringExtra("workid");
		this.mUserId = intent.getStringExtra("userId");
		this.mStrCustomerName = intent.getStringExtra("username");
		this.mTvCustomerName.setText(this.mStrCustomerName);
		this.mStrCustomerPhone = intent.getStringExtra("customerPhone");
		this.mTvCustomerPhone.setText(this.mStrCustomerPhone);
		this.mStrAddress = intent.getStringExtra("address");
		this.mTvCustomerAddress.setText(this.mStrAddress);
		// Any extra other than receivingReportId may be absent and stay null; only the report id
		// is normalised.
		this.mPosition = intent.getIntExtra("position", -1);

		// A missing or empty receivingReportId opens a new report. Any other
		// id loads that report with request code 3, hides the check-number row and relabels the
		// button, so the form acts as an update. Without a network the activity closes at once,
		// because the report cannot be loaded.
		if (!this.mStrReceivingReportId.equals("")) {
			if (!NetworkUtility.isConnect(this.getApplicationContext())) {
				ToastUtility.getInstance(this, R.string.err_init_fail).showLongToast();
				this.finish();
			} else {
				this.mViewCheckNumberLine.setVisibility(View.GONE);
				this.mLlCheckNumber.setVisibility(View.GONE);
				this.mBtSubmit.setText(this.getString(R.string.update));
				HttpHelper.httpGet("WorkReceivingReport", this.mStrReceivingReportId, this.mHandler, MSG_WHAT_RESPONSE_GET_CERTIFICATION);
				// The response comes back on mHandler as MSG_WHAT_RESPONSE_GET_CERTIFICATION.
				// There the loading dialog is dismissed and setUIData fills the form.
				super.showLoadingDialog();
			}
		}
	}


	@Override
	protected void initAction() {
		// Runs after initData, because its last step reads mStrReceivingReportId, which initData
		// sets.
		this.mIvTitleBack.setOnClickListener(this);
		this.mIvPreview.setOnClickListener(this);
		this.mBtSubmit.setOnClickListener(this);

        // Each of the six accessory amount fields clears a lone 0 when it gains focus and restores
        // 0 when it loses focus while empty.
        this.mTvTieAmount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                autoDeleteOrCompleteZero(MeasureCertificationFillActivity.this.mTvTieAmount, hasFocus);
            }
        });
        this.mTvFlatButtonAmount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                autoDeleteOrCompleteZero(MeasureCertificationFillActivity.this.mTvFlatButtonAmount, hasFocus);
            }
        });
        this.mTvMatAmount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                autoDeleteOrCompleteZero(MeasureCertificationFillActivity.this.mTvMatAmount, hasFocus);
            }
        });
        this.mTvNegativeCornerAmount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                autoDeleteOrCompleteZero(MeasureCertificationFillActivity.this.mTvNegativeCornerAmount, hasFocus);
            }
        });
        this.mTvCloseSideAmount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                autoDeleteOrCompleteZero(MeasureCertificationFillActivity.this.mTvCloseSideAmount, hasFocus);
            }
        });
        this.mTvBigRightAngleAmount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                autoDeleteOrCompleteZero(MeasureCertificationFillActivity.this.mTvBigRightAngleAmount, hasFocus);
            }
        });

        // The focus labels react only for a new report. In update mode they have no listener, so
        // tapping them does nothing.
        if("".equals(this.mStrReceivingReportId)) {
            this.clickForFocus();
        }
    }

    /**
     * Example: a field showing 0 gains focus and becomes empty, so typing replaces the zero. If it
     * is left empty, it shows 0 again once focus leaves. Any other text, such as 05 or a single
     * space, is left as it is in both directions.
     */
    private void autoDeleteOrCompleteZero(EditText et, boolean hasFocus) {
        if(hasFocus) {
            if("0".equals(et.getText().toString())) {
                et.setText("");
            }
        } else {
            if("".equals(et.getText().toString())) {
                et.setText("0");
            }
        }
    }

    // click the text, line focus on the editText
    private void clickForFocus() {
        // Each listener first requests focus and then asks InputMethodManager, with SHOW_FORCED,
        // to show the keyboard for that same field. Both labels of a pair target the same field.
        this.mTvFocus_1_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvTieAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvTieAmount, InputMethodManager.SHOW_FORCED);
            }
        });
        this.mTvFocus_1_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvTieAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvTieAmount, InputMethodManager.SHOW_FORCED);
            }
        });

        this.mTvFocus_2_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvFlatButtonAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvFlatButtonAmount, InputMethodManager.SHOW_FORCED);
            }
        });
        this.mTvFocus_2_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvFlatButtonAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvFlatButtonAmount, InputMethodManager.SHOW_FORCED);
            }
        });

        this.mTvFocus_3_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvMatAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvMatAmount, InputMethodManager.SHOW_FORCED);
            }
        });
        this.mTvFocus_3_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvMatAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvMatAmount, InputMethodManager.SHOW_FORCED);
            }
        });

        this.mTvFocus_4_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvNegativeCornerAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvNegativeCornerAmount, InputMethodManager.SHOW_FORCED);
            }
        });
        this.mTvFocus_4_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvNegativeCornerAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvNegativeCornerAmount, InputMethodManager.SHOW_FORCED);
            }
        });

        this.mTvFocus_5_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvCloseSideAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvCloseSideAmount, InputMethodManager.SHOW_FORCED);
            }
        });
        this.mTvFocus_5_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvCloseSideAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvCloseSideAmount, InputMethodManager.SHOW_FORCED);
            }
        });

        this.mTvFocus_6_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvBigRightAngleAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvBigRightAngleAmount, InputMethodManager.SHOW_FORCED);
            }
        });
        this.mTvFocus_6_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureCertificationFillActivity.this.mTvBigRightAngleAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeasureCertificationFillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MeasureCertificationFillActivity.this.mTvBigRightAngleAmount, InputMethodManager.SHOW_FORCED);
            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery picks count only with RESULT_OK. The chosen path goes into the
		// preview's tag, which is what commitOrder later uploads.
		if (resultCode == RESULT_OK) {
			String imagePath;
			Uri uriCameraImage;
			Uri uriGalleryImage;
			switch (requestCode) {
			case ImageUtility.CODE_ACTIVITY_REQUEST_CAMERA:
				// The camera result reads the Uri kept in ImageUtility.mCameraPhotoPathUri, not
				// the returned intent.
				uriCameraImage = ImageUtility.mCameraPhotoPathUri;
				x.image().bind(this.mIvPreview, uriCameraImage.getPath());
				this.mIvPreview.setTag(uriCameraImage.getPath());
				break;
			case ImageUtility.CODE_ACTIVITY_REQUEST_GALLERY:
				// The gallery returns a content Uri in data, which ImageUtility turns into a file
				// path before binding and tagging.
				uriGalleryImage = data.getData();
				imagePath = ImageUtility.getImagePathFromUri(this, uriGalleryImage);
				x.image().bind(this.mIvPreview, imagePath);
				this.mIvPreview.setTag(imagePath);
				break;
			default:
				break;
			}
		}

		// Checked outside the RESULT_OK branch, because the preview screen answers with its own
		// delete result code.
		if (requestCode == ImagePreviewActivity.CODE_ACTIVITY_REQUEST_PREVIEW && resultCode == ImagePreviewActivity.CODE_ACTIVITY_RESULT_DELETE) {
			// remove image
			List<String> list = data.getStringArrayListExtra("paths");
			// Only an empty, non-null path list resets the preview. This mirrors the confirmed
			// delete in showPreAndDelDialog: the tag becomes null, so the next tap opens the
			// picker, and clearing the content description drops any earlier upload response.
			if (list != null && list.size() == 0) {
				this.mIvPreview.setContentDescription("");
				this.mIvPreview.setTag(null);
				this.mIvPreview.setImageResource(R.drawable.btn_upload);
				this.mIvPreview.setScaleType(ScaleType.CENTER_INSIDE);
			}
		}
	}

	/**
	 * A CertificationItemView counts as answered when getValue returns anything other than the
	 * empty string.
	 */
	private boolean isFindHorizontalCompleted() {
		return !"".equals(this.mCivFindHorizontalOrNot.getValue());
	}

	private boolean isFloorInfoCompleted() {
		// Needs both a floor type and a floor total that passes
		// UIOperationUtility.isContentCompleted.
		return !"".equals(this.mCivFloorType.getValue()) && UIOperationUtility.isContentCompleted(this.mEtFloorTotal);
	}

	/**
	 * Needs a skirting type, and all seven amount fields must pass
	 * UIOperationUtility.isContentCompleted together.
	 */
	private boolean isAccessoryInfoCompleted() {
		return !"".equals(this.mCivSkirtingType.getValue()) &&
				UIOperationUtility.isContentCompleted(this.mEtSkirtingAmount, this.mTvTieAmount, this.mTvFlatButtonAmount, this.mTvMatAmount,
						this.mTvNegativeCornerAmount, this.mTvCloseSideAmount, this.mTvBigRightAngleAmount);
	}

	private boolean isMeasurePictureCompleted() {
		return true;
	}

	/**
	 * Input made only of whitespace counts as empty, matching the trim that getUIData applies
	 * before sending the code.
	 */
	private boolean isCheckNumberCompleted() {
		return !"".equals(this.mEtCheckNumber.getText().toString().trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			this.finish();
			break;
		case R.id.cihv_model_baseinfo:
			this.mCihvModelBaseinfo.setShowDetail(this.mCihvModelBaseinfo.isShowDetail() ? false : true);
			break;
		case R.id.cihv_model_image:
			this.mCihvModelImage.setShowDetail(this.mCihvModelImage.isShowDetail() ? false : true);
			break;
		case R.id.iv_measure_view_image_preview:
			Object tag = this.mIvPreview.getTag();
			if (tag == null) {
				ImageUtility.showImageDialog(this, false);
			} else {
				this.showPreAndDelDialog();
			}

			break;
		case R.id.cihv_model_find_horizontal_or_not:
			this.mCihvFindHorizontalOrNot.setShowDetail(this.mCihvFindHorizontalOrNot.isShowDetail() ? false : true);
			break;
		case R.id.cihv_model_floor_info:
			this.mCihvModelFloorInfo.setShowDetail(this.mCihvModelFloorInfo.isShowDetail() ? false : true);
			break;
		case R.id.cihv_model_accessory_info:
			this.mCihvModelAccessoryInfo.setShowDetail(this.mCihvModelAccessoryInfo.isShowDetail() ? false : true);
			break;
		case R.id.bt_measure_certification_submit:
		    // All five flags are computed before any branch. Each break below leaves the switch,
		    // so showSubmitConfirmDialog is reached only when no branch breaks.
		    boolean flagCheckNumber = this.isCheckNumberCompleted();
			boolean flagImage = this.isMeasurePictureCompleted();
			boolean flagFindHorizontal = this.isFindHorizontalCompleted();
			boolean flagFloorInfo = this.isFloorInfoCompleted();
			boolean flagAccessoryInfo = this.isAccessoryInfoCompleted();

            if (!flagCheckNumber || !flagImage || !flagFindHorizontal || !flagFloorInfo || !flagAccessoryInfo) {
                // With no check number, the base info section is expanded alone. A new report
                // stops here with a toast. In update mode the row is hidden and the code is not
                // sent, so control falls through to the later checks.
                if (!flagCheckNumber) {
					this.mCihvModelBaseinfo.setShowDetail(true);
					this.mCihvModelImage.setShowDetail(false);
					this.mCihvFindHorizontalOrNot.setShowDetail(false);
					this.mCihvModelFloorInfo.setShowDetail(false);
					this.mCihvModelAccessoryInfo.setShowDetail(false);

	                if("".equals(this.mStrReceivingReportId)) {
	                    this.mEtCheckNumber.requestFocus();
	                    ToastUtility.getInstance(this, "验证码未填写，请补充完毕后重新提交").showShortToast();
                        break;
	                }
				}
                if (!flagImage) {
                    this.mCihvModelBaseinfo.setShowDetail(false);
                    this.mCihvModelImage.setShowDetail(true);
                    this.mCihvFindHorizontalOrNot.setShowDetail(false);
                    this.mCihvModelFloorInfo.setShowDetail(false);
                    this.mCihvModelAccessoryInfo.setShowDetail(false);
                    ToastUtility.getInstance(this, "测量图未填写完全，请补充完毕后重新提交").showShortToast();
                    break;
                } else if (!flagFindHorizontal) {
                    this.mCihvModelBaseinfo.setShowDetail(false);
                    this.mCihvModelImage.setShowDetail(false);
                    this.mCihvFindHorizontalOrNot.setShowDetail(true);
                    this.mCihvModelFloorInfo.setShowDetail(false);
                    this.mCihvModelAccessoryInfo.setShowDetail(false);
                    ToastUtility.getInstance(this, "是否找平未填写完全，请补充完毕后重新提交").showShortToast();
                    break;
                } else if (!flagFloorInfo) {
                    this.mCihvModelBaseinfo.setShowDetail(false);
                    this.mCihvModelImage.setShowDetail(false);
                    this.mCihvFindHorizontalOrNot.setShowDetail(false);
                    this.mCihvModelFloorInfo.setShowDetail(true);
                    this.mCihvModelAccessoryInfo.setShowDetail(false);
                    ToastUtility.getInstance(this, "地板信息未填写完全，请补充完毕后重新提交").showShortToast();
                    break;
                } else if (!flagAccessoryInfo) {
                    this.mCihvModelBaseinfo.setShowDetail(false);
                    this.mCihvModelImage.setShowDetail(false);
                    this.mCihvFindHorizontalOrNot.setShowDetail(false);
                    this.mCihvModelFloorInfo.setShowDetail(false);
                    this.mCihvModelAccessoryInfo.setShowDetail(true);
                    ToastUtility.getInstance(this, "辅料信息未填写完全，请补充完毕后重新提交").showShortToast();
                    break;
                }
            }
			// Reached when every flag is true, or in update mode when the only gap is the hidden
			// check number.
			this.showSubmitConfirmDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * A new report asks for confirmation before sending. An update sends at once without a dialog.
	 */
	private void showSubmitConfirmDialog() {
		if("".equals(this.mStrReceivingReportId)) {
			Builder builder = new Builder(this);
			AlertDialog confirmDialog = builder
					.setMessage(getString(R.string.submit_confirm))
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The loading dialog is shown before commitOrder starts the upload or
							// the post; the submit response handler later dismisses it.
							MeasureCertificationFillActivity.this.showLoadingDialog();
							MeasureCertificationFillActivity.this.commitOrder();
						}
					}).create();
			confirmDialog.show();
		} else {
			this.showLoadingDialog();
			this.commitOrder();
		}
	}

	/**
	 * Item 0 opens ImagePreviewActivity for the one tagged path, with a delete button;
	 * onActivityResult handles its delete result. Item 1 asks for confirmation and then resets the
	 * preview in place.
	 */
	private void showPreAndDelDialog() {
		String[] items = this.getResources().getStringArray(R.array.image_preview_delete);
		Builder dialog = new Builder(this);
		dialog.setTitle(R.string.image_operation);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(MeasureCertificationFillActivity.this, ImagePreviewActivity.class);
					intent.putExtra("isShowDeleteButton", true);
					ArrayList<String> list = new ArrayList<String>();
					// The tag is non-null here, because onClick opens this menu only when the
					// preview has a tag.
					list.add((String) MeasureCertificationFillActivity.this.mIvPreview.getTag());
					intent.putStringArrayListExtra("paths", list);
					MeasureCertificationFillActivity.this.startActivityForResult(intent, ImagePreviewActivity.CODE_ACTIVITY_REQUEST_PREVIEW);
					break;
				case 1:
					Builder dialogDelete = new Builder(MeasureCertificationFillActivity.this);
					dialogDelete.setTitle(R.string.image_delete_dialog_title);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both buttons share this listener; only the positive button clears
							// the image.
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								MeasureCertificationFillActivity.this.mIvPreview.setContentDescription("");
								MeasureCertificationFillActivity.this.mIvPreview.setTag(null);
								MeasureCertificationFillActivity.this.mIvPreview.setImageResource(R.drawable.btn_upload);
								MeasureCertificationFillActivity.this.mIvPreview.setScaleType(ScaleType.CENTER_INSIDE);
								break;
							default:
								break;
							}
						}
					};
					dialogDelete.setPositiveButton(R.string.ok, listener);
					dialogDelete.setNegativeButton(R.string.cancel, listener);
					dialogDelete.show();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Takes two passes when a new image is tagged. In the first pass the content description is
	 * empty and the tag is set, so the file is uploaded and nothing is posted. The handler then
	 * stores the upload response as the content description and calls commitOrder again. The
	 * description is no longer empty, so the form is posted. With no tag, the form is posted in
	 * the first pass.
	 */
	private void commitOrder() {
		boolean isNoUpload = true;
		Object tag = this.mIvPreview.getTag();
		if ((!"".equals(this.mIvPreview.getContentDescription().toString()) || tag == null)) {
			// do nothing

		} else {
			File file = new File((String) tag);
			// The upload uses getSavedUserId, while the posted JSON sends mUserId from the intent
			// as ServantID.
			ImageUtility.uploadImage(this.getSavedUserId(), file, this.mStrWorkid, "1", this.mHandler);
			isNoUpload = false;
		}

		if (isNoUpload) {
			// The submit response arrives on mHandler as MSG_WHAT_RESPONSE_SUBMIT.
			HttpHelper.httpPost("WorkReceivingReport", "SaveReceivingOperation", this.getUIData().toString(), this.mHandler, MSG_WHAT_RESPONSE_SUBMIT);
			super.showLoadingDialog();
		}
	}

	/**
	 * Builds the submitted JSON. A new report carries ReceivingCode and an Operations array of
	 * fourteen nodes in a fixed order. An update sends only the three ids and Resources.
	 */
	private JSONObject getUIData() {
		JSONObject jsonRoot = null;
		try {
			jsonRoot = new JSONObject();
			jsonRoot.put("ServantID", this.mUserId);
			jsonRoot.put("WorkOrderID", this.mStrWorkid);
			jsonRoot.put("ReceivingReportID", this.mStrReceivingReportId);
			if ("".equals(this.mStrReceivingReportId)) {
				jsonRoot.put("ReceivingCode", this.mEtCheckNumber.getText().toString().trim());
            }

			if ("".equals(this.mStrReceivingReportId)) {
				JSONArray jsonArray = new JSONArray();
				NodeJsonEntity nodeCustomerName = UIOperationUtility.getNodeJsonEntityFromTextView(this.mTvCustomerName);
				jsonArray.put(nodeCustomerName.getJson());
				NodeJsonEntity nodeCustomerPhone = UIOperationUtility.getNodeJsonEntityFromTextView(this.mTvCustomerPhone);
				jsonArray.put(nodeCustomerPhone.getJson());
				NodeJsonEntity nodeCustomerAddress = UIOperationUtility.getNodeJsonEntityFromTextView(this.mTvCustomerAddress);
				jsonArray.put(nodeCustomerAddress.getJson());
				NodeJsonEntity nodeFindHorizontalOrNot = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(this.mCivFindHorizontalOrNot);
				jsonArray.put(nodeFindHorizontalOrNot.getJson());
				NodeJsonEntity nodeFloorType = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(this.mCivFloorType);
				jsonArray.put(nodeFloorType.getJson());
				NodeJsonEntity nodeFloorTotal = UIOperationUtility.getNodeJsonEntityFromTextView(this.mEtFloorTotal);
				jsonArray.put(nodeFloorTotal.getJson());
				NodeJsonEntity nodeSkirtingTotal = UIOperationUtility.getNodeJsonEntityFromTextView(this.mEtSkirtingAmount);
				jsonArray.put(nodeSkirtingTotal.getJson());
				NodeJsonEntity nodeSkirtingType = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(this.mCivSkirtingType);
				jsonArray.put(nodeSkirtingType.getJson());
				NodeJsonEntity nodeTieTotal = UIOperationUtility.getNodeJsonEntityFromTextView(this.mTvTieAmount);
				jsonArray.put(nodeTieTotal.getJson());
				NodeJsonEntity nodeMatTotal = UIOperationUtility.getNodeJsonEntityFromTextView(this.mTvMatAmount);
				jsonArray.put(nodeMatTotal.getJson());
				NodeJsonEntity nodeNegativeCorner = UIOperationUtility.getNodeJsonEntityFromTextView(this.mTvNegativeCornerAmount);
				jsonArray.put(nodeNegativeCorner.getJson());
				NodeJsonEntity nodeCloseSide = UIOperationUtility.getNodeJsonEntityFromTextView(this.mTvCloseSideAmount);
				jsonArray.put(nodeCloseSide.getJson());
				NodeJsonEntity nodeBigRightAngle = UIOperationUtility.getNodeJsonEntityFromTextView(this.mTvBigRightAngleAmount);
				jsonArray.put(nodeBigRightAngle.getJson());
				NodeJsonEntity nodeFlatButton = UIOperationUtility.getNodeJsonEntityFromTextView(this.mTvFlatButtonAmount);
				jsonArray.put(nodeFlatButton.getJson());
				jsonRoot.put("Operations", jsonArray);
			}

			JSONArray jsonArrayRes = new JSONArray();
			String imagePath = this.mIvPreview.getContentDescription().toString();
			// A resource entry is added when an upload response is stored or the preview carries a
			// tag under key_tag_image_operation_id. Otherwise Resources is an empty array.
			Object operationIdTag = this.mIvPreview.getTag(R.id.key_tag_image_operation_id);
			if (!"".equals(imagePath) || operationIdTag != null) {
				FileJsonEntity fileJsonEntity = UIOperationUtility.getFileJsonEntityFromImageView(this.mIvPreview);
				jsonArrayRes.put(fileJsonEntity.getJson());
			}
			jsonRoot.put("Resources", jsonArrayRes);
		} catch (JSONException e) {
			// On JSONException the object built so far is returned, since jsonRoot is created
			// before any put.
			e.printStackTrace();
		}
		return jsonRoot;
	}

	/**
	 * Handles responses for the activity, reached through mWeakReference. When get returns null,
	 * the message is dropped after the base handling.
	 */
	private static class MyActivityHandler extends BaseActivityHandler {

		public MyActivityHandler(MeasureCertificationFillActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			MeasureCertificationFillActivity activity = (MeasureCertificationFillActivity) this.mWeakReference.get();
			if ((activity != null)) {
			    int what = msg.what;
				// msg.obj is cast to String for every message, before the what code is inspected.
				String strObj = (String) msg.obj;
				// The loaded report is handled before the switch, whose default branch leaves it
				// alone. setUIData runs only when resolveCertificationData returns a non-null
				// bundle; otherwise the form stays as initData left it.
				if (what == MSG_WHAT_RESPONSE_GET_CERTIFICATION) {
					activity.dismissLoadingDialog();
					Bundle bundle = HttpResolveUtility.resolveCertificationData(strObj);
					if (bundle != null) {
						this.setUIData(activity, bundle);
						activity.mBtSubmit.setBackgroundResource(R.drawable.selector_button_enable);
					}
				}
				switch (what) {
					case ImageUtility.MSG_WHAT_REQUEST_UPLOAD_IMAGE:
						// Storing the response here makes the second commitOrder pass skip the
						// upload and post the form.
						activity.mIvPreview.setContentDescription(strObj);
						activity.commitOrder();
						break;
					case MSG_WHAT_RESPONSE_SUBMIT:
						activity.dismissLoadingDialog();

                        // The toast starts with the button's current text, which initData changes
                        // to the update string for an existing report.
                        ToastUtility.getInstance(activity, activity.mBtSubmit.getText().toString() +
                                activity.getString(R.string.success)).showShortToast();

						Intent intent = new Intent();
						intent.putExtra("position", activity.mPosition);
						String reportId = msg.getData().getString("key");
						intent.putExtra("reportId", reportId);
						// Result code 1 returns the list position from the intent and the report
						// id that the response carries under the key "key".
						activity.setResult(1, intent);
						activity.finish();
						break;
					default:
						break;
				}
			}
		}

		/**
		 * Fills the existing views in place from the bundle, using the same views and tags that
		 * getUIData reads. The image comes from the parcelable list stored under "resource".
		 */
		private void setUIData(MeasureCertificationFillActivity activity, Bundle bundle) {
			UIOperationUtility.setTextViewByBundle(activity.mTvCustomerName, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mTvCustomerPhone, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mTvCustomerAddress, bundle);
			UIOperationUtility.setCertificationItemViewByBundle(activity.mCivFindHorizontalOrNot, bundle);
			@SuppressWarnings("unchecked")
			List<FileJsonEntity> list = bundle.getParcelableArrayList("resource");
			if (list != null) {
				// The preview holds one image, the first of the list. An empty list leaves the
				// preview unchanged.
				if (list.size() > 0) {
					UIOperationUtility.setImageByEntity(activity.mIvPreview, list.get(0));
				}
			}
			UIOperationUtility.setCertificationItemViewByBundle(activity.mCivFloorType, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mEtFloorTotal, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mEtSkirtingAmount, bundle);
			UIOperationUtility.setCertificationItemViewByBundle(activity.mCivSkirtingType, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mTvTieAmount, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mTvMatAmount, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mTvNegativeCornerAmount, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mTvCloseSideAmount, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mTvBigRightAngleAmount, bundle);
			UIOperationUtility.setTextViewByBundle(activity.mTvFlatButtonAmount, bundle);
		}
	}
}
