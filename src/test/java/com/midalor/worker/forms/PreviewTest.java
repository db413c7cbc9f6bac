/*
 * Opens the saved, read-only reports of done orders from the logged-in main screen, checks the
 * fields loaded from the server, and checks the photo preview each report leads to. Measure
 * reports open from a done row's look button. Fix reports open from the order detail's check
 * button. The last case calls restartWithOrder on order WO1206 and then expects neither path to
 * open any screen. assertLoaded waits until a page of the preview reaches the MATRIX scale type.
 */
package com.midalor.worker.forms;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.FixCertificationPreviewActivity;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.activity.MeasureCertificationPreviewActivity;
import com.midalor.worker.activity.OrderDetailActivity;
import com.midalor.worker.host.AppHost;
import com.midalor.worker.util.imagesPreview.ImagePreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved reports of done orders, read-only, and their photos in the photo preview.
 */
public class PreviewTest extends FormsTestBase {

    @Test
    public void measurePreviewFromDoneRowShowsSavedReportAndOpensItsPhoto() {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        // The look button of done row GD20240018 goes straight to the measure report.
        Activity preview = tapInRow(main, orderRow(main, R.id.rb_order_tab_done, "GD20240018"), R.id.bt_order_item_look);
        assertEquals(MeasureCertificationPreviewActivity.class, preview.getClass());
        TextView floorTotal = (TextView) preview.findViewById(R.id.et_floor_total);
        // The test waits for the floor total to fill in before reading the other fields.
        assertNotNull(AppHost.waitFor(() -> "42".contentEquals(floorTotal.getText()) ? true : null, 10000));
        assertEquals("罗兰", text(preview, R.id.tv_baseinfo_name_fill));
        assertEquals("复合踢脚线", text(preview.findViewById(R.id.civ_measure_fill_skirting_type),
                R.id.tv_certification_item_text_value));
        assertEquals("8", text(preview, R.id.tv_flat_button_amount));

        preview.findViewById(R.id.iv_measure_view_image_preview).performClick();
        Activity photos = AppHost.next(preview, 5000);
        assertEquals(ImagePreviewActivity.class, photos.getClass());
        // The preview receives its photo list as the "paths" string extra. Its single entry is the
        // upload path joined to the server's base URL.
        assertEquals(Arrays.asList(mServer.getBaseUrl() + "/WebService/UpLoad/YTseed_rr1202_1.png"),
                photos.getIntent().getStringArrayListExtra("paths"));
        assertLoaded(photos);
    }

    @Test
    public void measurePreviewOfAReportWithTwoPhotosShowsAndOpensTheFirst() {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        Activity preview = tapInRow(main, orderRow(main, R.id.rb_order_tab_done, "GD20240020"), R.id.bt_order_item_look);
        TextView floorTotal = (TextView) preview.findViewById(R.id.et_floor_total);
        assertNotNull(AppHost.waitFor(() -> "42".contentEquals(floorTotal.getText()) ? true : null, 10000));

        preview.findViewById(R.id.iv_measure_view_image_preview).performClick();
        Activity photos = AppHost.next(preview, 5000);
        assertNotNull(photos);
        // Even with two photos in the report, the preview receives only the first, as a one-item
        // list.
        assertEquals(Arrays.asList(mServer.getBaseUrl() + "/WebService/UpLoad/YTseed_rr1204_1.png"),
                photos.getIntent().getStringArrayListExtra("paths"));
    }

    @Test
    public void fixPreviewFromOrderDetailShowsSavedReportAndPhotos() {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        // Tapping the whole row opens the order detail rather than a report.
        Activity detail = tapInRow(main, orderRow(main, R.id.rb_order_tab_done, "GD20240017"), R.id.rl_whole_item);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        // Waits for the done-state button group before tapping the check button inside it.
        AppHost.waitFor(() -> detail.findViewById(R.id.ll_order_detail_button_group_done).isShown() ? true : null, 10000);
        detail.findViewById(R.id.btn_seeCheck).performClick();
        Activity preview = AppHost.next(detail, 5000);
        assertEquals(FixCertificationPreviewActivity.class, preview.getClass());
        TextView area = (TextView) preview.findViewById(R.id.tv_roomNo);
        assertNotNull(AppHost.waitFor(() -> "24".contentEquals(area.getText()) ? true : null, 10000));
        assertEquals("2024-5-10", text(preview, R.id.tv_installDate));
        assertEquals("局部调整", text(preview.findViewById(R.id.civ_walk_area_no_noise),
                R.id.tv_certification_item_text_value));
        assertEquals("合格", text(preview.findViewById(R.id.civ_skirtboard_floor_surface_gap),
                R.id.tv_certification_item_text_value));

        // Preview image 1 opens the preview at the second of two photos, so the index reads 2/2.
        preview.findViewById(R.id.iv_fix_certification_preview_1).performClick();
        Activity photos = AppHost.next(preview, 5000);
        assertEquals(2, photos.getIntent().getStringArrayListExtra("paths").size());
        assertEquals("2/2", text(photos, R.id.tv_image_preview_index));
        assertLoaded(photos);
    }

    @Test
    public void aDoneOrderOfAnotherTypeOpensNoPreview() throws IOException {
        restartWithOrder("WO1206", "OrderType", 290003);
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        // as on the device, an intent that no screen takes is refused
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        View row = orderRow(main, R.id.rb_order_tab_done, "GD20240022");
        row.findViewById(R.id.bt_order_item_look).performClick();
        // The look button starts no screen within a second. The detail's check button below must
        // behave the same way.
        assertNull(AppHost.next(main, 1000));
        Activity detail = tapInRow(main, row, R.id.rl_whole_item);
        AppHost.waitFor(() -> detail.findViewById(R.id.ll_order_detail_button_group_done).isShown() ? true : null, 10000);
        detail.findViewById(R.id.btn_seeCheck).performClick();
        assertNull(AppHost.next(detail, 1000));
    }

    /** The shown page of the photo preview has loaded its image from the stand-in. */
    private static void assertLoaded(Activity photos) {
        ViewPager pager = (ViewPager) photos.findViewById(R.id.wp_photos_preview);
        // Any pager child with the MATRIX scale type satisfies the wait. Returning null keeps
        // waitFor polling for up to ten seconds.
        assertNotNull(AppHost.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ImageView) pager.getChildAt(i)).getScaleType() == ImageView.ScaleType.MATRIX) {
                    return true;
                }
            }
            return null;
        }, 10000));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
