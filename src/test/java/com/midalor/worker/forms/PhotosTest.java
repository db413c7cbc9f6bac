/*
 * Drives the repair form of order GD20240013 through its photo slots on a logged-in main screen.
 * One test puts pictures into the device's gallery, walks the album list and the image grid, runs
 * into the four-picture limit, and then hands each finished screen's result back by hand, one
 * level at a time. The other test fills three slots with taken photos, then opens the preview to
 * swipe, pinch and delete one. The helpers map slot indexes to view ids, find the preview page
 * that has loaded, read its zoom from the image matrix and build multi-finger touch events.
 */
package com.midalor.worker.forms;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.host.AppHost;
import com.midalor.worker.util.ImageUtility;
import com.midalor.worker.util.imagesPreview.ImagePreviewActivity;
import com.midalor.worker.util.imagesSelect.ImageAlbumShowActivity;
import com.midalor.worker.util.imagesSelect.ImageItemShowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photos of the repair form: picking several from the device's albums, and the photo preview.
 */
public class PhotosTest extends FormsTestBase {

    @Test
    public void albumPicksUpToTheLimitFillTheRepairFormSlots() throws Exception {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        List<String> shots = new ArrayList<>();
        // Five pictures go into the Camera album, with widths 16 to 20 and height 12. Their paths
        // are kept in the order the grid cells are tapped, so the form's slots can be matched
        // against them later.
        for (int i = 0; i < 5; i++) {
            shots.add(path(galleryImage("Camera", "IMG_" + i + ".png", 16 + i, 12, 1700000100L - i)));
        }
        // A second album holding one picture, so the album list must show two entries, each with
        // its count.
        galleryImage("Screenshots", "S_0.png", 10, 20, 1700000000L);
        Activity form = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240013"), R.id.bt_order_item_check);

        // On an empty slot, the choice dialog's item 0 leads to the album list.
        form.findViewById(R.id.iv_fix_certification_fill_0).performClick();
        pickDialogItem(0);
        Activity albums = AppHost.next(form, 5000);
        assertEquals(ImageAlbumShowActivity.class, albums.getClass());
        GridView albumGrid = (GridView) albums.findViewById(R.id.gv_image_item_local);
        // The lambda returns null while the cell count is short, so assertNotNull fails if both
        // album cells do not appear within five seconds.
        assertNotNull(AppHost.waitFor(() -> albumGrid.getChildCount() == 2 ? true : null, 5000));
        assertEquals("Camera(5)", text(albumGrid.getChildAt(0), R.id.tv_item_image_select_text));
        assertEquals("Screenshots(1)", text(albumGrid.getChildAt(1), R.id.tv_item_image_select_text));
        albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);
        Activity images = AppHost.next(albums, 5000);
        assertEquals(ImageItemShowActivity.class, images.getClass());
        GridView imageGrid = (GridView) images.findViewById(R.id.gv_image_item_local);
        assertNotNull(AppHost.waitFor(() -> imageGrid.getChildCount() == 5 ? true : null, 5000));
        // Taps all five check marks. The fifth is past the limit of four, so it must be refused
        // with the limit toast, and the counter stays at 4/4.
        for (int i = 0; i < 5; i++) {
            imageGrid.getChildAt(i).findViewById(R.id.tv_item_image_select_img).performClick();
        }
        assertEquals("最多只能选择4张图片", awaitToast());
        TextView complete = (TextView) images.findViewById(R.id.bt_image_item_local);
        assertNotNull(AppHost.waitFor(() -> "完成(4/4)".contentEquals(complete.getText()) ? true : null, 5000));

        // Completing finishes the image grid. The results are then handed back one level at a
        // time: the grid's into the album list, then the album list's into the form, the reverse
        // of the order in which the screens were opened.
        complete.performClick();
        returnResult(albums, images);
        returnResult(form, albums);
        // The four accepted picks fill slots 0 to 3 in tap order, and each slot holds the
        // picture's path as its tag.
        for (int i = 0; i < 4; i++) {
            ImageView slot = (ImageView) form.findViewById(slotId(i));
            assertEquals(shots.get(i), slot.getTag());
            assertEquals(View.VISIBLE, slot.getVisibility());
        }
    }

    @Test
    public void previewSwipesZoomsAndDeletesAPhotoOfTheRepairForm() throws Exception {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        Activity form = tapInRow(main, orderRow(main, R.id.rb_order_tab_doing, "GD20240013"), R.id.bt_order_item_check);
        List<String> paths = new ArrayList<>();
        // Fills three slots through dialog item 1, which takes a photo. Each photo gets its own
        // width: 160, 180 and 200.
        for (int i = 0; i < 3; i++) {
            form.findViewById(slotId(i)).performClick();
            pickDialogItem(1);
            paths.add(takePhoto(form, 160 + 20 * i, 120).getPath());
        }

        // On a filled slot, item 0 opens the preview at that slot's photo, so the index reads 1/3.
        form.findViewById(slotId(0)).performClick();
        pickDialogItem(0);
        Activity preview = AppHost.next(form, 5000);
        assertEquals(ImagePreviewActivity.class, preview.getClass());
        assertEquals("1/3", text(preview, R.id.tv_image_preview_index));
        ViewPager pager = (ViewPager) preview.findViewById(R.id.wp_photos_preview);
        // A leftward fake drag of 70% of the pager width, more than half a page, moves the pager
        // on to the second photo.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertNotNull(AppHost.waitFor(() -> "2/3".contentEquals(text(preview, R.id.tv_image_preview_index)) ? true : null, 5000));

        // Waits up to ten seconds for the current page's image to load, so the matrix read next is
        // the one the page zooms with.
        ImageView page = AppHost.waitFor(() -> loadedPage(pager), 10000);
        float before = scale(page);
        // The fingers spread from 100 to 200 pixels apart, a ratio of 2, so the x scale must
        // double. The tolerance is 1% of the starting scale.
        pinch(page, 100, 200);
        assertEquals(2 * before, scale(page), before / 100);

        // Confirming the delete leaves two photos. The index reads 2/2 because the former third
        // photo now sits in second place.
        preview.findViewById(R.id.bt_image_preview_delete).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2/2", text(preview, R.id.tv_image_preview_index));
        // Leaving by the back arrow must set the delete result code, which the form needs in order
        // to close the gap.
        preview.findViewById(R.id.iv_image_preview_back).performClick();
        assertEquals(ImagePreviewActivity.CODE_ACTIVITY_RESULT_DELETE, shadowOf(preview).getResultCode());
        returnResult(form, preview);
        // Once the form takes the result, the third path moves up into slot 1. Slot 2 is empty but
        // visible, ready for the next pick, and slot 3 is hidden.
        assertEquals(paths.get(0), form.findViewById(slotId(0)).getTag());
        assertEquals(paths.get(2), form.findViewById(slotId(1)).getTag());
        assertNull(form.findViewById(slotId(2)).getTag());
        assertEquals(View.VISIBLE, form.findViewById(slotId(2)).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(slotId(3)).getVisibility());
    }

    /**
     * Maps indexes 0 to 3 to the four slot views. Any other index throws from List.get.
     */
    private static int slotId(int index) {
        return Arrays.asList(R.id.iv_fix_certification_fill_0, R.id.iv_fix_certification_fill_1,
                R.id.iv_fix_certification_fill_2, R.id.iv_fix_certification_fill_3).get(index);
    }

    /** The page of the pager that shows the current item, once its image has loaded. */
    private static ImageView loadedPage(ViewPager pager) {
        // Every child is cast to ImageView. A page counts as current when its left edge equals
        // currentItem times the pager width, for example 1 × width for the second photo. The
        // MATRIX scale type marks a page whose image has loaded. The method returns null while no
        // page matches, so waitFor keeps polling.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()
                    && ((ImageView) child).getScaleType() == ImageView.ScaleType.MATRIX) {
                return (ImageView) child;
            }
        }
        return null;
    }

    private static float scale(ImageView view) {
        // The 3x3 image matrix comes out as nine floats, row by row, and the horizontal scale is
        // read from them by index.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on the photo move from one distance apart to another. */
    private static void pinch(View view, float from, float to) {
        // Both fingers stay centred on the view and on one row, so only their spacing changes.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Every event shares this one down time, which makes them a single gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, cx, cy, 1, 0));
        // The second finger goes down at pointer index 1, shifted into the action's index bits.
        // The same encoding marks that finger lifting further below.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 2, from));
        // A single move changes the spacing from the 'from' distance to the 'to' distance, a
        // factor of to / from.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, cx, cy, 2, to));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 2, to));
        // The gesture ends with the first finger lifting alone.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, cx, cy, 1, 0));
    }

    private static MotionEvent touch(long down, int action, float cx, float cy, int count, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half the distance left of the centre and finger 1 half the distance
            // right of it. With a distance of 100 and a centre x of 240, they land at 190 and 290.
            // With a count of 1 and a distance of 0, the lone finger is on the centre.
            coords[i].x = cx + (i == 0 ? -distance / 2 : distance / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event time is now, while the down time stays fixed. Meta state, button state,
        // device, edge flags, source and flags are all zero, and the precision is 1 by 1.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static String path(Uri image) {
        // Turns a gallery content Uri into a file path with the app's own utility, so the expected
        // value has the same form as the slot tag.
        return ImageUtility.getImagePathFromUri(RuntimeEnvironment.getApplication(), image);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
