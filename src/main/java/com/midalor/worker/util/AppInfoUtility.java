/*
 * Helpers that query the running app and the device: foreground state, a process entry by name,
 * screen metrics and density, app version and build fields, and the system navigation-bar setting.
 * Each call reads Android system services, resources or Build fields on demand and keeps no state
 * between calls. getDensity builds on getDisplayMetrics; the other methods stand alone.
 */
package com.midalor.worker.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Function: app相关utility，封装获取app信息方法
 */
public class AppInfoUtility {

    /**
     * 判断应用是否在前台运行
     *
     * @param context
     * @return true: 前台运行; false: 未前台运行
     */
    public static boolean isRunningForeground(Context context) {
        boolean isForeground = false;
        // Below LOLLIPOP the top task tells; from LOLLIPOP on getRunningTasks no longer lists other
        // apps' tasks, so the importance of this app's own process tells instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            // Asks for only the single most recent task, and index 0 is read without a size check,
            // so an empty list would throw.
            List<ActivityManager.RunningTaskInfo> tasksList = activityManager.getRunningTasks(1);
            ComponentName componentName = tasksList.get(0).topActivity;
            String topPackageName = componentName.getPackageName();
            if (TextUtility.checkString(topPackageName)) {
                if (topPackageName.equals(context.getPackageName())) {
                    isForeground = true;
                }
            }
        } else {
            // getMyMemoryState fills the passed object with this process's state.
            // IMPORTANCE_FOREGROUND means the process is running the UI in front, so background or
            // visible-but-covered states return false.
            ActivityManager.RunningAppProcessInfo appPro = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appPro);
            isForeground = appPro.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return isForeground;
    }

    /**
     * 通过应用包名获得当前运行进程的进程
     *
     * @param context
     * @param packageName app包名全称
     */
    public static ActivityManager.RunningAppProcessInfo getRunningAppProcessInfo(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // Walks the running processes and returns the first one whose process name equals
        // packageName exactly. A secondary process named with a ':' suffix does not match. The
        // result is null when no entry matches. Each visited entry is logged at error level before
        // the comparison.
        List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo appPro = null;
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = appList.iterator();
        while (iterator.hasNext()) {
            appPro = iterator.next();
            Log.e(">>>>>processName", appPro.processName);
            Log.e(">>>>>PID", String.valueOf(appPro.pid));
            Log.e(">>>>>importance", String.valueOf(appPro.importance));
            if (appPro.processName.equals(packageName)) {
                return appPro;
            }
        }
        return null;
    }

    /**
     * 获取屏幕DisplayMetrics
     *
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Metrics come from the default display only, so a secondary screen is not considered.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * 获取屏幕显示密度
     * note: 不同分辨率的显示密度
     * low density               120    0.75
     * medium density            160     1
     * high density              240     1.5
     * extra high density        320     2
     * extra extra high density  480      3
     *
     * @return
     */
    public static float getDensity(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        // density is the display's dpi divided by the 160 baseline; for example, a 400 dpi screen
        // gives 2.5.
        return metrics.density;
    }

    /**
     * 获取设备的base信息
     *
     * @return
     */
    public static Map<String, String> getDeviceInfo(Context context) {
        // If the package lookup fails, the two version entries are missing from the map, but the
        // SDK and product entries are added in every case.
        Map<String, String> deviceInfo = new HashMap<String, String>();
        PackageManager pmManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = pmManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            deviceInfo.put("versionCode", String.valueOf(packageInfo.versionCode)); //app版本号code
            deviceInfo.put("versionName", packageInfo.versionName); //app版本号name
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        deviceInfo.put("SDKCode", String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.put("SDKName", Build.VERSION.RELEASE);
        deviceInfo.put("product", Build.PRODUCT);
        return deviceInfo;
    }

    /**
     * 获得手机的厂商
     *
     * @return
     */
    public String getManufacturer() {
        // toUpperCase without an argument uses the device's default locale for the case mapping.
        return Build.MANUFACTURER.toUpperCase();
    }

    /**
     * 判断是否有虚拟导航按钮
     *
     * @param context
     * @return true: 有导航按钮; false: 没有导航按钮
     */
    public static boolean isNavigationBarVisible(Context context) {
        // Looks up the framework boolean resource config_showNavigationBar by name. A zero id
        // means the resource does not exist, and the method returns false. The value is the
        // device's configured default, read from resources.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }
}
