/*
 * Covers the measure form reached both from the order detail screen and from a row's check button.
 * The first test fills in and submits a new report with one camera photo and checks the operations
 * and picture bytes on the server. It then passes the result through the detail screen back to the
 * main screen, reopens the form from the row, replaces the photo with a gallery image and submits
 * the edit. The second test registers a content provider whose rows carry a display name but no
 * file path, and checks that a photo picked from it leaves the form open.
 */
package com.midalor.worker.forms;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midalor.worker.R;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.MeasureCertificationFillActivity;
import com.midalor.worker.activity.OrderDetailActivity;
import com.midalor.worker.host.AppHost;
import com.midalor.worker.host.MediaStoreStandIn;
import com.midalor.worker.util.ImageUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class MeasureFormTest extends FormsTestBase {

    @Test
    public void newReportFromOrderDetailIsStoredThenUpdatedFromRowWithGalleryPhoto() throws Exception {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        Activity detail = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240014"), R.id.rl_whole_item);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        TextView check = (TextView) detail.findViewById(R.id.btn_check);
        // The check button is tapped only once the doing button group is shown, which means the
        // detail screen has loaded the order.
        assertNotNull(AppHost.waitFor(() -> detail.findViewById(R.id.ll_order_detail_button_group_doing).isShown() ? true : null, 10000));
        check.performClick();
        Activity form = AppHost.next(detail, 5000);
        assertEquals(MeasureCertificationFillActivity.class, form.getClass());

        ((EditText) form.findViewById(R.id.et_check_number_measure)).setText("705136");
        choose(form.findViewById(R.id.civ_measure_fill_find_horizontal_or_not), "是");
        choose(form.findViewById(R.id.civ_measure_fill_floor_type), "实木复合地板");
        ((EditText) form.findViewById(R.id.et_floor_total)).setText("42.5");
        ((EditText) form.findViewById(R.id.et_skirting_total)).setText("36");
        choose(form.findViewById(R.id.civ_measure_fill_skirting_type), "复合踢脚线");
        ((EditText) form.findViewById(R.id.tv_tie_amount)).setText("4");
        ((EditText) form.findViewById(R.id.tv_mat_amount)).setText("40");
        form.findViewById(R.id.iv_measure_view_image_preview).performClick();
        // Item 1 of the image-source dialog leads to the camera; takePhoto writes a 40×30 PNG to
        // the requested output.
        pickDialogItem(1);
        File photo = takePhoto(form, 40, 30);

        form.findViewById(R.id.bt_measure_certification_submit).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("提交成功", awaitToast());
        JsonObject order = serverGet("WorkOrder", "WO1102");
        String reportId = order.get("ReceivingReportID").getAsString();
        assertEquals(reportId, shadowOf(form).getResultIntent().getStringExtra("reportId"));
        assertEquals(1, shadowOf(form).getResultCode());
        JsonObject report = serverGet("WorkReceivingReport", reportId);
        Map<String, String> values = operations(report);
        // The DBCL codes hold the chosen and typed values; DBCL017 holds the order's customer
        // name, which the form never asks for.
        assertEquals("是", values.get("DBCL026"));
        assertEquals("实木复合地板", values.get("DBCL002"));
        assertEquals("42.5", values.get("DBCL004"));
        assertEquals("复合踢脚线", values.get("DBCL006"));
        assertEquals("4", values.get("DBCL010"));
        assertEquals("郭靖", values.get("DBCL017"));
        JsonArray resources = report.getAsJsonArray("WorkReceivingReportResources");
        assertEquals(1, resources.size());
        assertArrayEquals(bytes(photo), fetchBytes(url(resources, 0)));

        // 详情页得知验收单已存，返回时把它交给列表
        returnResult(detail, form);
        // The detail screen changes its button label while it handles the result, so no polling is
        // needed here.
        assertEquals("修改", check.getText().toString());
        // Back finishes the detail screen with a result that carries the saved report;
        // returnResult asserts that it is finishing and passes that result to the list.
        detail.onBackPressed();
        returnResult(main, detail);
        Activity again = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240014"), R.id.bt_order_item_check);
        TextView floorTotal = (TextView) again.findViewById(R.id.et_floor_total);
        // The form loads the saved report asynchronously; once the value appears, the loaded
        // fields are disabled.
        AppHost.waitFor(() -> "42.5".contentEquals(floorTotal.getText()) ? true : null, 10000);
        assertFalse(floorTotal.isEnabled());
        // 换一张相册里的照片，按“修改”提交
        Uri picked = galleryImage("Screenshots", "floor.png", 24, 18, 1700000000L);
        again.findViewById(R.id.iv_measure_view_image_preview).performClick();
        // On a slot that holds a photo, the dialog offers preview and delete; item 1 with its
        // confirmation empties the slot, so the next tap shows the source dialog, whose item 0
        // opens the gallery.
        pickDialogItem(1);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        again.findViewById(R.id.iv_measure_view_image_preview).performClick();
        pickDialogItem(0);
        pickFromGallery(again, picked);
        // This reset clears the earlier submit's toast, so awaitToast waits for the edit's own
        // toast.
        ShadowToast.reset();
        again.findViewById(R.id.bt_measure_certification_submit).performClick();
        assertEquals("修改成功", awaitToast());
        assertEquals(reportId, shadowOf(again).getResultIntent().getStringExtra("reportId"));
        resources = serverGet("WorkReceivingReport", reportId).getAsJsonArray("WorkReceivingReportResources");
        // The gallery image replaces the camera photo, so there is still only one resource.
        assertEquals(1, resources.size());
        // The expected bytes are read from the file that the picked URI resolves to, through the
        // same path lookup the app uses.
        assertArrayEquals(bytes(new File(ImageUtility.getImagePathFromUri(again, picked))),
                fetchBytes(url(resources, 0)));
    }

    @Test
    public void galleryPhotoOfAProviderWithoutFilePathsLeavesTheFormOpen() {
        // Registers the provider under the photos.app authority that the picked URI names below.
        Robolectric.setupContentProvider(PhotosAppProvider.class, "photos.app");
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        Activity form = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240014"), R.id.bt_order_item_check);
        form.findViewById(R.id.iv_measure_view_image_preview).performClick();
        pickDialogItem(0);
        // The URI's provider has no _data column, so no file path can be found for it; the form
        // must stay open rather than finish.
        pickFromGallery(form, Uri.parse("content://photos.app/image/1"));
        assertFalse(form.isFinishing());
    }

    /** A photos app's own provider: it answers a photo's name, and has no file path (_data) column. */
    public static class PhotosAppProvider extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"floor.png"});
            return cursor;
        }
    }
}
