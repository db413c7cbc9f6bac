/*
 * Tests the worker's "mine" tab: the profile header with medal and counts, changing the avatar by
 * camera or gallery, and the entries leading to orders, messages and settings. Both avatar tests
 * follow one flow. chooseInAvatarDialog taps the avatar and returns the intent that the chosen
 * dialog item starts, and the test plays that activity's result. cropUploadAndSave then plays the
 * crop screen and follows the picture to the server. Pictures are real JPEG files made by
 * writeImage, so the bytes the server returns can be compared with the bytes written.
 */
package com.midalor.worker.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.activity.MessageFragment;
import com.midalor.worker.activity.MineFragment;
import com.midalor.worker.activity.OrderFragment;
import com.midalor.worker.activity.SettingActivity;
import com.midalor.worker.util.ImageUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends MainTestBase {
    private View mMine;

    @Test
    public void showsTheWorkerHisMedalAndHisCounts() {
        openMine();
        assertEquals("王建国", text(mMine, R.id.my_name));
        assertEquals("北京美家地板服务中心", text(mMine, R.id.my_org));
        assertEquals("金牌工人", text(mMine, R.id.textView1));
        assertEquals(R.drawable.medal_gold,
                shadowOf(((ImageView) mMine.findViewById(R.id.iv_mine_medal)).getDrawable()).getCreatedFromResId());
        // The counts arrive after the header, so the test waits for the first one and reads the
        // other two once it has come.
        assertTrue(until(() -> "6".equals(text(mMine, R.id.order_finished))));
        assertEquals("4", text(mMine, R.id.construction));
        assertEquals("12", text(mMine, R.id.cash));
    }

    @Test
    public void avatarTakenWithTheCameraIsCroppedUploadedAndSaved() throws IOException {
        openMine();
        // Item 1 of the avatar dialog starts the camera; item 0 starts the gallery.
        Intent capture = chooseInAvatarDialog(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Android hands the camera the media row made for the app's file; the camera writes that file
        String output = ImageUtility.getImagePathFromUri(mMain, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The path behind that media row must be the app's own camera file, so the picture written
        // there is the one the app later reads.
        assertEquals(ImageUtility.mCameraPhotoPathUri.getPath(), output);
        // The picture is written to that path before the result is delivered, as the camera would
        // do.
        writeImage(new File(output), 640, 480);
        shadowOf(mMain).receiveResult(capture, Activity.RESULT_OK, null);
        cropUploadAndSave(output);
    }

    @Test
    public void avatarPickedFromTheGalleryIsCroppedUploadedAndSaved() throws IOException {
        openMine();
        // The picture is written under DCIM and registered through the media store's "scan_file"
        // call. The result bundle of that call carries the content Uri under EXTRA_STREAM, and
        // that Uri is returned as the picked item's data.
        File photo = writeImage(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"), 320, 240);
        Uri picked = mMain.getContentResolver().call(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "scan_file",
                photo.getPath(), null).getParcelable(Intent.EXTRA_STREAM);
        Intent pick = chooseInAvatarDialog(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        cropUploadAndSave(photo.getPath());
    }

    @Test
    public void entriesOpenOrdersMessagesAndSettings() {
        openMine();
        // The order entry switches to the order tab with the unconfirmed tab checked and its first
        // ten rows shown.
        mMine.findViewById(R.id.list_my_order).performClick();
        View orders = shows(OrderFragment.class).getView();
        assertTrue(((RadioButton) orders.findViewById(R.id.rb_order_tab_confirm)).isChecked());
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.ptrlv_order_list);
        assertTrue(until(() -> rows(list) == 10));

        // mMine is read again from the fragment that tab returns, so the next click goes to the
        // view now shown.
        mMine = tab(R.id.rb_navigation_mine, MineFragment.class).getView();
        mMine.findViewById(R.id.list_my_message).performClick();
        // The message entry switches tabs and also checks the message button of the bottom
        // navigation.
        assertNotNull(shows(MessageFragment.class));
        assertTrue(((RadioButton) mMain.findViewById(R.id.rb_navigation_message)).isChecked());

        mMine = tab(R.id.rb_navigation_mine, MineFragment.class).getView();
        assertEquals(SettingActivity.class, open(mMain, mMine.findViewById(R.id.list_my_setting)).getClass());
    }

    private void openMine() {
        start();
        mMine = tab(R.id.rb_navigation_mine, MineFragment.class).getView();
    }

    /** Taps the avatar, picks an item of its dialog and returns the intent it starts. */
    private Intent chooseInAvatarDialog(int item) {
        mMine.findViewById(R.id.my_img).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        // idle runs pending work so the started activity is recorded before it is read.
        idle();
        return shadowOf(mMain).getNextStartedActivityForResult().intent;
    }

    /** Plays the device's crop screen for the chosen picture, then follows the upload to the server. */
    private void cropUploadAndSave(String picture) throws IOException {
        // Lets the app handle the earlier result and start the crop before the next started intent
        // is taken.
        idle();
        Intent crop = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must work on the file the camera wrote or the gallery item points to.
        assertEquals(picture, crop.getData().getPath());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped picture is 150x150 and is written at the Uri the app named as EXTRA_OUTPUT.
        // Its bytes are kept to compare with the upload.
        byte[] bytes = Files.readAllBytes(writeImage(new File(cropped.getPath()), 150, 150).toPath());
        shadowOf(mMain).receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertTrue(toastShows("保存成功"));
        // Logging in again returns the profile as the server holds it. Its Photo field must point
        // under /WebService/UpLoad/ of the test server.
        String photo = server("POST", "/DataService/LoginInfo/LoginOperation",
                "{'UserName':'" + USER + "','PassWord':'" + PASSWORD + "'}").getAsJsonObject().get("Photo").getAsString();
        assertTrue(photo.startsWith(mServer.getBaseUrl() + "/WebService/UpLoad/"));
        // Downloading that URL must give back exactly the cropped file's bytes.
        try (InputStream in = new URL(photo).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The same URL must be saved as "avatar" in the userInfo preferences, and the avatar view
        // must show a bitmap.
        assertEquals(photo, mMain.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("avatar", null));
        ImageView avatar = (ImageView) mMine.findViewById(R.id.my_img);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Writes a width×height RGB JPEG with one coloured pixel at its centre, creating missing
     * parent folders; for 640×480 that pixel sits at (320, 240). ImageIO.write returns false when
     * no writer fits the format, hence the assert.
     */
    private static File writeImage(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(width / 2, height / 2, 0x4A90E2);
        assertTrue(ImageIO.write(image, "jpg", file));
        return file;
    }
}
