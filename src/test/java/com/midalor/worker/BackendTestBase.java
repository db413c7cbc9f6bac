package com.midalor.worker;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.backend.BackendServer;
import com.midalor.worker.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in from its seed for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected static final String USER = "13800138000";
    protected static final String PASSWORD = "123456";

    protected BackendServer mServer;

    @Before
    public void startBackend() {
        mServer = BackendServer.start(0, new File("stubs/backend/seed.json"));
        System.setProperty("worker.backend", mServer.getBaseUrl());
    }

    @After
    public void stopBackend() {
        // Replies and pictures still on their way are handled here, and the screens laid out: one that
        // came after Robolectric's reset would close this test's dialog, whose pending layout the reset
        // dropped, and fail the next test.
        AppHost.waitFor(() -> busy("org.xutils.http.HttpTask", "HTTP_EXECUTOR") || busy("org.xutils.image.ImageLoader", "EXECUTOR") ? null : Boolean.TRUE, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.clearProperty("worker.backend");
        mServer.stop();
    }

    private static boolean busy(String owner, String executor) {
        PriorityExecutor tasks = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(BackendTestBase.class.getClassLoader(), owner), executor);
        ThreadPoolExecutor pool = tasks.getThreadPoolExecutor();
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /**
     * Restarts the stand-in on a copy of the seed in which that order's key has this value.
     */
    protected void restartWithOrder(String workOrderId, String key, Object value) throws IOException {
        restartBackend(seed -> {
            for (JsonElement order : seed.getAsJsonArray("orders")) {
                if (workOrderId.equals(order.getAsJsonObject().get("WorkOrderID").getAsString())) {
                    order.getAsJsonObject().add(key, new Gson().toJsonTree(value));
                }
            }
        });
    }

    /**
     * Restarts the stand-in on a copy of the seed that the edit changes, as if the data had changed on the server.
     */
    protected void restartBackend(Consumer<JsonObject> edit) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(new File("stubs/backend/seed.json").toPath())).getAsJsonObject();
        edit.accept(seed);
        File seedFile = File.createTempFile("seed", ".json");
        Files.write(seedFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        mServer.stop();
        mServer = BackendServer.start(0, seedFile);
        System.setProperty("worker.backend", mServer.getBaseUrl());
    }

    /**
     * Starts the app with a saved login, as after an earlier login, and returns the main screen.
     */
    protected MainFragmentActivity startLoggedIn(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", user).putString("password", password)
                .putBoolean("autoLogin", true).apply();
        Activity main = AppHost.next(AppHost.launch(WelcomeActivity.class, null), 10000);
        assertEquals(MainFragmentActivity.class, main.getClass());
        return (MainFragmentActivity) main;
    }

    /**
     * Runs the main looper until a toast shows, and returns its text.
     */
    protected static String awaitToast() {
        return AppHost.waitFor(ShadowToast::getTextOfLatestToast, 10000);
    }
}
