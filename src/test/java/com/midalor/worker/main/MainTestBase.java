package com.midalor.worker.main;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.BackendTestBase;
import com.midalor.worker.R;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.host.AppHost;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.Supplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen reached from the app's start with a saved login, and the ways a worker moves on it.
 */
abstract class MainTestBase extends BackendTestBase {
    protected MainFragmentActivity mMain;

    protected MainFragmentActivity start() {
        mMain = startLoggedIn(USER, PASSWORD);
        return mMain;
    }

    /** The fragment now in view_main_container. */
    protected Fragment shown() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.view_main_container);
    }

    /** Taps a navigation tab and waits until its fragment shows. */
    protected <F extends Fragment> F tab(int radioId, Class<F> type) {
        mMain.findViewById(radioId).performClick();
        return shows(type);
    }

    protected <F extends Fragment> F shows(Class<F> type) {
        return type.cast(AppHost.waitFor(() -> type.isInstance(shown()) && shown().getView() != null ? shown() : null, 5000));
    }

    /** Waits until the condition holds. */
    protected static boolean until(Supplier<Boolean> condition) {
        return AppHost.waitFor(() -> condition.get() ? Boolean.TRUE : null, 10000) != null;
    }

    /** Waits until the latest toast has this text. */
    protected static boolean toastShows(String text) {
        return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper a little, so that layout passes are done. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The data rows the list shows (the pull-to-refresh header and footer left out). */
    protected static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The view the list shows for a data row, scrolled into view. */
    protected static View row(PullToRefreshListView list, int position) {
        ListView lv = list.getRefreshableView();
        int index = position + lv.getHeaderViewsCount();
        lv.setSelection(index);
        idle();
        return lv.getChildAt(index - lv.getFirstVisiblePosition());
    }

    /** Drags the list with the finger: down from its top (reload) or up at its end (next page). */
    protected static void pull(PullToRefreshListView list, boolean up) {
        ListView lv = list.getRefreshableView();
        lv.setSelection(up ? lv.getCount() - 1 - lv.getFooterViewsCount() : 0);
        idle();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = up ? list.getHeight() * 0.9f : list.getHeight() * 0.1f;
        float step = up ? -40 : 40;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 12 * step, 0));
    }

    /** Taps the view and returns the screen its activity starts. */
    protected static Activity open(Activity from, View view) {
        view.performClick();
        return AppHost.next(from, 10000);
    }

    /** Hands the finished child's result back to the activity that started it, as the device does. */
    protected static void finishInto(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Makes the screen again, as the device does when it is turned, and returns the new one. */
    protected static <A extends Activity> A turn(A activity) {
        ActivityController<A> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        activity.recreate();
        idle();
        assertTrue(controller.get() != activity);
        return controller.get();
    }

    /** Asks the stand-in directly, as another client would: the Data of its answer. */
    protected JsonElement server(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject().get("Data");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
