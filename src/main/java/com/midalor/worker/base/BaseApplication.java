/*
 * Sets up process-wide services once when the application starts: the log output path, a crash
 * handler, map location, push messaging and xUtils.
 */
package com.midalor.worker.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.midalor.worker.location.LocationService;
import com.midalor.worker.location.WriteLog;
import com.midalor.worker.util.WriteToFileUtility;

import org.xutils.x;

/**
 * 用于做一些基础配置
 */
public class BaseApplication extends Application {
    /**
     * Public so other components can reach the shared location service after startup.
     */
    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化文件输出路径
        WriteToFileUtility.init();
        initCrashHandler();//初始化捕捉抛出异常的操作
        initBaiDuMap();//初始化百度地图
        initJPush();//初始化极光推送
        x.Ext.init(this);//初始化xUtils
    }

    /**
     * 初始化捕捉抛出异常操作
     */
    private void initCrashHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance(this);
        // Threads with no handler of their own now send any uncaught exception to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * 初始化百度地图
     */
    private void initBaiDuMap(){
        locationService = new LocationService(getApplicationContext());

        WriteLog.getInstance().init();
        SDKInitializer.initialize(getApplicationContext());
    }

    /**
     * 初始化极光推送
     */
    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }
}
