package com.midalor.worker.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.BackendTestBase;
import com.midalor.worker.R;
import com.midalor.worker.host.AppHost;
import com.midalor.worker.util.ImageUtility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The acceptance forms as a worker reaches them: from the orders tab of the main screen. The
 * device's parts that the app only calls (the camera and gallery apps) are played here.
 */
abstract class FormsTestBase extends BackendTestBase {

    /**
     * Taps the orders tab, then the list tab, and returns the row of the order with that code,
     * scrolling the list down to it.
     */
    protected static View orderRow(Activity main, int listTabId, String code) {
        main.findViewById(R.id.rb_navigation_order).performClick();
        View tab = AppHost.waitFor(() -> main.findViewById(listTabId), 5000);
        tab.performClick();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptrlv_order_list)).getRefreshableView();
        View row = AppHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView id = (TextView) list.getChildAt(i).findViewById(R.id.order_id);
                if (id != null && code.contentEquals(id.getText())) {
                    return list.getChildAt(i);
                }
            }
            if (list.getChildCount() > 0 && list.getFirstVisiblePosition() < list.getCount() - 1) {
                list.setSelection(list.getFirstVisiblePosition() + 1);
            }
            return null;
        }, 10000);
        assertNotNull("row " + code, row);
        return row;
    }

    /** Taps a button of the row and returns the screen it opens. */
    protected static Activity tapInRow(Activity main, View row, int buttonId) {
        row.findViewById(buttonId).performClick();
        Activity next = AppHost.next(main, 5000);
        assertNotNull(next);
        return next;
    }

    /** The finished screen's result goes back to the screen that started it, as Android does. */
    protected static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Taps the option with that text in a CertificationItemView (or any view group). */
    protected static void choose(View view, String text) {
        RadioButton button = findRadio(view, text);
        assertNotNull(text, button);
        button.performClick();
    }

    private static RadioButton findRadio(View view, String text) {
        if (view instanceof RadioButton && text.contentEquals(((RadioButton) view).getText())) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = findRadio(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an item of the latest list dialog (the image source or preview/delete dialog). */
    protected static void pickDialogItem(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, position, position);
    }

    /** Taps a button of the latest alert dialog; its listener runs from the main looper. */
    protected static void tapDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the camera app: it writes its photo to the output the app asked for (on the device the
     * file:// path has been scanned into a media store row, whose file it is) and returns RESULT_OK.
     */
    protected static File takePhoto(Activity activity, int width, int height) throws IOException {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = writeImage(new File(ImageUtility.getImagePathFromUri(activity, output)), width, height);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // 拍照要些时间：下一张照片的文件名（按毫秒）不同
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return photo;
    }

    /** Plays the gallery app: the user picks the media store row of that image. */
    protected static void pickFromGallery(Activity activity, Uri image) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** A photo on the device, known to the media store in the given album. */
    protected static Uri galleryImage(String album, String name, int width, int height, long dateAdded)
            throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
        dir.mkdirs();
        File file = writeImage(new File(dir, name), width, height);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getPath().hashCode()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    protected static File writeImage(File file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, new Color(x * 255 / width, y * 255 / height, 128).getRGB());
            }
        }
        assertTrue(ImageIO.write(image, "png", file));
        return file;
    }

    /** What the stand-in now holds, read over its own API: the Data of GET /DataService/{model}/{id}. */
    protected JsonObject serverGet(String model, String id) throws IOException {
        JsonObject envelope = JsonParser.parseString(fetch(mServer.getBaseUrl() + "/DataService/" + model + "/" + id))
                .getAsJsonObject();
        assertTrue(envelope.toString(), envelope.get("Success").getAsBoolean());
        return envelope.getAsJsonObject("Data");
    }

    protected static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static byte[] fetchBytes(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    protected static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** The stored report's operations, code to value. */
    protected static Map<String, String> operations(JsonObject report) {
        Map<String, String> values = new HashMap<>();
        for (JsonElement op : report.getAsJsonArray("WorkReceivingReportOperations")) {
            values.put(op.getAsJsonObject().get("Code").getAsString(), op.getAsJsonObject().get("Value").getAsString());
        }
        return values;
    }

    /** The URL of the stored report's resource at this index. */
    protected static String url(JsonArray resources, int index) {
        return resources.get(index).getAsJsonObject().get("ResourceURL").getAsString();
    }
}
