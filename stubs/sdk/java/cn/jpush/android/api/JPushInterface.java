/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush Android client, which no registry
 * serves. No push service is rebuilt: setAlias keeps the alias and answers success through its
 * callback, the alias and the stopped/resumed state are kept in the app's SharedPreferences (like the
 * real client they outlive a restart), and the ACTION_ and EXTRA_ names are those that the app's
 * receiver reads.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_RICHPUSH_HTML_PATH = "cn.jpush.android.RICHPUSH_HTML_PATH";
    public static final String EXTRA_RICHPUSH_HTML_RES = "cn.jpush.android.RICHPUSH_HTML_RES";
    public static final String EXTRA_RICHPUSH_FILE_PATH = "cn.jpush.android.RICHPUSH_FILE_PATH";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String NAME_PREFERENCES = "cn.jpush.android.stand_in";
    private static final String KEY_PUSH_STOPPED = "pushStopped";
    private static final String KEY_ALIAS = "alias";

    private static boolean sDebugMode = false;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        if (sDebugMode) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    /**
     * Keeps the alias in the app's SharedPreferences (as the real client keeps it for the push
     * server) and answers through the callback, posted to the main looper, with code 0 and the alias.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        context.getSharedPreferences(NAME_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_ALIAS, alias).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    public static boolean isPushStopped(Context context) {
        return context.getSharedPreferences(NAME_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(KEY_PUSH_STOPPED, false);
    }

    public static void stopPush(Context context) {
        context.getSharedPreferences(NAME_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_PUSH_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        context.getSharedPreferences(NAME_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_PUSH_STOPPED, false).apply();
    }
}
