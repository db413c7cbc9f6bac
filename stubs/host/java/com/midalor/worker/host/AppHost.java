/*
 * Stand-in for the Android device that hosts the app: Robolectric plays the device here.
 * main() starts the backend stand-in (stubs/backend), points the app at it, launches the app from
 * WelcomeActivity through BaseApplication, runs the main looper and prints each screen it reaches.
 * Usage: AppHost [userName password] - with a user, the saved login (prefs "userInfo") is set first.
 * Tests use the same host part: launch() and next(); launch() gives the app the device's media
 * provider and camera folder.
 */
package com.midalor.worker.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        BackendServer server = BackendServer.start(0, new File("stubs/backend/seed.json"));
        System.setProperty("worker.backend", server.getBaseUrl());
        if (args.length == 2) {
            System.setProperty("worker.host.user", args[0]);
            System.setProperty("worker.host.password", args[1]);
        }
        Result result = new JUnitCore().run(Request.method(AppHost.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        String user = System.getProperty("worker.host.user");
        if (user != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
                    .putString("userName", user)
                    .putString("password", System.getProperty("worker.host.password"))
                    .putBoolean("autoLogin", true).apply();
        }
        Activity activity = launch(WelcomeActivity.class, null);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        while ((activity = next(activity, 10000)) != null) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
        }
    }

    /**
     * Creates, starts and resumes an activity, as the device does for an intent. The device has a
     * media provider and a camera folder (DCIM): MediaStoreStandIn takes the place of Robolectric's
     * own fake media provider, which scans no file:// output and keeps no _data column.
     */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof MediaStoreStandIn)) {
            Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        }
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        Intent start = intent == null ? new Intent() : intent;
        start.setClass(RuntimeEnvironment.getApplication(), activityClass);
        return Robolectric.buildActivity(activityClass, start).setup().get();
    }

    /**
     * Runs the main looper until the activity starts another one, and launches that; null when it
     * starts none within the time.
     */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity activity, long timeoutMillis) {
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity(), timeoutMillis);
        if (started == null) {
            return null;
        }
        try {
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            return launch(activityClass, started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, in real time, so that timers and network answers reach it, until the
     * condition gives a value; null when the time is up.
     */
    public static <V> V waitFor(java.util.function.Supplier<V> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            V value = condition.get();
            if (value != null || System.currentTimeMillis() > end) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
