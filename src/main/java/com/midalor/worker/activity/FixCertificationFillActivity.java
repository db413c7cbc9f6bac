/*
 * Shows an installation acceptance form, checks that it is complete, uploads its site photos one
 * at a time, and then posts the form as JSON. With no receivingReportId extra the form is new: the
 * user must enter a check number, confirm before sending, and the full set of answers is posted.
 * With an id the activity fetches the existing report, fills the form from it, hides the
 * check-number row and posts only the photo resources on update. Network replies come back through
 * MyActivityHandler, which fills the form, continues the upload chain or finishes with a result.
 * mImageViewIndex is shared: picking images uses it as the slot to fill, and uploading uses it as
 * the slot the reply belongs to.
 */
package com.midalor.worker.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.FileJsonEntity;
import com.midalor.worker.entity.NodeJsonEntity;
import com.midalor.worker.http.AcceptanceFormCode;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.http.HttpResolveUtility;
import com.midalor.worker.util.ImageUtility;
import com.midalor.worker.util.NetworkUtility;
import com.midalor.worker.util.TextUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;
import com.midalor.worker.util.imagesPreview.ImagePreviewActivity;
import com.midalor.worker.util.imagesSelect.ImageAlbumShowActivity;
import com.midalor.worker.util.imagesSelect.SelectImageSrc;
import com.midalor.worker.view.CertificationItemView;
import com.midalor.worker.view.CheckItemHeadView;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 安装验收单填写，新建时需录入验收码
 */
public class FixCertificationFillActivity extends BaseActivity implements View.OnClickListener, AcceptanceFormCode {

    /**
     * Message codes that MyActivityHandler switches on: 1 for the reply to fetching an existing
     * report, 2 for the reply to saving the form.
     */
    private static final int HANDLER_GET_CHECK = 1;
    private static final int HANDLER_SUBMIT_CHECK = 2;

    /**
     * List position of this order in the calling screen, read from the "position" extra (-1 if
     * absent) and returned unchanged in the result intent after a successful save.
     */
    private int mPosition = 0;

    private ImageView mIvTitleBack = null;

    private CheckItemHeadView mCihvModelBaseInfo = null;
    private TextView mTvCustomerName = null;
    private TextView mTvFixAddress = null;

    //添加录入验收码
    private EditText mEtCheckNumber = null;
    private LinearLayout mLlModelCheckNumber = null;
    private ImageView mIvCheckNumberLine = null;

    private TextView mTvFixDate = null;
    private TextView mTvDoneDate = null;

    private CheckItemHeadView mCihvModelFixAmount = null;
    private EditText mEtFixArea = null;//面积
    private EditText mEtAccessoryAmount = null;
    private EditText mEtTieAmount = null;

    private CheckItemHeadView mCihvModelFloorQualityRequesting = null;
    private CertificationItemView mCivSurfaceSmoothOrNot = null;
    private CertificationItemView mCivGap = null;
    private CertificationItemView mCivSurfaceNoBreak = null;
    private CertificationItemView mCivWalkAreaNoNoise = null;

    private CheckItemHeadView mCihvModelAccessoryQualityRequesting = null;
    private CertificationItemView mCivSkirtboardDoorGap = null;
    private CertificationItemView mCivSkirtboardFloorSurfaceGap = null;

    private CheckItemHeadView mCihvModelPictures = null;


    private TableRow mTrPictures = null;
    private ImageView mImageView1 = null;
    private ImageView mImageView2 = null;
    private ImageView mImageView3 = null;
    private ImageView mImageView4 = null;


    private Button mBtnSubmit = null;

    /**
     * Groups the quality item views so qualityWriteCheck and qualitySkirtingWriteCheck can loop
     * over them; the floor list holds four views and the skirting list two.
     */
    private LinkedList<CertificationItemView> mQualityFloorViews = new LinkedList<>();
    private LinkedList<CertificationItemView> mQualitySkirtingViews = new LinkedList<>();

    /**
     * An empty string marks a new report and a non-empty one an edit; many branches below test for
     * "" rather than null, so initData replaces a missing extra with "".
     */
    private String receivingReportId = "";
    private String workid = "";


    private String address = "";
    private String username = "";
    private String mUserId = "";

    /**
     * The four photo slots in display order. Each slot's plain tag holds the local file path, or
     * null for the "add photo" placeholder; its content description holds the uploaded path, or ""
     * until the upload reply sets it.
     */
    private ImageView[] mArrImage = null;
    //表示在mArrImgage中的index
    private int mImageViewIndex = 0;

    /**
     * Created in initData and passed to every HTTP and upload call, so all replies reach
     * handleMessage on this activity.
     */
    private MyActivityHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views are already in place for anything
        // the base class runs during its own onCreate.
        setContentView(R.layout.activity_fix_certification_fill);

        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView() {
        mIvTitleBack = (ImageView) findViewById(R.id.iv_back);

        mCihvModelBaseInfo = (CheckItemHeadView) findViewById(R.id.ll_baseInfo);
        // Body of the base info section, handed to its header view below so the header can show or
        // hide it.
        View llBaseInfo = findViewById(R.id.ll_baseInfo_detail);

        mTvCustomerName = (TextView) findViewById(R.id.tv_cusName);
        // Each form view gets a key from AcceptanceFormCode as its tag; these views are later
        // passed to UIOperationUtility when the JSON is built and when a loaded report is shown.
        mTvCustomerName.setTag(CODE_KEY_FIX_CUSTOMER_NAME);
        mTvFixAddress = (TextView) findViewById(R.id.tv_houseName);
        mTvFixAddress.setTag(CODE_KEY_FIX_FIX_ADRESS);

        mTvFixDate = (TextView) findViewById(R.id.tv_installDate);
        mTvFixDate.setTag(CODE_KEY_FIX_FIX_DATE);
        mTvDoneDate = (TextView) findViewById(R.id.tv_endDate);
        mTvDoneDate.setTag(CODE_KEY_FIX_DONE_DATE);

        // Check-number row, used only when creating a report; initData hides it and its divider
        // line when editing.
        mEtCheckNumber = (EditText) findViewById(R.id.et_check_number);
        mLlModelCheckNumber = (LinearLayout) findViewById(R.id.ll_check_number);
        mIvCheckNumberLine = (ImageView) findViewById(R.id.iv_check_number_line);

        mCihvModelBaseInfo.setDetail(llBaseInfo);
        mCihvModelBaseInfo.setShowDetail(true);
        mCihvModelBaseInfo.setTitle("基本信息");

        mCihvModelFixAmount = (CheckItemHeadView) findViewById(R.id.cihv_fix_amount);
        View llFixAmount = findViewById(R.id.ll_fix_amount);

        mEtFixArea = (EditText) findViewById(R.id.tv_roomNo);
        mEtFixArea.setTag(CODE_KEY_FIX_FIX_AREA);
        mEtAccessoryAmount = (EditText) findViewById(R.id.et_amount_accessory);
        mEtAccessoryAmount.setTag(CODE_KEY_FIX_ACCESSORY_AMOUNT);
        mEtTieAmount = (EditText) findViewById(R.id.et_fix_amount_tie);
        mEtTieAmount.setTag(CODE_KEY_TIE_TOTAL);
        mCihvModelFixAmount.setDetail(llFixAmount);
        mCihvModelFixAmount.setShowDetail(true);
        mCihvModelFixAmount.setTitle("安装数量");

        //地板质量要求
        mCihvModelFloorQualityRequesting = (CheckItemHeadView) findViewById(R.id.cihv_certification_fix_quality_floor);
        View llFloorQualityRequestingDetail = findViewById(R.id.ll_floor_quality_requesting);

        mCivSurfaceSmoothOrNot = (CertificationItemView) findViewById(R.id.civ_surface_smooth_or_not);
        mCivSurfaceSmoothOrNot.setTag(CODE_KEY_FIX_SURFACE_SMOOTH_OR_NOT);
        mQualityFloorViews.add(mCivSurfaceSmoothOrNot);

        mCivGap = (CertificationItemView) findViewById(R.id.civ_gap);
        mCivGap.setTag(CODE_KEY_FIX_GAP);
        mQualityFloorViews.add(mCivGap);

        mCivSurfaceNoBreak = (CertificationItemView) findViewById(R.id.civ_surface_no_break);
        mCivSurfaceNoBreak.setTag(CODE_KEY_FIX_SURFACE_NO_BREAK);
        mQualityFloorViews.add(mCivSurfaceNoBreak);

        mCivWalkAreaNoNoise = (CertificationItemView) findViewById(R.id.civ_walk_area_no_noise);
        mCivWalkAreaNoNoise.setTag(CODE_KEY_FIX_WALK_AREA_NO_NOISE);
        mQualityFloorViews.add(mCivWalkAreaNoNoise);


        mCihvModelFloorQualityRequesting.setDetail(llFloorQualityRequestingDetail);
        mCihvModelFloorQualityRequesting.setShowDetail(true);
        mCihvModelFloorQualityRequesting.setTitle("地板质量要求");

        //辅料质量要求
        mCihvModelAccessoryQualityRequesting = (CheckItemHeadView) findViewById(R.id.cihv_certification_fix_quality_accessory);
        View llAccessoryQualityRequesting = findViewById(R.id.ll_accessory_quality_requesting);

        mCivSkirtboardDoorGap = (CertificationItemView) findViewById(R.id.civ_skirtboard_door_gap);

        mCivSkirtboardDoorGap.setTag(CODE_KEY_FIX_SKIRTBOARD_DOOR_GAP);
        mQualitySkirtingViews.add(mCivSkirtboardDoorGap);
        mCivSkirtboardFloorSurfaceGap = (CertificationItemView) findViewById(R.id.civ_skirtboard_floor_surface_gap);
        mCivSkirtboardFloorSurfaceGap.setTag(CODE_KEY_FIX_SKIRTBOARD_FLOOR_SURFACE_GAP);
        mQualitySkirtingViews.add(mCivSkirtboardFloorSurfaceGap);
        mCihvModelAccessoryQualityRequesting.setDetail(llAccessoryQualityRequesting);
        // The accessory section starts collapsed, disabled and with an empty write marker; the
        // text watcher on the accessory amount opens it once a non-zero amount is typed.
        mCihvModelAccessoryQualityRequesting.setShowDetail(false);
        mCihvModelAccessoryQualityRequesting.setWrite("");
        mCihvModelAccessoryQualityRequesting.setEnabled(false);//初始化时不可编辑
        mCihvModelAccessoryQualityRequesting.setTitle("辅料质量要求");

        //现场图片
        mCihvModelPictures = (CheckItemHeadView) findViewById(R.id.ll_total_quality);
        mCihvModelPictures.setTitle("现场图片");

        mTrPictures = (TableRow) findViewById(R.id.tr_pictures);
        mCihvModelPictures.setDetail(mTrPictures);
        mCihvModelPictures.setShowDetail(true);

        // The array and the four fields point to the same views, so index i here matches the
        // position passed to setImageOnClickListener and the index used when filling slots.
        mArrImage = new ImageView[4];
        mImageView1 = (ImageView) findViewById(R.id.iv_fix_certification_fill_0);
        mArrImage[0] = mImageView1;
        mImageView2 = (ImageView) findViewById(R.id.iv_fix_certification_fill_1);
        mArrImage[1] = mImageView2;
        mImageView3 = (ImageView) findViewById(R.id.iv_fix_certification_fill_2);
        mArrImage[2] = mImageView3;
        mImageView4 = (ImageView) findViewById(R.id.iv_fix_certification_fill_3);
        mArrImage[3] = mImageView4;

        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        // The handler must exist before the HTTP call below, which receives it to deliver the
        // reply.
        mHandler = new MyActivityHandler(this);

        Intent intent = getIntent();
        receivingReportId = intent.getStringExtra("receivingReportId");
        // Normalised to "" so the rest of the class can test for a new report by comparing with
        // "".
        if (receivingReportId == null) {
            receivingReportId = "";
        }

        workid = intent.getStringExtra("workid");
        address = intent.getStringExtra("address");
        username = intent.getStringExtra("username");
        mPosition = intent.getIntExtra("position", -1);
        mUserId = intent.getStringExtra("userId");

        // Edit mode: the network is required here, because without the fetched report there is
        // nothing to edit, so the activity shows an error and closes.
        if (receivingReportId != null && !receivingReportId.equals("")) {
            if (!NetworkUtility.isConnect(getApplicationContext())) {
                ToastUtility.getInstance(this, R.string.err_init_fail).showLongToast();
                finish();
                return;
            }

            mLlModelCheckNumber.setVisibility(View.GONE);
            mIvCheckNumberLine.setVisibility(View.GONE);
            // The reply arrives as HANDLER_GET_CHECK and is shown by setUIData; the loading dialog
            // opened below is closed there.
            HttpHelper.httpGet("WorkReceivingReport", receivingReportId, mHandler, HANDLER_GET_CHECK);

            mBtnSubmit.setText(getString(R.string.update));
            super.showLoadingDialog();
        }



        // Name and address come from the intent in both modes; in edit mode setUIData may
        // overwrite them once the report arrives.
        mTvCustomerName.setText(username);
        mTvFixAddress.setText(address);
    }

    @Override
    protected void initAction() {

        // Ties the accessory quality section to the accessory amount: it is open and editable only
        // while the text is neither empty nor exactly "0".
        mEtAccessoryAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the exact strings "" and "0" count as no accessories, so a value such as
                // "00" still opens the section.
                if (!"".equals(s.toString()) && !"0".equals(s.toString())) {
                    mCihvModelAccessoryQualityRequesting.setShowDetail(true);
                    mCihvModelAccessoryQualityRequesting.setEnabled(true);
                } else {
                    mCihvModelAccessoryQualityRequesting.setShowDetail(false);
                    mCihvModelAccessoryQualityRequesting.setEnabled(false);
                    // Clearing the write marker matches the collapsed state set in initView.
                    mCihvModelAccessoryQualityRequesting.setWrite("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtAccessoryAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


        // The section headers and buttons share the activity's onClick, which tells them apart by
        // view id; the photo slots get their own listeners below.
        mCihvModelBaseInfo.setOnClickListener(this);
        mCihvModelFixAmount.setOnClickListener(this);
        mCihvModelFloorQualityRequesting.setOnClickListener(this);
        mCihvModelAccessoryQualityRequesting.setOnClickListener(this);
        mCihvModelPictures.setOnClickListener(this);

        mBtnSubmit.setOnClickListener(this);
        mIvTitleBack.setOnClickListener(this);
        mTvFixDate.setOnClickListener(this);
        mTvDoneDate.setOnClickListener(this);

        // Each listener captures its slot index i, so a tap knows which of the four slots it came
        // from.
        for (int i = 0; i < mArrImage.length; i++) {
            ImageView imageView = mArrImage[i];
            setImageOnClickListener(imageView, i);
        }
    }

    private void setImageOnClickListener(ImageView imageView, final int position) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag();
                // A null tag means the slot still shows the "add photo" placeholder, so tapping it
                // starts picking images instead of offering preview and delete.
                if (object == null) {
                    //表示是默认图片
                    mImageViewIndex = position;
                    // The picker may return at most the number of slots from this one to the end.
                    // Tapping slot 1 allows 4 - 1 = 3 pictures, which fill slots 1 to 3 in
                    // onActivityResult.
                    SelectImageSrc.setMaxPics(4 - mImageViewIndex);
                    ImageUtility.showImageDialog(FixCertificationFillActivity.this, true);
                } else {
                    showPreAndDelDialog(position);
                }
            }
        });
    }

    /**
     * Offers preview or delete for a slot that already holds an image; item 0 of the string array
     * is preview and item 1 is delete.
     */
    private void showPreAndDelDialog(final int imageIndex) {
        String[] items = getResources().getStringArray(R.array.image_preview_delete);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.image_operation);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        //预览
                        Intent intent = new Intent();
                        intent.setClass(FixCertificationFillActivity.this, ImagePreviewActivity.class);
                        intent.putExtra("isShowDeleteButton", true);
                        intent.putExtra("position", imageIndex);
                        // The preview receives the paths of all four slots plus the tapped index;
                        // if the user deletes there, the remaining paths come back in
                        // onActivityResult and are laid out again by setImagesByPaths.
                        intent.putStringArrayListExtra("paths", UIOperationUtility.getOriginalPaths(mArrImage));
                        startActivityForResult(intent, ImagePreviewActivity.CODE_ACTIVITY_REQUEST_PREVIEW);
                        break;
                    case 1:
                        //删除
                        AlertDialog.Builder dialogDelete = new AlertDialog.Builder(FixCertificationFillActivity.this);
                        dialogDelete.setTitle(R.string.image_delete_dialog_title);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Clearing the tag drops this slot from the path list
                                        // built next, and setImagesByPaths then moves the
                                        // remaining images up to close the gap.
                                        mArrImage[imageIndex].setTag(null);
                                        List<String> paths = UIOperationUtility.getOriginalPaths(mArrImage);
                                        setImagesByPaths(paths);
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


    @Override
    public void onClick(View v) {
        // Every section header toggles its own body; the date fields open pickers; submit
        // validates and then either confirms or points to the first gap.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_baseInfo:
                // Flips the base info body between shown and hidden.
                mCihvModelBaseInfo.setShowDetail(!mCihvModelBaseInfo.isShowDetail() ? true : false);
                break;
            case R.id.tv_installDate:
                showInstallDatePicker();
                break;
            case R.id.tv_endDate:
                showEndDatePicker();
                break;
            case R.id.cihv_fix_amount:
                mCihvModelFixAmount.setShowDetail(!mCihvModelFixAmount.isShowDetail() ? true : false);
                break;
            case R.id.cihv_certification_fix_quality_floor:
                mCihvModelFloorQualityRequesting.setShowDetail(!mCihvModelFloorQualityRequesting.isShowDetail() ?
                        true : false);
                break;
            case R.id.cihv_certification_fix_quality_accessory:
                mCihvModelAccessoryQualityRequesting.setShowDetail(!mCihvModelAccessoryQualityRequesting.isShowDetail() ?
                        true : false);
                break;
            case R.id.ll_total_quality:

                mCihvModelPictures.setShowDetail(!mCihvModelPictures.isShowDetail() ? true : false);
                break;
            case R.id.btn_submit:

                // Collapses every section before validating, so only the section that
                // findSubmitFailedReason opens again is left expanded.
                mCihvModelBaseInfo.setShowDetail(false);
                mCihvModelFixAmount.setShowDetail(false);
                mCihvModelFloorQualityRequesting.setShowDetail(false);
                mCihvModelAccessoryQualityRequesting.setShowDetail(false);


                // The skirting items are required only when the accessory amount is not exactly
                // "0", matching the text watcher and the two sets of nodes built in getUIData.
                if (!"0".equals(mEtAccessoryAmount.getText().toString())) {
                    if (!baseInfoWriteCheck() || !fixAmountWriteCheck()
                            || !qualityWriteCheck() || !qualitySkirtingWriteCheck()) {
                        findSubmitFailedReason();
                    } else {
                        showSubmitConfirmDialog();
                    }
                } else {
                    if (!baseInfoWriteCheck() || !fixAmountWriteCheck()
                            || !qualityWriteCheck()) {
                        findSubmitFailedReason();
                    } else {
                        showSubmitConfirmDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A new report asks for confirmation first and an update is sent at once; either way the
     * loading dialog opens before commitOrder starts uploading.
     */
    private void showSubmitConfirmDialog() {
        if ("".equals(receivingReportId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FixCertificationFillActivity.this);
            AlertDialog confirmDialog = builder.setMessage(getString(R.string.submit_confirm))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoadingDialog();
                            commitOrder();
                        }
                    }).create();
            confirmDialog.show();
        } else {
            showLoadingDialog();
            commitOrder();
        }
    }

    /**
     * 上传第一张尚未上传的图片，没有需要上传的图片时返回true
     */
    private boolean uploadFile() {
        // Starts at most one upload per call. The handler's upload reply sets that slot's content
        // description and calls commitOrder again, so the photos are sent one after another until
        // none are left.
        boolean isNoUpload = true;
        for (int i = 0; i < mArrImage.length; i++) {
            ImageView imageView = mArrImage[i];
            Object object = imageView.getTag();
            // A slot needs uploading when it holds a local path in its tag but no uploaded path in
            // its content description yet.
            if ("".equals(imageView.getContentDescription().toString()) && object != null) {
                isNoUpload = false;
                // Records the slot being uploaded, so the upload reply in handleMessage writes its
                // path to the right view.
                mImageViewIndex = i;
                File file = new File((String) object);
                ImageUtility.uploadImage(getSavedUserId(), file, workid, "1", mHandler);
                return isNoUpload;
            }
        }
        return isNoUpload;
    }

    /**
     * Called once after confirmation and again after each upload reply. Each call either starts
     * the next photo upload or, when none are left, posts the form; the save reply arrives as
     * HANDLER_SUBMIT_CHECK.
     */
    private void commitOrder() {
        boolean isNoUpload = uploadFile();
        if (isNoUpload) {
            HttpHelper.httpPost("WorkReceivingReport", "SaveReceivingOperation",
                    getUIData().toString(), mHandler, HANDLER_SUBMIT_CHECK);
            showLoadingDialog();
        }
    }


    /**
     * Runs the same checks as onClick in the same order and handles only the first failing
     * section: it opens that section, focuses its first empty field where it can, and shows one
     * message.
     */
    private void findSubmitFailedReason() {
        // Within base info the install date is tested first, then the completion date, then the
        // check number.
        if (!baseInfoWriteCheck()) {
            mCihvModelBaseInfo.setShowDetail(true);
            if (TextUtility.isEmpty(mTvFixDate.getText().toString().trim())) {
                mTvFixDate.requestFocus();
                Toast.makeText(FixCertificationFillActivity.this, "安装日期未填，请填写完毕后重新提交", Toast.LENGTH_SHORT).show();
            } else if (TextUtility.isEmpty(mTvDoneDate.getText().toString().trim())) {
                mTvDoneDate.requestFocus();
                Toast.makeText(FixCertificationFillActivity.this, "完工日期未填，请填写完毕后重新提交", Toast.LENGTH_SHORT).show();
            } else if (TextUtility.isEmpty(mEtCheckNumber.getText().toString().trim())) {
                mEtCheckNumber.requestFocus();
                Toast.makeText(FixCertificationFillActivity.this, "验证码未填，请填写完毕后重新提交", Toast.LENGTH_SHORT).show();
            }
        } else if (!fixAmountWriteCheck()) {
            mCihvModelFixAmount.setShowDetail(true);
            if (TextUtility.isEmpty(mEtFixArea.getText().toString().trim())) {
                mEtFixArea.requestFocus();
                Toast.makeText(FixCertificationFillActivity.this, "安装面积未填，请填写完毕后重新提交", Toast.LENGTH_SHORT).show();
            } else if (TextUtility.isEmpty(mEtAccessoryAmount.getText().toString().trim())) {
                mEtAccessoryAmount.requestFocus();
                Toast.makeText(FixCertificationFillActivity.this, "踢脚线数量未填，请填写完毕后重新提交", Toast.LENGTH_SHORT).show();
            } else if (TextUtility.isEmpty(mEtTieAmount.getText().toString().trim())) {
                mEtTieAmount.requestFocus();
                Toast.makeText(FixCertificationFillActivity.this, "扣条数量未填，请填写完毕后重新提交", Toast.LENGTH_SHORT).show();

            }
        } else if (!qualityWriteCheck()) {
            mCihvModelFloorQualityRequesting.setShowDetail(true);
            Toast.makeText(FixCertificationFillActivity.this, "地板质量要求未填写完全，请补充完毕后重新提交",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The skirting section is reported only when the accessory amount is not exactly "0",
            // because otherwise its items are not required.
            if (!"0".equals(mEtAccessoryAmount.getText().toString())) {
                if (!qualitySkirtingWriteCheck()) {
                    mCihvModelAccessoryQualityRequesting.setShowDetail(true);
                    Toast.makeText(FixCertificationFillActivity.this, "辅料质量要求未填写完全，请补充完毕后重新提交",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    private Boolean baseInfoWriteCheck() {
        // A new report also needs the check number; an edit does not, since that row is hidden in
        // edit mode.
        if ("".equals(receivingReportId)) {
            return !TextUtility.isEmpty(mTvFixAddress.getText().toString().trim())
                    && !TextUtility.isEmpty(mTvFixAddress.getText().toString().trim())
                    && !TextUtility.isEmpty(mTvFixDate.getText().toString().trim())
                    && !TextUtility.isEmpty(mTvDoneDate.getText().toString().trim())
                    && !TextUtility.isEmpty(mEtCheckNumber.getText().toString().trim()) ? true : false;
        } else {
            return !TextUtility.isEmpty(mTvFixAddress.getText().toString().trim())
                    && !TextUtility.isEmpty(mTvFixAddress.getText().toString().trim())
                    && !TextUtility.isEmpty(mTvFixDate.getText().toString().trim())
                    && !TextUtility.isEmpty(mTvDoneDate.getText().toString().trim()) ? true : false;
        }
    }

    /**
     * All three quantities must be non-blank after trimming; their values are not parsed or
     * range-checked here.
     */
    private Boolean fixAmountWriteCheck() {
        return !TextUtility.isEmpty(mEtAccessoryAmount.getText().toString().trim())
                && !TextUtility.isEmpty(mEtFixArea.getText().toString().trim())
                && !TextUtility.isEmpty(mEtTieAmount.getText().toString().trim()) ? true : false;
    }

    /**
     * True only if every floor quality item has a non-empty value; it stops at the first empty
     * one.
     */
    private Boolean qualityWriteCheck() {
        boolean result = true;
        for (int i = 0; i < mQualityFloorViews.size(); i++) {
            CertificationItemView civ = mQualityFloorViews.get(i);
            if (civ.getValue().equals("")) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * The same test as qualityWriteCheck, applied to the two skirting items.
     */
    private boolean qualitySkirtingWriteCheck() {
        boolean result = true;
        for (int i = 0; i < mQualitySkirtingViews.size(); i++) {
            CertificationItemView civ = mQualitySkirtingViews.get(i);
            if (civ.getValue().equals("")) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * A year of 0 means no date has been chosen yet, and the picker then starts from today.
     */
    private int installYear = 0;
    /**
     * The install month is stored zero-based, as DatePickerDialog reports it, and the install day
     * uses the same 0-means-unset rule as the year.
     */
    private int installMonth = 0;
    private int installDay = 0;

    public void showInstallDatePicker() {
        Calendar c = Calendar.getInstance();
        // The month follows the year's unset test, while the day has its own test on installDay.
        int tmpYear = installYear == 0 ? c.get(Calendar.YEAR) : installYear;
        int tmpMonth = installYear == 0 ? c.get(Calendar.MONTH) : installMonth;
        int tmpDay = installDay == 0 ? c.get(Calendar.DAY_OF_MONTH) : installDay;

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        installYear = year;
                        installMonth = monthOfYear;
                        installDay = dayOfMonth;
                        // The month is shifted to one-based for display and nothing is
                        // zero-padded, so a pick with monthOfYear 2 and dayOfMonth 5 shows as
                        // year-3-5.
                        mTvFixDate.setText(installYear + "-" + (installMonth + 1) + "-" + installDay);
                    }
                }, tmpYear, tmpMonth, tmpDay);
        dialog.show();
    }

    /**
     * Completion date parts, zero-based month as for the install date; they are written only by
     * the completion date picker.
     */
    private int endYear = 0;
    private int endMonth = 0;
    private int endDay = 0;

    public void showEndDatePicker() {
        Calendar c = Calendar.getInstance();
        // The completion picker opens at the chosen install date if one is set, otherwise at
        // today.
        int tmpYear = installYear == 0 ? c.get(Calendar.YEAR) : installYear;
        int tmpMonth = installYear == 0 ? c.get(Calendar.MONTH) : installMonth;
        int tmpDay = installDay == 0 ? c.get(Calendar.DAY_OF_MONTH) : installDay;

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endYear = year;
                        endMonth = monthOfYear;
                        endDay = dayOfMonth;
                        mTvDoneDate.setText(endYear + "-" + (endMonth + 1) + "-" + endDay);
                    }
                }, tmpYear, tmpMonth, tmpDay);
        dialog.show();
    }

    /**
     * Handles three results: a camera photo, a batch of gallery picks, and the path list left
     * after deleting in the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ImageUtility.CODE_ACTIVITY_REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    Uri uriCameraImage = ImageUtility.mCameraPhotoPathUri;
                    // The photo goes into the slot that was tapped, recorded in mImageViewIndex
                    // before the image dialog opened.
                    ImageView imageView = mArrImage[mImageViewIndex];
                    x.image().bind(imageView, uriCameraImage.getPath());
                    imageView.setTag(uriCameraImage.getPath());

                    //使下一个imageView可见
                    if (mImageViewIndex < 3) {
                        mArrImage[mImageViewIndex + 1].setVisibility(View.VISIBLE);
                    }
                }
                break;
            case ImageUtility.CODE_ACTIVITY_REQUEST_GALLERY_MULTI:
                // Gallery picks are read from the shared SelectImageSrc list, not from the result
                // intent.
                if (resultCode == ImageAlbumShowActivity.CODE_ACTIVITY_RESULT_COMPLETE) {
                    //刚刚从相册返回
                    for (int i = 0; i < SelectImageSrc.mPicPaths.size(); i++) {
                        String imagePath = SelectImageSrc.mPicPaths.get(i);
                        // Picks fill consecutive slots from the tapped one. With mImageViewIndex 1
                        // and two picks, slots 1 and 2 get images, slot 3 becomes visible as the
                        // add button, and the index then moves to 3.
                        int index = i + mImageViewIndex;
                        ImageView imageView = mArrImage[index];
                        x.image().bind(imageView, imagePath, ImageOptions.DEFAULT);
                        imageView.setTag(imagePath);
                        imageView.setVisibility(View.VISIBLE);
                        if (index < 3) {
                            mArrImage[index + 1].setVisibility(View.VISIBLE);
                        }
                    }
                    mImageViewIndex += SelectImageSrc.mPicPaths.size();
                    // Clears the shared pick list so a later gallery return does not place these
                    // paths again.
                    SelectImageSrc.clear();
                }
                break;
            // Only a delete in the preview is handled here; the remaining paths replace the
            // current layout of the slots.
            case ImagePreviewActivity.CODE_ACTIVITY_REQUEST_PREVIEW:
                if (resultCode == ImagePreviewActivity.CODE_ACTIVITY_RESULT_DELETE) {
                    //表示从ImagePreviewActivity中返回
                    List<String> list = data.getStringArrayListExtra("paths");
                    setImagesByPaths(list);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lays the slots out again from a path list. The first list.size() slots show images, the slot
     * at index list.size() shows the placeholder, and any later slot is hidden. With two paths,
     * slots 0 and 1 show images, slot 2 is the add button and slot 3 is hidden.
     */
    private void setImagesByPaths(List<String> list) {
        //按路径列表重新显示图片
        for (int i = 0; i < mArrImage.length; i++) {
            ImageView imageView = mArrImage[i];
            // Every slot is reset first, so slots past the end of the list drop their earlier
            // image and path.
            imageView.setContentDescription("");
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.add_photo);
            imageView.setVisibility(View.INVISIBLE);
            // The content description is filled from ImageUtility.getUrlPath, the same field
            // uploadFile reads to decide whether a slot still needs uploading.
            if (list.size() > i) {
                String path = list.get(i);
                imageView.setTag(path);
                imageView.setContentDescription(ImageUtility.getUrlPath(path));
                x.image().bind(imageView, path);
                imageView.setVisibility(View.VISIBLE);
            }
            if (i < mArrImage.length) {
                // The first empty slot after the images stays visible as the add button; with four
                // paths no slot matches, so none is added.
                if (i == list.size()) {
                    mArrImage[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 获取输入框和ImageView的数据
     */
    private JSONObject getUIData() {
        // Builds the save request body. Both modes send the report id, work order id and user id.
        // A new report also sends the check number and an "Operations" array of thirteen answers;
        // both modes send a "Resources" array for the images.
        JSONObject jsonRoot = null;
        try {
            jsonRoot = new JSONObject();
            jsonRoot.put("ReceivingReportID", receivingReportId);
            jsonRoot.put("WorkOrderID", workid);
            jsonRoot.put("ServantID", mUserId);
            // The check number is sent only for a new report, the only case where its row is
            // shown.
            if ("".equals(receivingReportId)) {
                jsonRoot.put("ReceivingCode", mEtCheckNumber.getText().toString().trim());
            }
            JSONArray jsonArray = new JSONArray();
            if (receivingReportId != null && !receivingReportId.equals("")) {
                //修改时只提交图片资源
                JSONArray jsonArrayRes = new JSONArray();
                for (ImageView imageView : mArrImage) {
                    String imagePath = imageView.getContentDescription().toString();
                    Object operationTag = imageView.getTag(R.id.key_tag_image_operation_id);
                    // An image is sent when it has an uploaded path or carries an operation tag
                    // under the key_tag_image_operation_id key; this tag is separate from the
                    // plain tag that holds the local path.
                    if (!"".equals(imagePath) || operationTag != null) {
                        FileJsonEntity fileJsonEntity = UIOperationUtility.getFileJsonEntityFromImageView(imageView);
                        jsonArrayRes.put(fileJsonEntity.getJson());
                    }
                }
                jsonRoot.put("Resources", jsonArrayRes);
            } else {
                //设置NodeJsonEntity
                NodeJsonEntity nodeCustomerName = UIOperationUtility.getNodeJsonEntityFromTextView(mTvCustomerName);
                // Operations are added in a fixed order: the seven text fields, then the four
                // floor items, then the two skirting items.
                jsonArray.put(nodeCustomerName.getJson());

                NodeJsonEntity nodeFixAddress = UIOperationUtility.getNodeJsonEntityFromTextView(mTvFixAddress);
                jsonArray.put(nodeFixAddress.getJson());

                NodeJsonEntity nodeAccessoryAmount = UIOperationUtility.getNodeJsonEntityFromTextView(mEtAccessoryAmount);
                jsonArray.put(nodeAccessoryAmount.getJson());

                NodeJsonEntity nodeFixArea = UIOperationUtility.getNodeJsonEntityFromTextView(mEtFixArea);
                jsonArray.put(nodeFixArea.getJson());

                NodeJsonEntity nodeTieAmount = UIOperationUtility.getNodeJsonEntityFromTextView(mEtTieAmount);
                jsonArray.put(nodeTieAmount.getJson());

                NodeJsonEntity nodeFixDate = UIOperationUtility.getNodeJsonEntityFromTextView(mTvFixDate);
                jsonArray.put(nodeFixDate.getJson());

                NodeJsonEntity nodeDoneDate = UIOperationUtility.getNodeJsonEntityFromTextView(mTvDoneDate);
                jsonArray.put(nodeDoneDate.getJson());

                NodeJsonEntity nodeSurfaceSmoothOrNot = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(mCivSurfaceSmoothOrNot);
                jsonArray.put(nodeSurfaceSmoothOrNot.getJson());

                NodeJsonEntity nodeGap = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(mCivGap);
                jsonArray.put(nodeGap.getJson());

                NodeJsonEntity nodeSurfaceNoBreak = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(mCivSurfaceNoBreak);
                jsonArray.put(nodeSurfaceNoBreak.getJson());

                NodeJsonEntity nodeWalkAreaNoNoise = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(mCivWalkAreaNoNoise);
                jsonArray.put(nodeWalkAreaNoNoise.getJson());

                // Both branches add the two skirting items, so Operations always has thirteen
                // entries; with an amount of exactly "0" their values are cleared first and sent
                // empty.
                if (!"0".equals(mEtAccessoryAmount.getText().toString())) {
                    NodeJsonEntity nodeSkirtboardDoorGap = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(mCivSkirtboardDoorGap);
                    jsonArray.put(nodeSkirtboardDoorGap.getJson());

                    NodeJsonEntity nodeSkirtboardFloorSurfaceGap = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(mCivSkirtboardFloorSurfaceGap);
                    jsonArray.put(nodeSkirtboardFloorSurfaceGap.getJson());
                } else {
                    mCivSkirtboardDoorGap.setValue("");
                    mCivSkirtboardFloorSurfaceGap.setValue("");
                    NodeJsonEntity nodeSkirtboardDoorGap = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(mCivSkirtboardDoorGap);
                    jsonArray.put(nodeSkirtboardDoorGap.getJson());

                    NodeJsonEntity nodeSkirtboardFloorSurfaceGap = UIOperationUtility.getNodeJsonEntityFromCertificationItemView(mCivSkirtboardFloorSurfaceGap);
                    jsonArray.put(nodeSkirtboardFloorSurfaceGap.getJson());
                }

                // Sent only for a new report; an edit sends images alone, as the branch above
                // shows.
                jsonRoot.put("Operations", jsonArray);

                // Same image selection as in the edit branch.
                JSONArray jsonArrayRes = new JSONArray();
                for (ImageView imageView : mArrImage) {
                    String imagePath = imageView.getContentDescription().toString();
                    Object operationTag = imageView.getTag(R.id.key_tag_image_operation_id);
                    if (!"".equals(imagePath) || operationTag != null) {
                        FileJsonEntity fileJsonEntity = UIOperationUtility.getFileJsonEntityFromImageView(imageView);
                        jsonArrayRes.put(fileJsonEntity.getJson());
                    }
                }
                jsonRoot.put("Resources", jsonArrayRes);
            }
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the object built so far is still
            // returned and posted.
            e.printStackTrace();
        }

        return jsonRoot;
    }

    /**
     * 设置数据
     */

    private void setUIData(FixCertificationFillActivity activity, Bundle bundle) {
        // Fills the form from the bundle parsed from the fetched report: first the text fields,
        // then the floor items with their value colours, then the skirting items, then up to four
        // images.
        UIOperationUtility.setTextViewByBundle(activity.mTvCustomerName, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mTvFixAddress, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mEtAccessoryAmount, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mEtFixArea, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mEtTieAmount, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mTvFixDate, bundle);
        UIOperationUtility.setTextViewByBundle(activity.mTvDoneDate, bundle);

        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivSurfaceSmoothOrNot, bundle);
        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivGap, bundle);
        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivSurfaceNoBreak, bundle);
        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivWalkAreaNoNoise, bundle);
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivSurfaceSmoothOrNot);
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivGap);
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivSurfaceNoBreak);
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivWalkAreaNoNoise);


        // With an amount of exactly "0" the accessory section is closed and disabled, the same
        // state the text watcher sets; the skirting values below are still filled from the bundle.
        if ("0".equals(mEtAccessoryAmount.getText().toString())) {
            mCihvModelAccessoryQualityRequesting.setShowDetail(false);
            mCihvModelAccessoryQualityRequesting.setEnabled(false);
            mCihvModelAccessoryQualityRequesting.setWrite("");
        }
        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivSkirtboardDoorGap, bundle);
        UIOperationUtility.setCertificationItemViewByBundle(activity.mCivSkirtboardFloorSurfaceGap, bundle);
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivSkirtboardDoorGap);
        UIOperationUtility.setCertificationItemViewValueColor(activity, mCivSkirtboardFloorSurfaceGap);

        // Saved images arrive as FileJsonEntity items under "resource" and fill slots in order
        // from slot 0.
        List<FileJsonEntity> list = bundle.getParcelableArrayList("resource");
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ImageView imageView = activity.mArrImage[i];
                UIOperationUtility.setImageByEntity(imageView, list.get(i));
            }
            // As in setImagesByPaths, the first free slot is shown as the add button, and none is
            // shown when all four slots are used.
            if (list.size() < 4) {
                ImageView imageView = activity.mArrImage[list.size()];
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives every HTTP and upload reply for this activity. It holds the activity through the
     * base class's weak reference, so a reply that arrives after the activity is gone does
     * nothing.
     */
    private static class MyActivityHandler extends BaseActivity.BaseActivityHandler {

        public MyActivityHandler(FixCertificationFillActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FixCertificationFillActivity activity = (FixCertificationFillActivity) mWeakReference.get();
            if (activity != null) {
                int what = msg.what;
                // Each reply carries a string in msg.obj: the report data for a fetch, and the
                // uploaded path for an image upload.
                String strObj = (String) msg.obj;
                switch (what) {
                    case HANDLER_GET_CHECK:
                        activity.dismissLoadingDialog();
                        // If parsing gives no bundle the form stays as initData left it, with only
                        // the name and address from the intent.
                        Bundle bundle = HttpResolveUtility.resolveCertificationData(strObj);
                        if (bundle != null) {
                            activity.setUIData(activity, bundle);
                        }
                        break;
                    case HANDLER_SUBMIT_CHECK:
                        activity.dismissLoadingDialog();
                        // The message joins the submit button's text with the success string, so
                        // it reads as a submit success for a new report and an update success
                        // after initData relabels the button.
                        ToastUtility.getInstance(activity, activity.mBtnSubmit.getText().toString()
                                + activity.getString(R.string.success)).showShortToast();
                        Intent intent = new Intent();
                        intent.putExtra("position", activity.mPosition);
                        // The report id comes from the message data bundle under "key", not from
                        // msg.obj.
                        String reportId = msg.getData().getString("key");
                        intent.putExtra("reportId", reportId);
                        // Result code 1 with the list position and report id lets the caller
                        // refresh that row; no other result code is set in this class.
                        activity.setResult(1, intent);
                        activity.finish();
                        break;
                    case ImageUtility.MSG_WHAT_REQUEST_UPLOAD_IMAGE:
                        //图片上传完成，记录地址后继续提交
                        ImageView imageView = activity.mArrImage[activity.mImageViewIndex];
                        imageView.setContentDescription(strObj);
                        activity.commitOrder();

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
