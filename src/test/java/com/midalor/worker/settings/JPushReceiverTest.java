/*
 * Feeds push-service broadcasts straight to the app's JPushReceiver and checks what it logs and
 * what it starts. push builds each intent with the package name as its category, confirms the
 * receiver is the first match, sends the broadcast and runs the main looper, so the receiver has
 * finished by the time push returns. logs then reads back the messages under the receiver's tag.
 * The single test covers a registration, a received notification and a custom message, then a
 * tapped notification twice: once with the app in front and once after the process list is
 * replaced by a cached one.
 */
package com.midalor.worker.settings;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.midalor.worker.BackendTestBase;
import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.jpush.JPushCode;
import com.midalor.worker.jpush.JPushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JPushReceiverTest extends BackendTestBase {

    /** Sends a broadcast as the push service does, with the app's package as category, and delivers it. */
    private static void push(String action, Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).addCategory(app.getPackageName()).putExtras(extras);
        // Fails early if this action and category no longer reach JPushReceiver first. Otherwise
        // the failure would show up only as missing log lines.
        assertTrue(shadowOf(app).getReceiversForIntent(intent).get(0) instanceof JPushReceiver);
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery. Idling the main looper runs onReceive before the
        // caller reads the logs or the started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushReceiver")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void pushBroadcastsReachTheReceiverAndAnOpenedNotificationStartsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        startLoggedIn(USER, PASSWORD);
        Bundle registration = new Bundle();
        registration.putString(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a8b2c3d");
        push(JPushInterface.ACTION_REGISTRATION_ID, registration);
        Bundle notification = new Bundle();
        notification.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新订单");
        notification.putString(JPushInterface.EXTRA_ALERT, "您有一个新的订单");
        notification.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notification);
        Bundle message = new Bundle();
        message.putString(JPushInterface.EXTRA_MESSAGE, "订单WO1001已派单");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, message);
        // containsAll ignores order and extra lines, so other log output from the receiver does
        // not break this check.
        assertTrue(logs().containsAll(List.of("Registration ID：1a0018970a8b2c3d", "接收推送通知", "接收自定义消息")));

        // The app in front: a tap tells its open screens and starts nothing
        shadowOf(app).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, notification);
        assertTrue(logs().contains("用户点击通知"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, because the list also holds the pushes this test
        // sent.
        assertEquals(JPushCode.ACTION_JPUSH_RECEIVER_ORDER, sent.get(sent.size() - 1).getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The app's process in the background: a tap opens the app from its start
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED marks the process as not in front. With it as the only entry, the tap
        // takes the background path.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, notification);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        // assertEquals compares the whole flag set, so any added or missing flag fails. Android
        // requires NEW_TASK when an activity is started from a non-activity context such as a
        // receiver.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
    }
}
