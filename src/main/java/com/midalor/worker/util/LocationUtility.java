package com.midalor.worker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.midalor.worker.base.BaseApplication;

/**
 * 定位工具
 */

public class LocationUtility {

    private static LocationUtility sLocationUtility = null;
    private static BaseApplication sBaseApplication = null;

    /**
     * Only the first call stores the application. Later calls are ignored, so every listener's
     * toasts use the application passed first.
     */
    public static void init(BaseApplication baseApplication) {

        if (sLocationUtility == null) {
            sLocationUtility = new LocationUtility();
            sBaseApplication = baseApplication;
        }

    }

    /**
     * Returns a new listener on each call. A null result or location type 167, 63 or 62 only shows
     * a failure toast. Any other type shows the address dialog on the given activity, since a
     * dialog needs an activity's window.
     */
    public static BDLocationListener getBDLocationListener(final Context activity) {

        return new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (null == bdLocation || bdLocation.getLocType() == 167) {
                    Toast.makeText(sBaseApplication, "定位失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Type 167 already returned above, so only 63 and 62 reach the else branch.
                if (bdLocation.getLocType() != 167 && bdLocation.getLocType() != 63 && bdLocation.getLocType() != 62) {
                    // An address equal to this fixed text counts as having no usable coordinates,
                    // so a toast replaces the dialog.
                    if (bdLocation.getAddrStr().equals("无法获取对方具体位置")) {
                        Toast.makeText(sBaseApplication, "坐标获取失败,请移动到手机信息强的位置再行签到", Toast.LENGTH_SHORT).show();
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle("系统提示")
                                .setMessage("只能在服务当天签到，签到后不可重复签到。请确保在实际安装地址1公里内进行有效签到。当前位置："+bdLocation.getAddrStr())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Log.i("alertdialog", " 请保存数据！");
                                    }
                                })
                                .show();
                    }
                } else {
                    Toast.makeText(sBaseApplication, "定位失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
