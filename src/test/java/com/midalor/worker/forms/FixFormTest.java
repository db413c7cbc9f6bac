/*
 * Fills the fix acceptance form from a doing row with text, dates, options and two camera photos,
 * confirms the submit, and checks the stored operations and the uploaded picture bytes on the
 * server. It then opens the same order's detail screen, waits for the check button to switch to
 * its edit label, reopens the form with the saved values, adds a third photo and submits the edit.
 * pickDate is shared with the other form tests: it opens a field's date picker, sets the date and
 * idles the main looper so that the field shows the value before the next step.
 */
package com.midalor.worker.forms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midalor.worker.R;
import com.midalor.worker.activity.FixCertificationFillActivity;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.OrderDetailActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class FixFormTest extends FormsTestBase {

    @Test
    public void newReportWithTwoPhotosIsStoredThenUpdatedFromOrderDetailWithAThird() throws Exception {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        Activity form = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240013"), R.id.bt_order_item_check);
        assertEquals(FixCertificationFillActivity.class, form.getClass());

        ((EditText) form.findViewById(R.id.et_check_number)).setText("761259");
        // The month is zero-based, so index 4 is stored as month 5, as the DBAZ014 assertion
        // shows.
        pickDate(form, R.id.tv_installDate, 2024, 4, 10);
        pickDate(form, R.id.tv_endDate, 2024, 4, 12);
        ((EditText) form.findViewById(R.id.tv_roomNo)).setText("24");
        ((EditText) form.findViewById(R.id.et_amount_accessory)).setText("12");
        ((EditText) form.findViewById(R.id.et_fix_amount_tie)).setText("6");
        // choose searches the item view for the radio button with this text and clicks it; a
        // missing option fails the test with that text as the message.
        choose(form.findViewById(R.id.civ_surface_smooth_or_not), "合格");
        choose(form.findViewById(R.id.civ_gap), "合格");
        choose(form.findViewById(R.id.civ_surface_no_break), "合格");
        choose(form.findViewById(R.id.civ_walk_area_no_noise), "局部调整");
        choose(form.findViewById(R.id.civ_skirtboard_door_gap), "合格");
        choose(form.findViewById(R.id.civ_skirtboard_floor_surface_gap), "不合格");
        form.findViewById(R.id.iv_fix_certification_fill_0).performClick();
        // Item 1 of the image-source dialog leads to the camera; takePhoto asserts that the next
        // started intent is ACTION_IMAGE_CAPTURE.
        pickDialogItem(1);
        // takePhoto writes a 32×24 PNG to the output the app requested, so the file's bytes can be
        // compared later with what the server holds.
        File first = takePhoto(form, 32, 24);
        form.findViewById(R.id.iv_fix_certification_fill_1).performClick();
        pickDialogItem(1);
        File second = takePhoto(form, 24, 32);

        form.findViewById(R.id.btn_submit).performClick();
        // Submit only opens a confirmation dialog; the upload starts from its positive button.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("提交成功", awaitToast());
        // The report ID is taken from the order, where the submit wrote ReceivingReportID.
        String reportId = serverGet("WorkOrder", "WO1101").get("ReceivingReportID").getAsString();
        assertEquals(1, shadowOf(form).getResultCode());
        assertEquals(reportId, shadowOf(form).getResultIntent().getStringExtra("reportId"));
        JsonObject report = serverGet("WorkReceivingReport", reportId);
        Map<String, String> values = operations(report);
        // Thirteen operations are stored, including DBAZ016, which holds the order's customer name
        // and is not typed anywhere in this form.
        assertEquals(13, values.size());
        assertEquals("2024-5-10", values.get("DBAZ014"));
        assertEquals("2024-5-12", values.get("DBAZ015"));
        assertEquals("24", values.get("DBAZ013"));
        assertEquals("12", values.get("DBAZ019"));
        assertEquals("局部调整", values.get("DBAZ011"));
        assertEquals("不合格", values.get("DBAZ008"));
        assertEquals("胡军", values.get("DBAZ016"));
        JsonArray resources = report.getAsJsonArray("WorkReceivingReportResources");
        assertEquals(2, resources.size());
        // Resources keep the order of the photo slots, so index 0 holds slot 0's bytes and index 1
        // holds slot 1's.
        assertArrayEquals(bytes(first), fetchBytes(url(resources, 0)));
        assertArrayEquals(bytes(second), fetchBytes(url(resources, 1)));

        // 再从订单详情打开：载入已存的验收单，添一张照片后按“修改”提交
        returnResult(main, form);
        // rl_whole_item is the row body; tapping it opens the order detail screen instead of a
        // form.
        Activity detail = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240013"), R.id.rl_whole_item);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        TextView check = (TextView) detail.findViewById(R.id.btn_check);
        // The detail screen loads the order asynchronously; the check button shows the edit label
        // only after it learns that a report exists.
        assertNotNull(AppHost.waitFor(() -> "修改".contentEquals(check.getText()) ? true : null, 10000));
        check.performClick();
        Activity again = AppHost.next(detail, 5000);
        assertEquals(FixCertificationFillActivity.class, again.getClass());
        TextView area = (TextView) again.findViewById(R.id.tv_roomNo);
        // Polling the area field until it reads 24 shows that the saved report has loaded before
        // the other fields are read.
        assertNotNull(AppHost.waitFor(() -> "24".contentEquals(area.getText()) ? true : null, 10000));
        assertEquals("不合格", ((TextView) again.findViewById(R.id.civ_skirtboard_floor_surface_gap)
                .findViewById(R.id.tv_certification_item_text_value)).getText().toString());
        // Slot 2 is still empty, so tapping it opens the image-source dialog again, and item 1
        // leads to the camera.
        again.findViewById(R.id.iv_fix_certification_fill_2).performClick();
        pickDialogItem(1);
        File third = takePhoto(again, 20, 30);
        // Without this reset, awaitToast would return the earlier submit's toast at once.
        ShadowToast.reset();
        again.findViewById(R.id.btn_submit).performClick();
        // No confirmation dialog is tapped here; the edit goes straight from the button to its
        // toast.
        assertEquals("修改成功", awaitToast());
        resources = serverGet("WorkReceivingReport", reportId).getAsJsonArray("WorkReceivingReportResources");
        // The edit keeps both earlier photos and appends the third, so slot order still decides
        // the index.
        assertEquals(3, resources.size());
        assertArrayEquals(bytes(first), fetchBytes(url(resources, 0)));
        assertArrayEquals(bytes(third), fetchBytes(url(resources, 2)));
    }

    /** Taps the date field and sets the date in the date picker (month from 0). */
    static void pickDate(Activity form, int fieldId, int year, int month, int day) {
        form.findViewById(fieldId).performClick();
        // The click has just opened this picker, so it is the latest dialog; the cast fails if the
        // field opened something else.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the callbacks that the button posted, so the field shows the date before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
