/*
 * Builds a progress dialog that the user cannot cancel and that shows the wait_please message;
 * each getInstance call makes a new one.
 */
package com.midalor.worker.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.midalor.worker.R;

/**
 * 自定义等待视图
 */
public class LoadingDialog extends ProgressDialog {

    /**
     * 等待视图实例
     */
    private static LoadingDialog ourInstance = null;

    /**
     * 构造函数
     */
    private LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setMessage(context.getString(R.string.wait_please));
    }

    /**
     * 获取实例
     */
    public static LoadingDialog getInstance(Context context) {
        // The static field keeps only the latest dialog; earlier ones are not dismissed here.
        ourInstance = null;
        ourInstance = new LoadingDialog(context);
        return ourInstance;
    }

}
