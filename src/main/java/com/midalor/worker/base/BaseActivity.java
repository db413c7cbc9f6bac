/*
 * Gives activities a fixed startup order, a shared loading dialog, access to the saved user id and
 * a Handler that turns common network results into toasts. onCreate fetches the dialog before
 * calling the subclass hooks initView, initData and initAction in that order, so those hooks can
 * already show the dialog and rely on views existing. BaseActivityHandler dismisses the dialog and
 * shows a message for each network outcome.
 */
package com.midalor.worker.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.midalor.worker.R;
import com.midalor.worker.http.HttpCode;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.view.LoadingDialog;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * 加载对话框
     */
    private LoadingDialog mLoadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before the init hooks run, since initAction may start a request and call
        // showLoadingDialog.
        mLoadingDialog = LoadingDialog.getInstance(this);//初始化Loading对话框
        initView();
        initData();
        initAction();
    }

    /**
     * 初始化本地数据，不用发送网络请求
     */
    protected abstract void initData();

    /**
     * 初始化组件
     */
    protected abstract void initView();

    /**
     * 初始化事件，可以在里面发送网络请求，也可以调用initData
     */
    protected abstract void initAction();

    /**
     * 获取本地已保存的用户id
     *
     * @return String 用户id
     */
    protected String getSavedUserId() {
        // Returns an empty string when no user id has been saved.
        return getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");
    }

    /**
     * 显示加载对话框
     */
    public void showLoadingDialog() {
        mLoadingDialog.show();
    }

    /**
     * 取消加载对话框
     */
    public void dismissLoadingDialog() {
        // Guarded so it can be called for every response, even when no dialog was shown.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public static class BaseActivityHandler<T extends BaseActivity> extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished activity in memory; if it has been
         * collected, the message is dropped.
         */
        protected final WeakReference<T> mWeakReference;

        public BaseActivityHandler(T activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            String strContent;
            T activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HttpCode.MSG_WHAT_NETWORK_ERROR:
                        activity.dismissLoadingDialog();
                        ToastUtility.getInstance(activity, activity.getString(R.string.http_server_err))
                                .showShortToast();
                        break;
                    case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_CONNECT:
                        activity.dismissLoadingDialog();
                        ToastUtility.getInstance(activity, activity.getString(R.string.http_connect_timeout))
                                .showShortToast();
                        break;
                    case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_READ:
                        activity.dismissLoadingDialog();
                        ToastUtility.getInstance(activity, activity.getString(R.string.http_timeout_read))
                                .showShortToast();
                        break;
                    // For this case msg.obj must be a String, the text shown in the toast. Other
                    // what values do nothing here.
                    case HttpCode.MSG_WHAT_BUSINESS_RESULT:
                        activity.dismissLoadingDialog();
                        strContent = (String) msg.obj;
                        ToastUtility.getInstance(activity, strContent).showShortToast();
                        break;
                }
            }
        }
    }
}
