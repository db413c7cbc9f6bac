/*
 * Shows the worker's profile page: name, company, work rating with a matching medal, order counts
 * fetched from the server, and a circular avatar. initView binds the views and creates mHandler,
 * initData fills them from the "userInfo" preferences and starts the order-count request and, if
 * needed, the avatar download, and initAction wires the clicks; both of the latter use fields that
 * initView sets. Every network and image reply comes back as a Message to MyFragmentHandler, which
 * switches on msg.what and writes into this fragment's views. Changing the avatar runs camera or
 * gallery, then crop, upload, a save request and a redraw; the account row first goes through a
 * pay-password dialog.
 */
package com.midalor.worker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseFragment;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.AppInfoUtility;
import com.midalor.worker.util.ImageUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;
import com.midalor.worker.util.WriteToFileUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    /**
     * Request code used when the "set now" button opens AccountPasswordSetActivity;
     * onActivityResult has no case for it, so that result reaches the default branch.
     */
    public static final int CODE_REQUEST_WITHDRAW_PASSWORD_SET_DETAIL = 16;

    private ImageView mIvAvatar = null;
    private TextView mTvUserName = null;
    private TextView mTvCompany = null;
    private ImageView mIvMedal = null;
    private TextView mTvRateWork = null;
    private TextView mTvOrderFinished = null;
    private TextView mTvOrderUnderway = null;
    private TextView mTvOrderConfirm = null;

    /**
     * Passed as the callback to every request this fragment starts, so it must exist before
     * initData or a click sends anything.
     */
    private MyFragmentHandler mHandler = null;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    protected void initView() {
        View viewRoot = getView();
        mIvAvatar = (ImageView) viewRoot.findViewById(R.id.my_img);
        mTvUserName = (TextView) viewRoot.findViewById(R.id.my_name);
        mTvCompany = (TextView) viewRoot.findViewById(R.id.my_org);
        mIvMedal = (ImageView) viewRoot.findViewById(R.id.iv_mine_medal);
        // The rating text goes into the view with id textView1; initData compares the same string
        // against R.array.rate_name to pick the medal.
        mTvRateWork = (TextView) viewRoot.findViewById(R.id.textView1);
        mTvOrderFinished = (TextView) viewRoot.findViewById(R.id.order_finished);
        mTvOrderUnderway = (TextView) viewRoot.findViewById(R.id.construction);
        mTvOrderConfirm = (TextView) viewRoot.findViewById(R.id.cash);
        // The handler reaches this fragment through mWeakReference and returns early once the
        // fragment is gone.
        mHandler = new MyFragmentHandler(this);
    }

    @Override
    protected void initData() {
        //显示用户信息
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Missing keys fall back to "", so the views show empty text rather than failing.
        String displayName = sharedPreferences.getString("displayName", "");
        mTvUserName.setText(displayName);
        String company = sharedPreferences.getString("company", "");
        mTvCompany.setText(company);
        //用户工作等级和奖牌
        String strRate = sharedPreferences.getString("rate", "");
        mTvRateWork.setText(strRate);
        // Rate names and medal drawables match by index: a rate equal to arrRate[0] gets
        // medal_gold, arrRate[1] medal_silver, arrRate[2] medal_bronze, arrRate[3] medal_common; a
        // rate matching no name leaves the medal image as the layout set it.
        String[] arrRate = mContext.getResources().getStringArray(R.array.rate_name);
        int[] arrResId = {R.drawable.medal_gold, R.drawable.medal_silver, R.drawable.medal_bronze, R.drawable.medal_common};
        for (int i = 0; i < arrRate.length; i++) {
            if (strRate.equals(arrRate[i])) {
                mIvMedal.setImageResource(arrResId[i]);
            }
        }
        //订单统计
        Map<String, String> params = new HashMap<String, String>();
        // The reply carries Fcount, Icount and Ucount and arrives as MSG_WHAT_ORDER_COUNT, which
        // also dismisses the loading dialog shown below.
        params.put("userid", getUserId());
        HttpHelper.httpGet("/ReportService.ashx", params, mHandler, MyFragmentHandler.MSG_WHAT_ORDER_COUNT);
        showLoadingDialog();
        //用户头像
        String pathRemote = sharedPreferences.getString("avatar", "");
        // With no saved avatar URL the layout's default image stays.
        if (!"".equals(pathRemote)) {
            // The local cache name is the last path segment of the URL, e.g. "a/b/abc.jpg" gives
            // "abc.jpg"; with no '/' lastIndexOf returns -1, so the whole string is used.
            String fileName = pathRemote.substring(pathRemote.lastIndexOf("/") + 1);
            String pathLocal = ImageUtility.getAvatarPath(fileName);
            // A cached copy is drawn at once; otherwise the file is downloaded with mHandler as
            // callback, and the MSG_WHAT_REQUEST_DOWNLOAD_IMAGE case draws the path it receives.
            if (ImageUtility.isPathFileExist(pathLocal)) {
                UIOperationUtility.setCircleImage(mIvAvatar, pathLocal);
            } else {
                ImageUtility.downloadFileToLocal(pathRemote, pathLocal, mHandler);
            }
        }
    }

    @Override
    protected void initAction() {
        View viewRoot = getView();
        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this fragment makes the camera and gallery results come back to
                // onActivityResult here, where the crop and upload chain continues.
                ImageUtility.showImageDialog(MineFragment.this, false);
            }
        });
        View list_my_message = viewRoot.findViewById(R.id.list_my_message);
        list_my_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message and order rows pass their own view id up to the host listener, which
                // decides what to open.
                mOnFragmentActionListener.onFragmentAction(v.getId());
            }
        });
        View list_my_data = viewRoot.findViewById(R.id.list_my_data);
        list_my_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data row opens the pay-password flow; the account screen is only reached
                // after a password is sent.
                showPayPwdSetOrInputDialog();
            }
        });
        View list_my_order = viewRoot.findViewById(R.id.list_my_order);
        list_my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnFragmentActionListener.onFragmentAction(v.getId());
            }
        });
        View list_my_setting = viewRoot.findViewById(R.id.list_my_setting);
        list_my_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SettingActivity.class);
                startActivity(intent);
            }
        });
        View rlConfirm = viewRoot.findViewById(R.id.rl_confirm_order);
        rlConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three order-summary rows send fixed ids so the host can tell which order
                // list was chosen.
                mOnFragmentActionListener.onFragmentAction(R.id.rl_confirm_order);
            }
        });
        View rlDoing = viewRoot.findViewById(R.id.rl_doing_order);
        rlDoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnFragmentActionListener.onFragmentAction(R.id.rl_doing_order);
            }
        });
        View rlDone = viewRoot.findViewById(R.id.rl_done_order);
        rlDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnFragmentActionListener.onFragmentAction(R.id.rl_done_order);
            }
        });
    }

    /**
     * Picks the dialog from the "isSetPayPwd" flag, which defaults to false, so a user with no
     * saved flag gets the set-password prompt instead of the input box.
     */
    private void showPayPwdSetOrInputDialog() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        boolean isSetPayPwd = sharedPreferences.getBoolean("isSetPayPwd", false);
        if (isSetPayPwd) {
            AlertDialog.Builder dialogInput = new AlertDialog.Builder(mContext);
            dialogInput.setTitle(R.string.password_account_input_dialog_title);
            final EditText etInputPwd = new EditText(mContext);
            etInputPwd.setHint(R.string.password_account_input_dialog_hint);
            DisplayMetrics displayMetrics = AppInfoUtility.getDisplayMetrics(mContext);
            float density = displayMetrics.density;
            // The side margin is 10 dp rounded up to whole pixels, and the width is 120 of those
            // margins: at density 2.0 that is 20 px margins and a 2400 px width.
            int marginPx = (int) Math.ceil(10 * density);
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(marginPx * 120, ViewGroup.LayoutParams.WRAP_CONTENT);
            marginLayoutParams.setMargins(marginPx, 0, marginPx, 0);
            etInputPwd.setLayoutParams(marginLayoutParams);
            // The password variation masks the typed characters.
            etInputPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            dialogInput.setView(etInputPwd);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Trimming drops leading and trailing spaces before the password is
                            // sent.
                            String strPwd = etInputPwd.getText().toString().trim();
                            //向服务器发送密码验证
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // The server identifies the user by the saved "userName", not by
                                // the user id used elsewhere in this fragment.
                                jsonObject.put("UserName", getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", ""));
                                jsonObject.put("PayPassWord", strPwd);
                                // The reply arrives as MSG_WHAT_ACCOUNT_PASSWORD_VERIFY_RESULT,
                                // whose handler case dismisses this loading dialog and opens
                                // MyAccountActivity.
                                HttpHelper.httpPost("LoginInfo", "PayLoginOperation", jsonObject.toString(),
                                        mHandler, MyFragmentHandler.MSG_WHAT_ACCOUNT_PASSWORD_VERIFY_RESULT);
                                showLoadingDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Cancel needs no work; the dialog closes itself after any button.
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            break;
                    }
                }
            };
            dialogInput.setPositiveButton(R.string.ok, onClickListener);
            dialogInput.setNegativeButton(R.string.cancel, onClickListener);
            dialogInput.show();
        } else {
            AlertDialog.Builder dialogWarning = new AlertDialog.Builder(mContext);
            dialogWarning.setTitle(R.string.password_account_set_dialog_title);
            dialogWarning.setMessage(R.string.password_account_set_dialog_content);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intentPwdSet = new Intent();
                            intentPwdSet.setClass(mContext, AccountPasswordSetActivity.class);
                            startActivityForResult(intentPwdSet, CODE_REQUEST_WITHDRAW_PASSWORD_SET_DETAIL);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            break;
                    }
                }
            };
            dialogWarning.setPositiveButton(R.string.password_account_set_dialog_button_now, onClickListener);
            dialogWarning.setNegativeButton(R.string.password_account_set_dialog_button_delay, onClickListener);
            dialogWarning.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Avatar chain: a camera or gallery result is sent to cropImage, and the crop result is
        // uploaded; other request codes are ignored.
        switch (requestCode) {
            case ImageUtility.CODE_ACTIVITY_REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result reads the URI that ImageUtility stored in a static field,
                    // not the returned Intent, so data may be null here.
                    Uri uriCameraImage = ImageUtility.mCameraPhotoPathUri;
                    ImageUtility.cropImage(this, uriCameraImage.getPath());
                }
                break;
            case ImageUtility.CODE_ACTIVITY_REQUEST_GALLERY:
                // The gallery picker returns the chosen image in data, so a null Intent is
                // skipped.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    String path = ImageUtility.getImagePathFromUri(mContext, uri);
                    ImageUtility.cropImage(this, path);
                }
                break;
            case ImageUtility.CODE_ACTIVITY_REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop output is looked for at the cache path named NAME_FILE_AVATAR; if
                    // no file is there, nothing is uploaded and no dialog is shown.
                    String pathAvatar = ImageUtility.getCachePath(ImageUtility.NAME_FILE_AVATAR);
                    if (ImageUtility.isPathFileExist(pathAvatar)) {
                        //将图片上传到服务器
                        ImageUtility.uploadImage(getUserId(), new File(pathAvatar), getUserId(), "0", mHandler);
                        showLoadingDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Being static, it holds the fragment only through mWeakReference and drops each message once
     * the fragment has been collected; every access goes through the local fragment variable.
     */
    private static class MyFragmentHandler extends BaseFragmentHandler {
        public static final int MSG_WHAT_GET_USER_INFO = 1;
        public static final int MSG_WHAT_SET_AVATAR = 2;
        public static final int MSG_WHAT_ORDER_COUNT = 3;
        /**
         * These codes share one switch with ImageUtility's upload and download codes, so all
         * values must stay distinct.
         */
        public static final int MSG_WHAT_ACCOUNT_PASSWORD_VERIFY_RESULT = 10;

        public MyFragmentHandler(MineFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MineFragment fragment = (MineFragment) mWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_GET_USER_INFO:
                    fragment.dismissLoadingDialog();
                    try {
                        // An empty CanUseAmount is shown as "0"; a missing key throws and the view
                        // keeps its old text.
                        JSONObject data = new JSONObject((String) msg.obj);
                        String CanUseAmount = data.getString("CanUseAmount");
                        if (CanUseAmount.equals("")) {
                            CanUseAmount = "0";
                        }
                        fragment.mTvOrderConfirm.setText(CanUseAmount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_WHAT_SET_AVATAR:
                    fragment.dismissLoadingDialog();
                    //用户头像
                    String str = (String) msg.obj;
                    ToastUtility.getInstance(fragment.mContext, str).showShortToast();
                    String pathAvatar = ImageUtility.getAvatarPath(null);
                    if (pathAvatar != null) {
                        UIOperationUtility.setCircleImage(fragment.mIvAvatar, pathAvatar);
                    }
                    break;
                // Upload reply: msg.obj is the new image URL, which is saved as "avatar", so the
                // next initData derives the same local name from it.
                case ImageUtility.MSG_WHAT_REQUEST_UPLOAD_IMAGE:
                    try {
                        String strUrl = (String) msg.obj;
                        SharedPreferences sp = fragment.mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("avatar", strUrl);
                        editor.apply();
                        // The cropped cache file is renamed to the avatar path named after the
                        // server file, after the app root's avatar entry is deleted; initData's
                        // cache check then finds it next time.
                        String serverFileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);
                        String newPath = ImageUtility.getAvatarPath(serverFileName);
                        String oldPath = ImageUtility.getCachePath(ImageUtility.NAME_FILE_AVATAR);
                        WriteToFileUtility.deleteFile(WriteToFileUtility.getAppRootDirPath() + "/avatar");
                        ImageUtility.renameFileName(oldPath, newPath);
                        JSONObject res = new JSONObject();
                        res.put("ServantID", sp.getString("userId", ""));
                        String imageUrl = (String) msg.obj;
                        res.put("Photo", imageUrl);
                        // The URL is then stored on the servant record, and the reply comes back
                        // as MSG_WHAT_SET_AVATAR, which dismisses the dialog and redraws the
                        // avatar.
                        HttpHelper.httpPost("Servant", "SaveOperation", res.toString(), fragment.mHandler, MyFragmentHandler.MSG_WHAT_SET_AVATAR);
                        fragment.showLoadingDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ImageUtility.MSG_WHAT_REQUEST_DOWNLOAD_IMAGE:
                    // For a finished download msg.obj is the local file path.
                    String path = (String) msg.obj;
                    UIOperationUtility.setCircleImage(fragment.mIvAvatar, path);
                    break;
                case MSG_WHAT_ORDER_COUNT:
                    fragment.dismissLoadingDialog();
                    try {
                        // Fcount fills the finished count, Icount the underway count and Ucount
                        // the view bound to R.id.cash; a missing key throws at that line and
                        // leaves the later counts unchanged.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        fragment.mTvOrderFinished.setText(jsonObject.getString("Fcount"));
                        fragment.mTvOrderUnderway.setText(jsonObject.getString("Icount"));
                        fragment.mTvOrderConfirm.setText(jsonObject.getString("Ucount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Dismisses the dialog opened when the password was sent, then opens
                // MyAccountActivity with the user id as an extra.
                case MyFragmentHandler.MSG_WHAT_ACCOUNT_PASSWORD_VERIFY_RESULT:
                    fragment.dismissLoadingDialog();
                    Intent intentAccount = new Intent();
                    intentAccount.setClass(fragment.mContext, MyAccountActivity.class);
                    intentAccount.putExtra("userId", fragment.getUserId());
                    fragment.startActivity(intentAccount);
                    break;
            }
        }
    }
}
