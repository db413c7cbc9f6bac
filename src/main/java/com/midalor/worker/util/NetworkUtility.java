/*
 * Reports whether the device has a connected active network, asking ConnectivityManager through
 * the Context passed in.
 */
package com.midalor.worker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Function: 网络状态工具类
 */
public class NetworkUtility {

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return true: 已连接; false: 未连接
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected, as does a network that
        // exists but is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
