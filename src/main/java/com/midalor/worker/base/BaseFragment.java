/*
 * Gives fragments the same startup hooks, loading dialog, saved user id access and network-result
 * Handler as the activity base, tied to the fragment lifecycle. onAttach stores the host context,
 * takes the loading dialog for it and requires the host to implement OnFragmentActionListener,
 * through which the fragment reports events back. onActivityCreated then runs initView, initData
 * and initAction in that order, after the host activity exists.
 */
package com.midalor.worker.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.midalor.worker.R;
import com.midalor.worker.http.HttpCode;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.view.LoadingDialog;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {
    /**
     * 上下文环境
     */
    public Context mContext = null;

    protected OnFragmentActionListener mOnFragmentActionListener = null;

    protected LoadingDialog mLoadingDialog = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            mContext = context;
            mLoadingDialog = LoadingDialog.getInstance(mContext);
            // A host that does not implement the listener makes attach fail with a
            // RuntimeException, so every activity holding these fragments must implement it.
            if (context instanceof OnFragmentActionListener) {
                mOnFragmentActionListener = (OnFragmentActionListener) context;
            } else {
                throw new RuntimeException(getString(R.string.err_instance));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in onAttach so the host activity and the fragment's view are
        // both created.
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
    protected String getUserId() {
        // getContext() is only available while attached; returns an empty string when no id is
        // saved.
        return getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");
    }

    /**
     * 显示加载对话框
     */
    protected void showLoadingDialog() {
        mLoadingDialog.show();
    }

    /**
     * 取消加载对话框
     */
    public void dismissLoadingDialog() {
        // Only dismisses a visible dialog, so handlers can call it for any response.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 用于通知Activity事件
     */
    public interface OnFragmentActionListener {
        /**
         * Fragment通知Activity发生了变化
         * @param type 种类
         */
        void onFragmentAction(int type);
    }

    public static class BaseFragmentHandler<T extends BaseFragment> extends Handler {
        /**
         * Weak reference so pending messages do not keep a removed fragment alive; messages
         * arriving after it is collected are ignored.
         */
        protected final WeakReference<T> mWeakReference;

        public BaseFragmentHandler(T fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            String strContent;
            T fragment = mWeakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case HttpCode.MSG_WHAT_NETWORK_ERROR:
                        fragment.dismissLoadingDialog();
                        ToastUtility.getInstance(fragment.mContext, fragment.getString(R.string.http_server_err))
                                .showShortToast();
                        break;
                    case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_CONNECT:
                        fragment.dismissLoadingDialog();
                        ToastUtility.getInstance(fragment.mContext, fragment.getString(R.string.http_connect_timeout))
                                .showShortToast();
                        break;
                    case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_READ:
                        fragment.dismissLoadingDialog();
                        ToastUtility.getInstance(fragment.mContext, fragment.getString(R.string.http_timeout_read))
                                .showShortToast();
                        break;
                    // msg.obj must be a String holding the text to toast; unlisted what values
                    // fall through with no effect.
                    case HttpCode.MSG_WHAT_BUSINESS_RESULT:
                        fragment.dismissLoadingDialog();
                        strContent = (String) msg.obj;
                        ToastUtility.getInstance(fragment.mContext, strContent).showShortToast();
                        break;
                }
            }
        }
    }
}
