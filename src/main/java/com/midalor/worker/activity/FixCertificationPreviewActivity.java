/*
 * Shows a read-only installation acceptance form, which is fetched by id and laid out in
 * collapsible sections. initView binds every view and tags each field view with an
 * AcceptanceFormCode key. initData takes "receivingReportId" from the launching intent, sends an
 * HTTP GET whose reply goes to MyActivityHandler, and shows a loading dialog. The handler holds
 * the activity weakly, closes the dialog, parses the reply string into a Bundle and passes it to
 * setUIData. setUIData fills text fields, check items, value colours and up to four site photos.
 * Taps on a section header toggle its detail pane, and taps on a photo open a full-screen preview
 * of all photos.
 */
package com.midalor.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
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

import java.util.LinkedList;
import java.util.List;

/**
 * 安装验收单  安装数量  地板质量要求 配件质量要求
 */
public class FixCertificationPreviewActivity extends BaseActivity implements View.OnClickListener, AcceptanceFormCode {

    private ImageView mIvTitleBack = null ;

    // 基本信息
    private CheckItemHeadView mCihvModelBaseInfo = null ;
    private LinearLayout mLlBaseInfo = null ;// 基本信息详情
    private TextView mTvCustomerName = null ;
    private TextView mTvFixAddress = null ;
    private TextView mEtAccessoryAmount = null ;
    private TextView mEtFixArea = null ;
    private TextView mTvTieAmount = null ;
    private TextView mTvFixDate = null ;
    private TextView mTvDoneDate = null ;

    // 安装数量
    private CheckItemHeadView mCihvModelFixAmount = null ;

    // 地板质量要求
    private CheckItemHeadView mCihvModelFloorQualityRequesting = null ;
    private LinearLayout mLlFloorQualityRequestingDetail = null ; // 地板质量要求的详细信息
    private CertificationItemView mCivSurfaceSmoothOrNot = null ; // 表面是否平滑
    private CertificationItemView mCivGap = null ;// 缝隙
    private CertificationItemView mCivSurfaceNoBreak = null ; // 表面无损坏
    private CertificationItemView mCivWalkAreaNoNoise = null ; // 活动区域无异音

    // 配件质量要求
    private CheckItemHeadView mCihvModelAccessoryQualityRequesting = null ;
    private CertificationItemView mCivSkirtboardDoorGap = null ;// 踢脚线及门槛条缝隙符合标准
    private CertificationItemView mCivSkirtboardFloorSurfaceGap = null ;

    // 现场图片
    private CheckItemHeadView mCihvModelPictures = null ;
    private TableRow mTrPictures = null ;
    private ImageView mImageView1 = null ;
    private ImageView mImageView2 = null ;
    private ImageView mImageView3 = null ;
    private ImageView mImageView4 = null ;
    /**
     * Holds the four photo slots in display order; slot index i shows the i-th entry of the
     * "resource" list and is the position sent to the preview screen.
     */
    private ImageView [] mArrImage = null ;

    // 地板质量要求的控件集合
    private LinkedList<CertificationItemView> mQualityFloorViews = new LinkedList<CertificationItemView>() ;
    // 踢脚线质量要求的控件集合
    private LinkedList<CertificationItemView> mQualitySkirtingViews = new LinkedList<CertificationItemView>() ;

    /**
     * Created in initData and given to HttpHelper as the reply target, so it must exist before the
     * request is sent.
     */
    private MyActivityHandler mHandler = null ;
    /**
     * The message code that links the GET request in initData to its case in
     * MyActivityHandler.handleMessage.
     */
    private static final int HANDLER_GET_CHECK = 1 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist if the base class
        // looks them up while it is creating the screen.
        setContentView(R.layout.activity_fix_certification_preview);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {


        mIvTitleBack = (ImageView)findViewById(R.id.iv_back) ;
        // 基本信息
        mCihvModelBaseInfo = (CheckItemHeadView)findViewById(R.id.ll_baseInfo) ;
        mLlBaseInfo =  (LinearLayout)findViewById(R.id.ll_baseInfo_detail) ; // 基本信息详情
        mTvCustomerName = (TextView)findViewById(R.id.tv_fix_certification_preview_username) ;
        // Each field view gets an AcceptanceFormCode key as its tag, and setUIData later hands the
        // view to UIOperationUtility together with the parsed bundle.
        mTvCustomerName.setTag(CODE_KEY_FIX_CUSTOMER_NAME) ;
        mTvFixAddress= (TextView)findViewById(R.id.tv_houseName) ;
        mTvFixAddress.setTag(CODE_KEY_FIX_FIX_ADRESS) ;
        mEtAccessoryAmount = (TextView)findViewById(R.id.et_amount_accessory) ;
        mEtAccessoryAmount.setTag(CODE_KEY_FIX_ACCESSORY_AMOUNT) ;
        mEtFixArea = (TextView)findViewById(R.id.tv_roomNo) ;
        mEtFixArea.setTag(CODE_KEY_FIX_FIX_AREA) ;
        mTvTieAmount = (TextView)findViewById(R.id.et_fix_preview_tie_amount) ;
        mTvTieAmount.setTag(CODE_KEY_TIE_TOTAL) ;
        mTvFixDate = (TextView)findViewById(R.id.tv_installDate) ;
        mTvFixDate.setTag(CODE_KEY_FIX_FIX_DATE) ;
        mTvDoneDate = (TextView)findViewById(R.id.tv_endDate) ;
        mTvDoneDate.setTag(CODE_KEY_FIX_DONE_DATE) ;

        // 安装数量
        mCihvModelFixAmount = (CheckItemHeadView)findViewById(R.id.cihv_fix_amount) ;
        // Kept as a local because this pane is only used once, as the detail view of the
        // install-amount header.
        View llFixAmount = findViewById(R.id.ll_fix_amount) ;

        // 地板质量要求
        mCihvModelFloorQualityRequesting = (CheckItemHeadView)findViewById(R.id.cihv_certification_fix_quality_floor) ;
        mLlFloorQualityRequestingDetail = (LinearLayout)findViewById(R.id.ll_floor_quality_requesting) ;
        mCivSurfaceSmoothOrNot = (CertificationItemView) findViewById(R.id.civ_surface_smooth_or_not) ; // 表面是否平滑
        mCivSurfaceSmoothOrNot.setTag(CODE_KEY_FIX_SURFACE_SMOOTH_OR_NOT);
        mQualityFloorViews.add(mCivSurfaceSmoothOrNot) ;
        mCivGap = (CertificationItemView) findViewById(R.id.civ_gap) ;// 缝隙
        mCivGap.setTag(CODE_KEY_FIX_GAP);
        mQualityFloorViews.add(mCivGap) ;
        mCivSurfaceNoBreak =(CertificationItemView)findViewById(R.id.civ_surface_no_break)  ; // 表面无损坏
        mCivSurfaceNoBreak.setTag(CODE_KEY_FIX_SURFACE_NO_BREAK);
        mQualityFloorViews.add(mCivSurfaceNoBreak) ;
        mCivWalkAreaNoNoise =(CertificationItemView)findViewById(R.id.civ_walk_area_no_noise)  ; // 活动区域无异音
        mCivWalkAreaNoNoise.setTag(CODE_KEY_FIX_WALK_AREA_NO_NOISE);
        mQualityFloorViews.add(mCivWalkAreaNoNoise) ;

        // 配件质量要求
        mCihvModelAccessoryQualityRequesting = (CheckItemHeadView)findViewById(R.id.cihv_certification_fix_quality_accessory) ;
        View llAccessoryQualityRequesting = findViewById(R.id.ll_accessory_quality_requesting) ;
        mCivSkirtboardDoorGap =(CertificationItemView)findViewById(R.id.civ_skirtboard_door_gap)  ;// 踢脚线及门槛条缝隙符合标准
        mCivSkirtboardDoorGap.setTag(CODE_KEY_FIX_SKIRTBOARD_DOOR_GAP);
        mQualitySkirtingViews.add(mCivSkirtboardDoorGap) ;
        mCivSkirtboardFloorSurfaceGap = (CertificationItemView)findViewById(R.id.civ_skirtboard_floor_surface_gap);
        mCivSkirtboardFloorSurfaceGap.setTag(CODE_KEY_FIX_SKIRTBOARD_FLOOR_SURFACE_GAP);
        mQualitySkirtingViews.add(mCivSkirtboardFloorSurfaceGap) ;

        // 现场图片
        mCihvModelPictures = (CheckItemHeadView)findViewById(R.id.ll_total_quality) ;
        mTrPictures = (TableRow)findViewById(R.id.tr_pictures_preview) ;
        // Sized to four because the layout has four preview image ids; the loop in setUIData stops
        // at this length.
        mArrImage = new ImageView[4] ;
        mImageView1= (ImageView)findViewById(R.id.iv_fix_certification_preview_0) ;
        mArrImage[0] = mImageView1;
        mImageView2= (ImageView)findViewById(R.id.iv_fix_certification_preview_1);
        mArrImage[1] = mImageView2;
        mImageView3= (ImageView)findViewById(R.id.iv_fix_certification_preview_2);
        mArrImage[2] = mImageView3;
        mImageView4= (ImageView)findViewById(R.id.iv_fix_certification_preview_3);
        mArrImage[3] = mImageView4;

        // 设置下拉框的详细布局
        mCihvModelBaseInfo.setDetail(mLlBaseInfo);
        mCihvModelFixAmount.setDetail(llFixAmount);
        mCihvModelFloorQualityRequesting.setDetail(mLlFloorQualityRequestingDetail);
        mCihvModelAccessoryQualityRequesting.setDetail( llAccessoryQualityRequesting);
        mCihvModelPictures.setDetail(mTrPictures);

        // 设置显示详细布局
        mCihvModelBaseInfo.setShowDetail(true);
        mCihvModelFixAmount.setShowDetail(true);
        mCihvModelFloorQualityRequesting.setShowDetail(true);
        mCihvModelAccessoryQualityRequesting.setShowDetail(true);
        mCihvModelPictures.setShowDetail(true);

        // 设置各个标题
        mCihvModelBaseInfo.setTitle("基本信息");
        mCihvModelFixAmount.setTitle("安装数量");
        mCihvModelFloorQualityRequesting.setTitle("地板质量要求");
        mCihvModelAccessoryQualityRequesting.setTitle("辅料质量要求");
        mCihvModelPictures.setTitle("现场图片");
    }

    @Override
    protected void initData() {
        mHandler = new MyActivityHandler(this) ;
        // A missing or empty id sends no request and shows no dialog, so the form stays blank.
        String receivingReportId = getIntent().getStringExtra("receivingReportId") ;
        if ( receivingReportId != null && !receivingReportId.equals("")){
            // 请求数据
            HttpHelper.httpGet("WorkReceivingReport", receivingReportId, mHandler, HANDLER_GET_CHECK);
            // 显示转轮对话框
            super.showLoadingDialog();
        }
    }

    @Override
    protected void initAction() {
        // Each header and photo uses this activity as its listener, so every tap goes through the
        // switch in onClick.
        mCihvModelBaseInfo.setOnClickListener(this);
        mCihvModelFixAmount.setOnClickListener(this);
        mCihvModelFloorQualityRequesting.setOnClickListener(this);
        mCihvModelAccessoryQualityRequesting.setOnClickListener(this);
        mCihvModelPictures.setOnClickListener(this);
        mIvTitleBack.setOnClickListener(this) ;
        mImageView1.setOnClickListener(this);
        mImageView2.setOnClickListener(this);
        mImageView3.setOnClickListener(this);
        mImageView4.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The switch dispatches on view id. Header cases flip the current expanded state, so a tap
        // on an open section closes it. Ids not listed are ignored.
        switch ( v.getId()){
            case R.id.iv_back:
                this.finish(); // 返回
                break;
            case R.id.ll_baseInfo: // 基本信息
                mCihvModelBaseInfo.setShowDetail(mCihvModelBaseInfo.isShowDetail() ? false : true);
                break;
            case R.id.cihv_fix_amount: // 安装数量
                mCihvModelFixAmount.setShowDetail(mCihvModelFixAmount.isShowDetail() ? false : true);
                break;
            case R.id.cihv_certification_fix_quality_floor: // 地板质量要求
                mCihvModelFloorQualityRequesting.setShowDetail(mCihvModelFloorQualityRequesting.isShowDetail() ? false : true);
                break;
            case R.id.cihv_certification_fix_quality_accessory: // 配件质量要求
                mCihvModelAccessoryQualityRequesting.setShowDetail(mCihvModelAccessoryQualityRequesting.isShowDetail() ? false : true);
                break;
            case R.id.ll_total_quality: // 现场图片
                mCihvModelPictures.setShowDetail(mCihvModelPictures.isShowDetail() ? false : true);
                break;
            case R.id.iv_fix_certification_preview_0: // 图片预览
                enterPreview(0);
                break;
            case R.id.iv_fix_certification_preview_1: // 图片预览
                enterPreview(1);
                break;
            case R.id.iv_fix_certification_preview_2: // 图片预览
                enterPreview(2);
                break;
            case R.id.iv_fix_certification_preview_3: // 图片预览
                enterPreview(3);
                break;

        }
    }

    /**
     * position is 0 to 3, taken from whichever photo view was tapped. The path list is built from
     * all four slots, so the preview can start at the tapped photo and still page through the
     * others.
     */
    private void enterPreview(int position) {
        // 图片预览
        Intent intent = new Intent() ;
        intent.setClass(this, ImagePreviewActivity.class) ;
        intent.putExtra("position", position) ;
        // 设置原始图片路径
        intent.putStringArrayListExtra("paths", UIOperationUtility.getOriginalPaths(mArrImage)) ;
        startActivity(intent);
    }

    /**
     * 设置控件的值
     * @param activity Activity
     * @param bundle Bundle
     */
    private void setUIData(FixCertificationPreviewActivity activity, Bundle bundle) {

        // 基本信息
        UIOperationUtility.setTextViewByBundle(activity.mTvCustomerName, bundle);
        // The first argument, activity, is this same instance, because the handler passes itself;
        // so activity.x and plain x name the same views in this method.
        UIOperationUtility.setTextViewByBundle(activity.mTvFixAddress, bundle);
        // The accessory amount must be written here before the check below reads its text. If the
        // text is exactly "0", the accessory items are left unfilled, the section is collapsed and
        // the header is disabled so it cannot be reopened. Any other text, including empty, fills
        // and colours both skirting items.
        UIOperationUtility.setTextViewByBundle(activity.mEtAccessoryAmount, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mEtFixArea, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mTvTieAmount, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mTvFixDate, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mTvDoneDate, bundle);

        // 地板质量要求
        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivSurfaceSmoothOrNot, bundle); // 表面是否平滑
        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivGap, bundle); // 缝隙
        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivSurfaceNoBreak, bundle); // 表面无损坏
        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivWalkAreaNoNoise, bundle); // 活动区域无异音


        // Colours are applied after the values are set, so each item's colour is based on the
        // value it just received.
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivSurfaceSmoothOrNot) ; // 表面是否平滑
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivGap) ;
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivSurfaceNoBreak) ;
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivWalkAreaNoNoise) ;


        // 配件质量要求的渲染
        if ("0".equals(mEtAccessoryAmount.getText().toString())){
            // 设置配件质量要求的详细信息不显示
            mCihvModelAccessoryQualityRequesting.setShowDetail(false);
            // 不让点击
            mCihvModelAccessoryQualityRequesting.setEnabled(false);
        }else {
            // 踢脚线
            UIOperationUtility.setCertificationItemViewByBundle(activity.mCivSkirtboardDoorGap, bundle); // 踢脚线，门槛缝隙
            UIOperationUtility.setCertificationItemViewByBundle(activity.mCivSkirtboardFloorSurfaceGap, bundle);

            // These run only in the non-zero branch, so in the "0" case the skirting items keep
            // their layout defaults.
            UIOperationUtility.setCertificationItemViewValueColor(activity, mCivSkirtboardDoorGap) ;
            UIOperationUtility.setCertificationItemViewValueColor(activity, mCivSkirtboardFloorSurfaceGap) ;
        }
        // A null or empty "resource" list leaves all four photo slots as they are in the layout.
        List<FileJsonEntity> listImage = bundle.getParcelableArrayList("resource") ;
        if ( listImage != null && listImage.size() > 0 ) {
            // 最多显示 mArrImage 中的图片数
            for (int i = 0; i < listImage.size() && i < mArrImage.length; i++) {
                ImageView imageView = mArrImage[i];
                UIOperationUtility.setImageByEntity(imageView, listImage.get(i));
            }
        }

    }

    // 内部类
    private static class MyActivityHandler extends BaseActivityHandler{

        /**
         * The base handler keeps the activity in mWeakReference, so a pending reply does not keep
         * a closed screen in memory.
         */
        public MyActivityHandler(FixCertificationPreviewActivity activity){
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The base handling runs first, and then the weak reference is checked. A null
            // activity means the screen is gone and the message is dropped.
            super.handleMessage(msg);
            FixCertificationPreviewActivity activity = (FixCertificationPreviewActivity)mWeakReference.get();
            if ( activity != null ){
                int what = msg.what ;
                // Every message object is cast to String, so any message this handler receives
                // must carry the raw response text.
                String strObj = (String)msg.obj;
                switch ( what ){
                    case HANDLER_GET_CHECK: // 获取验收单信息
                        // 取消转轮对话框
                        activity.dismissLoadingDialog();
                        // 解析
                        Bundle bundle = HttpResolveUtility.resolveCertificationData(strObj);
                        // A null bundle means parsing found no data. The dialog has already been
                        // dismissed, so the screen stays blank without a spinner.
                        if ( bundle != null ){ // 解析到了数据
                            // 设置控件值
                            activity.setUIData(activity, bundle);
                        }
                        break;

                }
            }
        }
    }
}
