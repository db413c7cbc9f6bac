/*
 * Checks in on doing orders from a row's sign button and from the order detail. The last fix is
 * set on either the network or the satellite provider, and one test runs with no fix at all.
 * setFix plants the same coordinates in the location service and one address line in the geocoder.
 * confirmCheckIn then expects the dialog to end with that address, confirms it, and reads back the
 * server's first check-in record for the work order. openDoingList reaches the doing list through
 * the home screen's sign entry and waits for its four rows.
 */
package com.midalor.worker.main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.HomeFragment;
import com.midalor.worker.activity.OrderDetailActivity;
import com.midalor.worker.activity.OrderFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckInTest extends MainTestBase {
    private static final String ADDRESS = "北京市朝阳区三里屯西五街5号院";

    @Test
    public void checkInFromADoingRow() {
        // Row 0 of the doing list belongs to work order WO1101 and row 1 to WO1102, as the
        // asserted records show.
        setFix(LocationManager.NETWORK_PROVIDER);
        PullToRefreshListView list = openDoingList();
        row(list, 0).findViewById(R.id.bt_order_item_sign).performClick();
        confirmCheckIn("WO1101");
    }

    @Test
    public void checkInFromTheDetail() {
        setFix(LocationManager.NETWORK_PROVIDER);
        checkInFromTheDetail(openDoingList());
    }

    @Test
    public void aSatelliteFixChecksIn() {
        setFix(LocationManager.GPS_PROVIDER);
        PullToRefreshListView list = openDoingList();
        row(list, 0).findViewById(R.id.bt_order_item_sign).performClick();
        confirmCheckIn("WO1101");
        // The same satellite fix also serves a second check-in, from the detail of row 1.
        checkInFromTheDetail(list);
    }

    private void checkInFromTheDetail(PullToRefreshListView list) {
        OrderDetailActivity detail = (OrderDetailActivity) open(mMain, row(list, 1).findViewById(R.id.rl_whole_item));
        // Waits until the detail shows order GD20240014 before checking that its sign button is
        // visible.
        assertTrue(until(() -> "GD20240014".equals(text(detail.getWindow().getDecorView(), R.id.tv_orderId))));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_sign).getVisibility());
        detail.findViewById(R.id.btn_sign).performClick();
        confirmCheckIn("WO1102");
    }

    @Test
    public void withoutAFixTheHintIsShown() {
        PullToRefreshListView list = openDoingList();
        row(list, 0).findViewById(R.id.bt_order_item_sign).performClick();
        // With no fix, the hint toast shows and the server's record list for WO1101 stays empty.
        assertTrue(toastShows(RuntimeEnvironment.getApplication().getString(R.string.location_no_right_hint)));
        assertEquals("[]", mServer.getCheckIns("WO1101"));
    }

    private PullToRefreshListView openDoingList() {
        start();
        shows(HomeFragment.class).getView().findViewById(R.id.iv_home_enter_sign).performClick();
        PullToRefreshListView list = (PullToRefreshListView) shows(OrderFragment.class).getView().findViewById(R.id.ptrlv_order_list);
        assertTrue(until(() -> rows(list) == 4));
        return list;
    }

    private void confirmCheckIn(String workOrderId) {
        // Polls up to ten seconds until a dialog exists and is showing.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("当前位置：" + ADDRESS));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toastShows("签到成功：" + ADDRESS));
        // Only the first record is read. X must carry the latitude and Y the longitude that setFix
        // planted.
        JsonObject checkIn = JsonParser.parseString(mServer.getCheckIns(workOrderId)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(workOrderId, checkIn.get("WorkOrderID").getAsString());
        assertEquals("U1001", checkIn.get("ServantID").getAsString());
        assertEquals(39.9365, checkIn.get("X").getAsDouble(), 1e-9);
        assertEquals(116.4477, checkIn.get("Y").getAsDouble(), 1e-9);
        assertEquals(ADDRESS, checkIn.get("Location").getAsString());
    }

    /** The device's last fix, from that provider, and the address its geocoder gives for it. */
    private static void setFix(String provider) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(provider);
        location.setLatitude(39.9365);
        location.setLongitude(116.4477);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(provider, location);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, ADDRESS);
        // The planted address goes into the geocoder that LocationClient returns for the app, so
        // that geocoder's lookups return this single address.
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
    }
}
