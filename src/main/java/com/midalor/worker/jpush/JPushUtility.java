/*
 * Wraps JPush calls for setting an alias and for stopping, resuming or querying push delivery.
 * setJPushAlias builds a callback with getTagAliasCallback and passes it, together with the
 * application context, to JPushInterface.setAlias. When JPush reports one of the listed failure
 * codes, the callback posts MSG_WHAT_ERR_SET_ALIAS to the caller's Handler; success is only
 * logged. The stop, resume and query methods pass the Application straight through to
 * JPushInterface.
 */
package com.midalor.worker.jpush;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * Function: JPush工具类
 */
public class JPushUtility {
    private static final String TAG = "JPushUtility";

    public static final int MSG_WHAT_SET_ALIAS = 102;//设置别名
    /**
     * The alias callback sends this what value for any code from 6001 to 6008 and for 6011; the
     * message has no obj or args.
     */
    public static final int MSG_WHAT_ERR_SET_ALIAS = 103;//设置别名失败

    public static final String KEY_SHAREDPREFERENCES_ALIAS = "jpushInfo";
    public static final String KEY_SHAREDPREFERENCES_ALIAS_OK = "isSetAlias";

    //JPush回调的总结果
    public static final int CODE_CALLBACK_SUCCEED = 0;
    public static final int CODE_CALLBACK_6001 = 6001;
    public static final int CODE_CALLBACK_6002 = 6002;
    public static final int CODE_CALLBACK_6003 = 6003;
    public static final int CODE_CALLBACK_6004 = 6004;
    public static final int CODE_CALLBACK_6011 = 6011;

    /**
     * 获得极光推送别名回调方法
     */
    public static TagAliasCallback getTagAliasCallback(final Activity context, final Handler handler) {
        return new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // Codes not listed here fall to default and are dropped silently, including 6009
                // and 6010. For example, 6005 posts the error message, while 0 only logs.
                switch (responseCode) {
                    case CODE_CALLBACK_SUCCEED:
                        Log.i(TAG, "<<<<<注册JPush别名成功！");
                        break;
                    case CODE_CALLBACK_6001:
                    case CODE_CALLBACK_6002:
                    case CODE_CALLBACK_6003:
                    case CODE_CALLBACK_6004:
                    case 6005:
                    case 6006:
                    case 6007:
                    case 6008:
                    case CODE_CALLBACK_6011:
                        // sendEmptyMessage queues the message on the Handler's own looper, so the
                        // caller handles the failure on that thread whichever thread JPush calls
                        // back on. The handler must be non-null whenever a failure code arrives.
                        handler.sendEmptyMessage(MSG_WHAT_ERR_SET_ALIAS);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 设置JPush别名
     */
    public static void setJPushAlias(Activity context, String alias, Handler handler) {
        TagAliasCallback tagAliasCallback = JPushUtility.getTagAliasCallback(context, handler);
        // Returns at once. The outcome arrives later through the callback, so a failure reaches
        // the caller only as a Handler message.
        JPushInterface.setAlias(context.getApplicationContext(), alias, tagAliasCallback);
    }

    /**
     * 获得JPush是否已停止推送
     * return true:已停止推送; false:未停止推送
     */
    public static boolean isJPushStop(Application application) {
        return JPushInterface.isPushStopped(application);
    }

    /**
     * 停止JPush推送
     */
    public static void stopJPush(Application application) {
        // Checking first means stopPush is called only while push is still running, so repeated
        // calls change nothing.
        boolean isStopped = JPushInterface.isPushStopped(application);
        if (!isStopped) {
            JPushInterface.stopPush(application);
        }
    }

    /**
     * 恢复JPush推送
     */
    public static void resumeJPush(Application application) {
        // Called without first checking isPushStopped, unlike stopJPush.
        JPushInterface.resumePush(application);
    }
}
