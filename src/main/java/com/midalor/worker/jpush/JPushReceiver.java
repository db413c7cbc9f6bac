/*
 * Receives JPush broadcasts and branches on the intent action: registration ID delivery,
 * notification arrival, custom message arrival and notification tap. The first three branches log
 * the event and read fields from the extras. The tap branch is the only one that leads on to other
 * code. It asks AppInfoUtility.isRunningForeground whether the app is in front. It then either
 * broadcasts JPushCode.ACTION_JPUSH_RECEIVER_ORDER to listeners inside the running app or launches
 * WelcomeActivity.
 */
package com.midalor.worker.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.util.AppInfoUtility;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushReceiver";

    /**
     * Receive prams
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A null bundle skips every branch, so a broadcast without extras does nothing, even if it
        // is a registration or tap action.
        if (bundle != null) {
            String strAction = intent.getAction();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(strAction)) {
                Log.i(TAG, "接收注册ID");
                // The second argument is only the fallback logged when the registration extra is
                // absent.
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID, "未获取Registration ID");
                Log.i(TAG, "Registration ID：" + regId);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(strAction)) {
                Log.i(TAG, "接收推送通知");
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
                String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
                int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
                String pushUrl = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
                String pushRes = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
                if (pushRes != null) {
                    String[] resList = pushRes.split(",");
                }
                String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.i(TAG, "接收自定义消息");
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                String contentExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
                String pushUrl = bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
                String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(strAction)) {
                Log.i(TAG, "用户点击通知");
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
                String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
                int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                // Foreground state decides the route: a running app is told by broadcast,
                // otherwise the app is started from its welcome screen.
                boolean appRunningForeground = AppInfoUtility.isRunningForeground(context);
                if (appRunningForeground) {//应用在前台
                    Intent gotoIntent = new Intent();
                    gotoIntent.setAction(JPushCode.ACTION_JPUSH_RECEIVER_ORDER);
                    // The broadcast carries no extras, so listeners learn that a notification was
                    // tapped but receive none of its title, alert or extra fields.
                    context.sendBroadcast(gotoIntent);
                } else {//应用未前台运行
                    Intent intentLauncher = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                    // receiver's non-activity context. FLAG_ACTIVITY_CLEAR_TOP removes activities
                    // above an existing WelcomeActivity in that task.
                    intentLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentLauncher.setClass(context, WelcomeActivity.class);
                    context.startActivity(intentLauncher);
                }
            }
        }
    }
}
