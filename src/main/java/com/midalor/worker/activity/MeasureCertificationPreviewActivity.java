/*
 * Displays a measurement acceptance form fetched by its receiving-report id. initView binds each
 * value view, tags it with a key constant and hangs the sections under collapsible
 * CheckItemHeadView headers, which all start expanded. initData issues an HTTP GET whose response
 * string comes back through the handler. There HttpResolveUtility turns it into a Bundle, and
 * setUIData hands each view and that bundle to UIOperationUtility. Only the first returned image
 * is previewed, and tapping it opens the full-screen image viewer.
 */
package com.midalor.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.FileJsonEntity;
import com.midalor.worker.http.AcceptanceFormCode;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.http.HttpResolveUtility;
import com.midalor.worker.util.UIOperationUtility;
import com.midalor.worker.util.imagesPreview.ImagePreviewActivity;
import com.midalor.worker.view.CertificationItemView;
import com.midalor.worker.view.CheckItemHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing AcceptanceFormCode brings its CODE_KEY_ and MSG_WHAT_ constants into scope without
 * qualification.
 */
public class MeasureCertificationPreviewActivity extends BaseActivity implements
        View.OnClickListener, AcceptanceFormCode {

    private ImageView mIvTitleBack = null;

    // 客户基本信息头部
    private CheckItemHeadView mCihvModelBaseinfo = null;

    private TextView mTvCustomerName = null;
    private TextView mTvCustomerPhone = null;
    private TextView mTvCustomerAddress = null;

    // 照片
    private CheckItemHeadView mCihvModelImage = null;
    private ImageView mIvPreview = null;

    // 找平与否
    private CheckItemHeadView mCihvModelFindHorizontal = null;
    private CertificationItemView mCivFindHorizontalOrNot = null;

    // 地面信息头部
    private CheckItemHeadView mCihvModelFloorInfo = null;

    // 地面信息类型
    private CertificationItemView mCivFloorType = null;
    // 地坪总长
    private EditText mEtFloorTotal = null;

    // 配件费信息头部
    private CheckItemHeadView mCihvModelAccessoryInfo = null;

    // 踢脚线总数量
    private EditText mEtSkirtingAmount = null;

    // 踢脚线类型
    private CertificationItemView mCivSkirtingType = null;

    // 胶条
    private TextView mTvTieAmount = null;
    // 地毯
    private TextView mTvMatAmount = null;
    // 阴角数量
    private TextView mTvNegativeCornerAmount = null;
    // 关门角数量
    private TextView mTvCloseSideAmount = null;
    // 大直角数量
    private TextView mTvBigRightAngleAmount = null;
    // 平口扣数量
    private TextView mTvFlatButtonAmount = null;

    // 消息处理器
    private MyActivityHandler mHandler = null;

    // 受理通知单ID
    private String mStrReceivingReportId = "";

    // 测量图片区域
    View mIncludeMeasurePicture = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_measure_certification_view);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mIvTitleBack = (ImageView) findViewById(R.id.iv_title_back);

        // 客户信息条目
        LinearLayout llBaseinfo = (LinearLayout) findViewById(R.id.ll_baseInfo);
        mCihvModelBaseinfo = (CheckItemHeadView) findViewById(R.id.cihv_model_baseinfo);
        mTvCustomerName = (TextView) findViewById(R.id.tv_baseinfo_name_fill);
        // Each value view gets a CODE_KEY_ constant as its tag. setUIData later passes the view
        // together with the whole response bundle, so the tag is the only per-field key this class
        // sets.
        mTvCustomerName.setTag(CODE_KEY_CUSTOMER_NAME);

        ((TextView) findViewById(R.id.tv_baseinfo_phone_title))
                .setText(R.string.customer_phone);
        mTvCustomerPhone = (TextView) findViewById(R.id.tv_baseinfo_phone_fill);
        mTvCustomerPhone.setTag(CODE_KEY_CUSTOMER_PHONE);

        ((TextView) findViewById(R.id.tv_baseinfo_address_title))
                .setText(R.string.customer_address);

        mTvCustomerAddress = (TextView) findViewById(R.id.tv_baseinfo_address_fill);
        mTvCustomerAddress.setTag(CODE_KEY_CUSTOMER_ADDRESS);

        // Each header receives its body through setDetail and starts expanded. Its click listener
        // is this activity, where onClick flips the show state for that header's id.
        mCihvModelBaseinfo.setDetail(llBaseinfo);
        mCihvModelBaseinfo.setShowDetail(true);
        mCihvModelBaseinfo.setOnClickListener(this);

        // 图片
        mCihvModelImage = (CheckItemHeadView) findViewById(R.id.cihv_model_image);
        // The whole picture block is the image header's detail, while only mIvPreview reacts to
        // taps.
        mIncludeMeasurePicture = findViewById(R.id.ll_measure_picture);
        mIvPreview = (ImageView) findViewById(R.id.iv_measure_view_image_preview);
        mCihvModelImage.setTitle(getString(R.string.image_certification));
        mCihvModelImage.setDetail(mIncludeMeasurePicture);
        mCihvModelImage.setShowDetail(true);
        mCihvModelImage.setOnClickListener(this);

        // 找平与否
        mCihvModelFindHorizontal =
                (CheckItemHeadView) findViewById(
                        R.id.cihv_model_measure_view_find_horizontal);
        mCivFindHorizontalOrNot =
                (CertificationItemView) findViewById(
                        R.id.civ_measure_fill_find_horizontal_or_not);
        // This item view is both a tagged value field and, by itself, the entire detail of the
        // find-horizontal header.
        mCivFindHorizontalOrNot.setTag(CODE_KEY_FIND_HORIZONTAL_OR_NOT);
        mCihvModelFindHorizontal.setTitle(getString(R.string.find_horizontal_or_not));
        mCihvModelFindHorizontal.setDetail(mCivFindHorizontalOrNot);
        mCihvModelFindHorizontal.setShowDetail(true);
        mCihvModelFindHorizontal.setOnClickListener(this);

        // 地面信息条目
        mCihvModelFloorInfo = (CheckItemHeadView) findViewById(R.id.cihv_model_floor_info);
        View includeFloorInfo = findViewById(R.id.ll_floor_info);
        mCivFloorType = (CertificationItemView) findViewById(R.id.civ_measure_fill_floor_type);
        mCivFloorType.setTag(CODE_KEY_FLOOR_TYPE);
        mEtFloorTotal = (EditText) findViewById(R.id.et_floor_total);
        mEtFloorTotal.setTag(CODE_KEY_FLOOR_TOTAL);

        mCihvModelFloorInfo.setTitle(getString(R.string.floor_info));
        mCihvModelFloorInfo.setDetail(includeFloorInfo);
        mCihvModelFloorInfo.setShowDetail(true);
        mCihvModelFloorInfo.setOnClickListener(this);

        // 配件信息条目
        mCihvModelAccessoryInfo =
                (CheckItemHeadView) findViewById(R.id.cihv_model_accessory_info);
        View includeAccessoryInfo = findViewById(R.id.ll_accessory_info);
        mEtSkirtingAmount = (EditText) findViewById(R.id.et_skirting_total);
        mEtSkirtingAmount.setTag(CODE_KEY_SKIRTING_TOTAL);
        mCivSkirtingType = (CertificationItemView) findViewById(R.id.civ_measure_fill_skirting_type);
        mCivSkirtingType.setTag(CODE_KEY_SKIRTING_TYPE);

        // The six accessory amounts are plain TextViews, each tagged with its own key and filled
        // only from the response.
        mTvTieAmount = (TextView) findViewById(R.id.tv_tie_amount);
        mTvTieAmount.setTag(CODE_KEY_TIE_TOTAL);

        mTvMatAmount = (TextView) findViewById(R.id.tv_mat_amount);
        mTvMatAmount.setTag(CODE_KEY_MAT_TOTAL);

        mTvNegativeCornerAmount = (TextView) findViewById(R.id.tv_negative_corner_amount);
        mTvNegativeCornerAmount.setTag(CODE_KEY_NEGATIVE_CORNER_AMOUNT);

        mTvCloseSideAmount = (TextView) findViewById(R.id.tv_close_side_amount);
        mTvCloseSideAmount.setTag(CODE_KEY_CLOSE_SIDE);

        mTvBigRightAngleAmount = (TextView) findViewById(R.id.tv_big_right_angle_amount);
        mTvBigRightAngleAmount.setTag(CODE_KEY_BIG_RIGHT_ANGLE);

        mTvFlatButtonAmount = (TextView) findViewById(R.id.tv_flat_button_amount);
        mTvFlatButtonAmount.setTag(CODE_KEY_FLAT_BUTTON);

        mCihvModelAccessoryInfo.setTitle(getString(R.string.accessory_info));
        mCihvModelAccessoryInfo.setDetail(includeAccessoryInfo);
        mCihvModelAccessoryInfo.setShowDetail(true);
        mCihvModelAccessoryInfo.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mHandler = new MyActivityHandler(this);

        // An empty id skips both the request and the loading dialog, leaving every field as the
        // layout defines it. The extra must be present, since equals is called on it directly.
        mStrReceivingReportId = getIntent().getStringExtra("receivingReportId");

        if (!mStrReceivingReportId.equals("")) {
            // 网络请求
            HttpHelper.httpGet("WorkReceivingReport", mStrReceivingReportId, mHandler,
                    MSG_WHAT_RESPONSE_GET_CERTIFICATION);

            // 显示进度对话框
            super.showLoadingDialog();
        }

    }

    @Override
    protected void initAction() {
        mIvTitleBack.setOnClickListener(this);
        // The headers already received this listener in initView; only the back arrow and the
        // preview image are wired here.
        mIvPreview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each header case inverts only its own isShowDetail, so a tap collapses an open section
        // or expands a closed one without affecting the others.
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;

            case R.id.cihv_model_baseinfo:
                mCihvModelBaseinfo.setShowDetail(!mCihvModelBaseinfo.isShowDetail());
                break;

            // 图片集合
            case R.id.cihv_model_image:
                mCihvModelImage.setShowDetail(!mCihvModelImage.isShowDetail());
                break;

            // 图片缩略图
            case R.id.iv_measure_view_image_preview:
                // A non-empty content description is the test that an image has been shown, but
                // the path handed to the viewer is read from the tag. The viewer gets a
                // one-element list under "paths", matching the single previewed image.
                String strPath = mIvPreview.getContentDescription().toString();
                if (!"".equals(strPath)) {
                    Intent intentPreview = new Intent();
                    intentPreview.setClass(this, ImagePreviewActivity.class);
                    ArrayList<String> list = new ArrayList<String>();
                    String imagePath = (String) mIvPreview.getTag();
                    list.add(imagePath);
                    intentPreview.putStringArrayListExtra("paths", list);
                    startActivity(intentPreview);
                }
                break;

            // 地面信息头部
            case R.id.cihv_model_floor_info:
                mCihvModelFloorInfo.setShowDetail(!mCihvModelFloorInfo.isShowDetail());
                break;

            // 配件费头部
            case R.id.cihv_model_accessory_info:
                mCihvModelAccessoryInfo.setShowDetail(!mCihvModelAccessoryInfo
                        .isShowDetail());
                break;

            // 找平与否
            case R.id.cihv_model_measure_view_find_horizontal:
                mCihvModelFindHorizontal.setShowDetail(!mCihvModelFindHorizontal
                        .isShowDetail());
                break;
        }

    }

    /**
     * Uses the same weak-reference pattern as the main screen's handler: once the activity is
     * gone, the response is ignored.
     */
    private static class MyActivityHandler extends BaseActivityHandler {

        public MyActivityHandler(MeasureCertificationPreviewActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MeasureCertificationPreviewActivity activity = (MeasureCertificationPreviewActivity) mWeakReference
                    .get();

            if (activity != null) {
                // obj is cast to String before the switch, so every message this handler receives
                // must carry a String or null in obj, whatever its what code.
                String strObj = (String) msg.obj;
                switch (msg.what) {
                    // 验收单数据返回
                    case MSG_WHAT_RESPONSE_GET_CERTIFICATION:
                        // 关闭进度对话框
                        activity.dismissLoadingDialog();

                        // A null bundle leaves every field untouched. Because the loading dialog
                        // was already closed above, a failed parse ends with the screen showing
                        // its layout defaults.
                        Bundle bundle = HttpResolveUtility.resolveCertificationData(strObj);
                        if (bundle != null) {
                            setUIData(activity, bundle);
                        }
                        break;
                }
            }

        }

        /**
         * Each field is filled by passing its view and the full bundle to UIOperationUtility, and
         * these calls do not depend on one another's order. Images arrive as a FileJsonEntity list
         * under "resource"; a response with three images previews only the one at index 0. The
         * method reads the activity's private views directly, which a nested class may do.
         */
        private void setUIData(MeasureCertificationPreviewActivity activity, Bundle bundle) {
            // 客户信息
            UIOperationUtility.setTextViewByBundle(activity.mTvCustomerName, bundle);
            UIOperationUtility.setTextViewByBundle(activity.mTvCustomerPhone, bundle);
            UIOperationUtility.setTextViewByBundle(activity.mTvCustomerAddress, bundle);

            // 找平与否
            UIOperationUtility.setCertificationItemViewByBundle(
                    activity.mCivFindHorizontalOrNot, bundle);

            // 照片
            List<FileJsonEntity> list = bundle
                    .getParcelableArrayList("resource");

            // 当前只取第一张图片
            if (list != null && list.size() > 0) {
                // With an empty list the preview keeps its initial image and content description.
                UIOperationUtility.setImageByEntity(activity.mIvPreview, list.get(0));
            }

            // 地面信息
            // 类型
            UIOperationUtility.setCertificationItemViewByBundle(activity.mCivFloorType, bundle);
            // 地坪总长
            UIOperationUtility.setTextViewByBundle(activity.mEtFloorTotal, bundle);

            // 配件信息
            // 踢脚线数量
            UIOperationUtility.setTextViewByBundle(activity.mEtSkirtingAmount, bundle);
            // 踢脚线类型
            UIOperationUtility
                    .setCertificationItemViewByBundle(activity.mCivSkirtingType, bundle);
            // 胶条
            UIOperationUtility.setTextViewByBundle(activity.mTvTieAmount, bundle);
            // 地毯
            UIOperationUtility.setTextViewByBundle(activity.mTvMatAmount, bundle);
            // 阴角
            UIOperationUtility.setTextViewByBundle(activity.mTvNegativeCornerAmount, bundle);
            // 关门角
            UIOperationUtility.setTextViewByBundle(activity.mTvCloseSideAmount, bundle);
            // 大直角
            UIOperationUtility.setTextViewByBundle(activity.mTvBigRightAngleAmount, bundle);
            // 平口扣
            UIOperationUtility.setTextViewByBundle(activity.mTvFlatButtonAmount, bundle);
        }
    }
}
