package com.midalor.worker.settings;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.midalor.worker.BackendTestBase;
import com.midalor.worker.R;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.base.CrashHandler;
import com.midalor.worker.host.AppHost;
import com.midalor.worker.util.WriteToFileUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrashHandlerTest extends BackendTestBase {

    @Test
    public void uncaughtExceptionIsLoggedToastedAndTheAppStartsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startLoggedIn(USER, PASSWORD);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // One JVM runs many tests, each with a new Application, while the singleton keeps the first
        // one: point it at this test's application, as a single process of the device has it.
        ReflectionHelpers.setField(handler, "mApplication", app);
        File crashDir = new File(WriteToFileUtility.getCrashDirPath());
        for (File old : crashDir.listFiles()) {
            old.delete();
        }

        // A worker thread dies: the VM hands the exception to the default handler. ShadowProcess
        // records killProcess instead of ending the JVM.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash test");
        });
        worker.start();
        worker.join(10000);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(app.getString(R.string.toast_crash), awaitToast());
        // written at once by its own thread
        File log = AppHost.waitFor(() -> {
            File[] files = crashDir.listFiles((dir, name) -> name.matches("crash_\\d{14}\\.log"));
            return files.length == 1 && files[0].length() > 0 ? files[0] : null;
        }, 5000);
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("versionName=1.0\n") && text.contains("SDKCode=35\n"));
        assertTrue(text.contains("java.lang.IllegalStateException: crash test\n\tat "));

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(MainFragmentActivity.class,
                AppHost.next(AppHost.launch(WelcomeActivity.class, restart), 10000).getClass());
    }
}
