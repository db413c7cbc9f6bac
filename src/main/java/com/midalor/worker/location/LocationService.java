/*
 * Wraps one Baidu LocationClient so the app can register listeners and start or stop locating. The
 * constructor applies the default options at once. setLocationOption stops a running client first,
 * so new options apply on the next start. start and stop check isStarted, so repeated calls do
 * nothing, and results go only to listeners added through registerListener.
 */
package com.midalor.worker.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：包装百度定位的LocationClient，整个应用共用一个（BaseApplication中创建）
 */
public class LocationService {

    private LocationClient mClient = null;

    public LocationService(Context context) {
        mClient = new LocationClient(context);
        mClient.setLocOption(getDefaultLocationClientOption());
    }

    /**
     * 注册定位监听
     */
    public void registerListener(BDLocationListener listener) {
        mClient.registerLocationListener(listener);
    }

    /**
     * 注销定位监听
     */
    public void unregisterListener(BDLocationListener listener) {
        mClient.unRegisterLocationListener(listener);
    }

    /**
     * 设置定位参数，定位中时先停止，再次start后生效
     */
    public void setLocationOption(LocationClientOption option) {
        if (mClient.isStarted()) {
            mClient.stop();
        }
        mClient.setLocOption(option);
    }

    /**
     * 默认定位参数：百度经纬度坐标，需要地址信息（签到时显示并上传当前位置）
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        // Coordinates use Baidu's BD09 latitude/longitude system; setIsNeedAddress also asks for
        // the address text.
        option.setCoorType(Utils.CoorType_BD09LL);
        option.setIsNeedAddress(true);
        return option;
    }

    /**
     * 开始定位，结果交给已注册的监听
     */
    public void start() {
        if (!mClient.isStarted()) {
            mClient.start();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (mClient.isStarted()) {
            mClient.stop();
        }
    }
}
