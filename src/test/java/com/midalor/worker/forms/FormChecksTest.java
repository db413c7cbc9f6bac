/*
 * Opens the measure and fix forms directly with the intent a doing row's check button builds,
 * without login or the list, and taps submit again and again to collect each missing-value toast
 * in the order the forms check them. submit clears earlier toasts and dialogs before every tap, so
 * a null result means that no toast was shown, and a null dialog means that no confirmation
 * opened. Only the first test goes on to a submit that reaches the server: a wrong code leaves the
 * order without a report ID and the form open.
 */
package com.midalor.worker.forms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.midalor.worker.R;
import com.midalor.worker.activity.FixCertificationFillActivity;
import com.midalor.worker.activity.MeasureCertificationFillActivity;
import com.midalor.worker.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forms' own checks before a submit, and the stand-in's check of the ReceivingCode. The forms
 * are opened with the intent OrderFragment builds for a doing row (MSG_WHAT_CLICK_CHECK).
 */
public class FormChecksTest extends FormsTestBase {

    @Test
    public void measureFormNamesEachMissingValueAndTheServerRefusesAWrongCode() throws Exception {
        Activity form = AppHost.launch(MeasureCertificationFillActivity.class, checkIntent("WO1102", "郭靖"));
        // Each step fills in only the value that the previous message named, so the messages come
        // out in the form's own checking order.
        assertEquals("验证码未填写，请补充完毕后重新提交", submit(form, R.id.bt_measure_certification_submit));
        ((EditText) form.findViewById(R.id.et_check_number_measure)).setText("123456");
        assertEquals("是否找平未填写完全，请补充完毕后重新提交", submit(form, R.id.bt_measure_certification_submit));
        choose(form.findViewById(R.id.civ_measure_fill_find_horizontal_or_not), "否");
        choose(form.findViewById(R.id.civ_measure_fill_floor_type), "实木地板");
        assertEquals("地板信息未填写完全，请补充完毕后重新提交", submit(form, R.id.bt_measure_certification_submit));
        ((EditText) form.findViewById(R.id.et_floor_total)).setText("30");
        ((EditText) form.findViewById(R.id.et_skirting_total)).setText("20");
        assertEquals("辅料信息未填写完全，请补充完毕后重新提交", submit(form, R.id.bt_measure_certification_submit));
        // A failed check shows only a toast; the confirmation dialog opens only when every check
        // passes.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        choose(form.findViewById(R.id.civ_measure_fill_skirting_type), "PVC踢脚线");
        // With every value set, submit shows no toast and opens the confirmation instead, which is
        // tapped next.
        submit(form, R.id.bt_measure_certification_submit);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The server rejects the code 123456 for this order, and the app shows the server's
        // refusal as a toast.
        assertEquals("验收码错误", awaitToast());
        // The empty ReceivingReportID shows that nothing was stored for the order.
        assertEquals("", serverGet("WorkOrder", "WO1102").get("ReceivingReportID").getAsString());
        // After the refusal the form stays open, so the values can be corrected and sent again.
        assertFalse(form.isFinishing());
    }

    @Test
    public void fixFormNamesEachMissingValueAndSkipsSkirtingWithoutSkirting() {
        Activity form = AppHost.launch(FixCertificationFillActivity.class, checkIntent("WO1101", "胡军"));
        int submit = R.id.btn_submit;
        // The fix form checks the dates first, then the code, the area, the counts, and finally
        // the two groups of quality items.
        assertEquals("安装日期未填，请填写完毕后重新提交", submit(form, submit));
        FixFormTest.pickDate(form, R.id.tv_installDate, 2024, 4, 10);
        assertEquals("完工日期未填，请填写完毕后重新提交", submit(form, submit));
        FixFormTest.pickDate(form, R.id.tv_endDate, 2024, 4, 11);
        assertEquals("验证码未填，请填写完毕后重新提交", submit(form, submit));
        ((EditText) form.findViewById(R.id.et_check_number)).setText("761259");
        assertEquals("安装面积未填，请填写完毕后重新提交", submit(form, submit));
        ((EditText) form.findViewById(R.id.tv_roomNo)).setText("20");
        assertEquals("踢脚线数量未填，请填写完毕后重新提交", submit(form, submit));
        ((EditText) form.findViewById(R.id.et_amount_accessory)).setText("8");
        assertEquals("扣条数量未填，请填写完毕后重新提交", submit(form, submit));
        ((EditText) form.findViewById(R.id.et_fix_amount_tie)).setText("2");
        choose(form.findViewById(R.id.civ_surface_smooth_or_not), "合格");
        choose(form.findViewById(R.id.civ_gap), "合格");
        choose(form.findViewById(R.id.civ_surface_no_break), "合格");
        // Three floor items are chosen, so the floor group is still incomplete; choosing walk-area
        // noise below completes it and moves the message on.
        assertEquals("地板质量要求未填写完全，请补充完毕后重新提交", submit(form, submit));
        choose(form.findViewById(R.id.civ_walk_area_no_noise), "合格");
        assertEquals("辅料质量要求未填写完全，请补充完毕后重新提交", submit(form, submit));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) form.findViewById(R.id.et_amount_accessory)).setText("0");
        // A null toast together with the confirm message shows that every check passed.
        assertNull(submit(form, submit));
        assertEquals(form.getString(R.string.submit_confirm),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void formsOfARowWithoutReportIdAskForTheCode() {
        // 工单行没有验收单号（null）时，这是新验收单
        Activity form = AppHost.launch(FixCertificationFillActivity.class,
                checkIntent("WO1101", "胡军").putExtra("receivingReportId", (String) null));
        FixFormTest.pickDate(form, R.id.tv_installDate, 2024, 4, 10);
        FixFormTest.pickDate(form, R.id.tv_endDate, 2024, 4, 11);
        // A null report ID still leads to asking for the code, so null is handled like the empty
        // ID of a new report.
        assertEquals("验证码未填，请填写完毕后重新提交", submit(form, R.id.btn_submit));
        Activity measure = AppHost.launch(MeasureCertificationFillActivity.class,
                checkIntent("WO1102", "郭靖").putExtra("receivingReportId", (String) null));
        assertEquals("验证码未填写，请补充完毕后重新提交", submit(measure, R.id.bt_measure_certification_submit));
    }

    /** The intent OrderFragment builds when the check button of a doing row is tapped. */
    private static Intent checkIntent(String workId, String customer) {
        // An empty receivingReportId means the order has no saved report, so the forms open empty
        // and ask for the code.
        return new Intent().putExtra("receivingReportId", "").putExtra("address", "北京市")
                .putExtra("username", customer).putExtra("workid", workId)
                .putExtra("customerPhone", "13911110013").putExtra("position", 0).putExtra("userId", "U1001");
    }

    /** Taps submit and returns the toast it shows. */
    private static String submit(Activity form, int buttonId) {
        ShadowToast.reset();
        // Both resets make the latest toast and dialog come from this tap only; the result is null
        // if the tap showed no toast.
        ShadowAlertDialog.reset();
        form.findViewById(buttonId).performClick();
        // The toast is read without idling the looper, so the checks must show it within the click
        // itself.
        return ShadowToast.getTextOfLatestToast();
    }
}
