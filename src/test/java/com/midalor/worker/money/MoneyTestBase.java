package com.midalor.worker.money;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.midalor.worker.BackendTestBase;
import com.midalor.worker.R;
import com.midalor.worker.activity.AccountPasswordSetActivity;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.MyAccountActivity;
import com.midalor.worker.host.AppHost;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ways into the money screens from the app's start, as a worker goes: the home tab's account entry or
 * the mine tab's "my data", through the pay-password dialogs.
 */
public abstract class MoneyTestBase extends BackendTestBase {
    protected static final String USER2 = "13900139000";
    protected static final String PASSWORD2 = "654321";
    protected static final String PAY2 = "888888";

    protected MainFragmentActivity mMain;

    /** Taps the home tab's account entry (gate = home) or the mine tab's "my data" row. */
    protected void tapAccountEntry(boolean fromMine) {
        if (fromMine) {
            mMain.findViewById(R.id.rb_navigation_mine).performClick();
            AppHost.<View>waitFor(() -> mMain.findViewById(R.id.list_my_data), 5000).performClick();
        } else {
            AppHost.<View>waitFor(() -> mMain.findViewById(R.id.iv_home_enter_account), 5000).performClick();
        }
    }

    /** The dialog the gate shows now. */
    protected static AlertDialog gateDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types the pay password into the gate's input dialog and confirms it. */
    protected static void enterPayPassword(String payPassword) {
        AlertDialog dialog = gateDialog();
        ((EditText) shadowOf(dialog).getView()).setText(payPassword);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Logs in and goes through the gate with the pay password to the account screen. */
    protected MyAccountActivity openAccount(String user, String password, String payPassword, boolean fromMine) {
        mMain = startLoggedIn(user, password);
        tapAccountEntry(fromMine);
        enterPayPassword(payPassword);
        return awaitAccount();
    }

    /** As a new worker (U1001, no pay password): sets one through the gate, then opens the account with it. */
    protected MyAccountActivity openAccountAsNewWorker() {
        mMain = startLoggedIn(USER, PASSWORD);
        tapAccountEntry(false);
        gateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountPasswordSetActivity set = (AccountPasswordSetActivity) AppHost.next(mMain, 5000);
        ((EditText) set.findViewById(R.id.et_update_password_new_password)).setText("abc123");
        ((EditText) set.findViewById(R.id.et_update_password_confirm_password)).setText("abc123");
        set.findViewById(R.id.btn_update_password_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> set.isFinishing() ? true : null, 10000));
        tapAccountEntry(false);
        enterPayPassword("abc123");
        return awaitAccount();
    }

    /** Waits for the account screen the gate opens and for its Commission data. */
    protected MyAccountActivity awaitAccount() {
        Activity next = AppHost.next(mMain, 10000);
        assertEquals(MyAccountActivity.class, next.getClass());
        awaitText(next, R.id.tv_account_phone);
        return (MyAccountActivity) next;
    }

    /** Runs the main looper until the text view shows some text, and returns it. */
    protected static String awaitText(Activity activity, int id) {
        android.widget.TextView view = activity.findViewById(id);
        return AppHost.waitFor(() -> view.getText().length() > 0 ? view.getText().toString() : null, 10000);
    }

    /** Runs the main looper until a toast other than the earlier ones shows; returns its text. */
    protected static String awaitNewToast(Runnable action) {
        ShadowToast.reset();
        action.run();
        return awaitToast();
    }

    /** Drags a pull-to-refresh view down (pull to refresh) or up (pull for more), as a finger does. */
    protected static void pull(PullToRefreshBase<? extends AbsListView> ptr, boolean down) {
        // first the finger scrolls the laid-out list to the edge it pulls from
        AppHost.waitFor(() -> null, 100);
        AbsListView list = ptr.getRefreshableView();
        int direction = down ? -1 : 1;
        for (int i = 0; i < 100 && list.canScrollList(direction); i++) {
            list.scrollListBy(direction * 200);
        }
        AppHost.waitFor(() -> null, 100);
        long t = SystemClock.uptimeMillis();
        float x = 100;
        // the finger lands on the list inside, which takes the touch; the pull view then takes over the drag
        float y0 = down ? 10 : ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        float y = y0;
        for (int i = 1; i <= 40; i++) {
            y = y0 + (down ? 20 : -20) * i;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Calls the stand-in straight (GET when body is null, else POST), as another client would; returns the envelope. */
    protected String call(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + path).openConnection();
            connection.setRequestMethod(body == null ? "GET" : "POST");
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString(StandardCharsets.UTF_8.name());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the stand-in takes this pay password for the user. */
    protected boolean payPasswordHolds(String user, String payPassword) {
        return call("/DataService/LoginInfo/PayLoginOperation",
                "{'UserName':'" + user + "','PayPassWord':'" + payPassword + "'}").contains("\"Success\":true");
    }
}
