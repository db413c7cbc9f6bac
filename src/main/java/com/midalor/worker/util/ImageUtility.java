/*
 * Drives getting an image by camera, system gallery or the app's multi-select album, cropping it
 * into a square cache file, and moving image files to and from the server. A dialog or a direct
 * call starts one of the start methods with a request code from this class. The result returns to
 * the Activity's or Fragment's onActivityResult, which can pass a file path to cropImage;
 * cropImage writes its output to the cache file NAME_FILE_AVATAR. A camera capture goes to a
 * timestamped DCIM/Camera file whose Uri is kept in the static mCameraPhotoPathUri, because the
 * caller must read it back after the camera returns. Uploads and downloads report to a caller's
 * Handler with the MSG_WHAT codes below.
 */
package com.midalor.worker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.midalor.worker.R;
import com.midalor.worker.http.HttpCode;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.imagesSelect.ImageAlbumShowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Function: 关于图片处理 - 相机、相册、裁剪 操作
 */
public class ImageUtility {

    /**
     * These request codes let onActivityResult tell which of the four flows finished, so they must
     * stay distinct from each other and from any other request codes the same screen uses.
     */
    public static final int CODE_ACTIVITY_REQUEST_CAMERA = 1;//通过相机获取图片--1
    public static final int CODE_ACTIVITY_REQUEST_GALLERY = 2;//通过相册获取图片--2
    public static final int CODE_ACTIVITY_REQUEST_GALLERY_MULTI = 3;//通过多选相册获取图片--3
    public static final int CODE_ACTIVITY_REQUEST_CROP = 4;//裁剪完成--4
    private static final String PHOTO_FILE_NAME_PREFIX = "zyj_photo_";//系统相机拍照--以此方向开头
    /**
     * Shared static state that each getCameraUri call overwrites, so only the most recent capture
     * target is kept. It stays null until the camera is first started.
     */
    public static Uri mCameraPhotoPathUri = null; //通过相机拍照后，保存的图片Uri地址

    /**
     * The upload result arrives under this code through HttpHelper. The two download codes are
     * sent from downloadFileToLocal, and the success message carries the stored path in obj.
     */
    public static final int MSG_WHAT_REQUEST_UPLOAD_IMAGE = 170;//上传图片结果
    public static final int MSG_WHAT_REQUEST_DOWNLOAD_IMAGE = 171;//下载图片并保存到本地完成
    public static final int MSG_WHAT_REQUEST_DOWNLOAD_IMAGE_ERROR = 172;//下载图片出错

    /**
     * Not final, so the crop output name can be changed at runtime. Both cropImage overloads read
     * it at call time.
     */
    public static String NAME_FILE_AVATAR = "ic_avatar.jpeg";//缓存文件名称--用户上传头像

    /**
     * 显示对话框--获取图片
     * @param activity Activity
     * @param isMultiOption 是否多张
     */
    public static void showImageDialog(final Activity activity, final boolean isMultiOption) {
        // Item order in R.array.image_selections matters. Position 0 opens the gallery, choosing
        // multi or single by isMultiOption; position 1 opens the camera; any other position only
        // closes the dialog.
        String[] imageSelections = activity.getResources().getStringArray(R.array.image_selections);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("选择图片")
                .setItems(imageSelections, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        switch (position) {
                            case 0:
                                if (isMultiOption) {
                                    startMultiGalleryActivity(activity);
                                } else {
                                    startGalleryActivity(activity);
                                }
                                break;
                            case 1:
                                startCameraActivity(activity);
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 显示对话框--获取图片
     * @param fragment Fragment
     * @param isMultiOption 是否多张
     */
    public static void showImageDialog(final Fragment fragment, final boolean isMultiOption) {
        // Same item mapping as the Activity version, but results return to the fragment's
        // onActivityResult, and the dialog is built on fragment.getContext(), which must be
        // non-null.
        String[] imageSelections = fragment.getResources().getStringArray(R.array.image_selections);
        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle("选择图片")
                .setItems(imageSelections, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        switch (position) {
                            case 0:
                                if (isMultiOption) {
                                    startMultiGalleryActivity(fragment);
                                } else {
                                    startGalleryActivity(fragment);
                                }
                                break;
                            case 1:
                                startCameraActivity(fragment);
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 静态方法--打开系统相机
     * @param activity Activity
     */
    public static void startCameraActivity(Activity activity) {
        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getCameraUri creates the target Uri and stores it in mCameraPhotoPathUri as a side
        // effect. Because EXTRA_OUTPUT is set, the camera writes the full image there and the
        // result intent may carry no data, so the caller reads the stored Uri instead.
        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, getCameraUri());
        intentCapture.putExtra("orientation", 0);
        activity.startActivityForResult(intentCapture, CODE_ACTIVITY_REQUEST_CAMERA);
    }

    /**
     * 静态方法--打开系统相机
     * @param fragment Fragment
     */
    public static void startCameraActivity(Fragment fragment) {
        Intent intentCapture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Same intent as the Activity version; it calls getCameraUri again, so mCameraPhotoPathUri
        // is replaced here too.
        intentCapture.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, getCameraUri());
        intentCapture.putExtra("orientation", 0);
        fragment.startActivityForResult(intentCapture, CODE_ACTIVITY_REQUEST_CAMERA);
    }


    /**
     * 静态方法--通过系统相册
     *
     * @param activity Activity
     */
    public static void startGalleryActivity(Activity activity) {
        Intent intentPick = new Intent(Intent.ACTION_PICK);
        intentPick.setType("image/*");
        activity.startActivityForResult(intentPick, CODE_ACTIVITY_REQUEST_GALLERY);
    }

    /**
     * 静态方法--通过系统相册
     *
     * @param fragment Fragment
     */
    public static void startGalleryActivity(Fragment fragment) {
        Intent intentPick = new Intent(Intent.ACTION_PICK);
        intentPick.setType("image/*");
        fragment.startActivityForResult(intentPick, CODE_ACTIVITY_REQUEST_GALLERY);
    }

    /**
     * 静态方法--通过多选相册
     *
     * @param activity Activity
     */
    public static void startMultiGalleryActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ImageAlbumShowActivity.class);
        activity.startActivityForResult(intent, CODE_ACTIVITY_REQUEST_GALLERY_MULTI);
    }

    /**
     * 静态方法--通过多选相册
     * @param fragment Fragment
     */
    public static void startMultiGalleryActivity(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), ImageAlbumShowActivity.class);
        fragment.startActivityForResult(intent, CODE_ACTIVITY_REQUEST_GALLERY_MULTI);
    }

    /**
     * 静态方法--裁剪拍摄或者通过相册的图片
     *
     * @param activity Activity
     * @param imagePath 待裁剪的图片地址
     */
    public static void cropImage(Activity activity, String imagePath) {
        Intent intentCrop = new Intent();
        intentCrop.setAction("com.android.camera.action.CROP");

        // 设置裁剪
        intentCrop.putExtra("crop", true);
        intentCrop.putExtra("scale", true);
        intentCrop.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
        // aspectX aspectY 是宽高的比例
        intentCrop.putExtra("aspectX", 1);
        // A 1:1 aspect combined with the 150 by 150 output below gives a square 150-pixel image.
        intentCrop.putExtra("aspectY", 1);

        // 设置裁剪图片的宽高像素
        intentCrop.putExtra("outputX", 150);
        intentCrop.putExtra("outputY", 150);
        // With return-data false, the cropped bitmap is not put in the result intent; it is
        // written to EXTRA_OUTPUT, so the caller reads the cache file after
        // CODE_ACTIVITY_REQUEST_CROP.
        intentCrop.putExtra("return-data", false);
        intentCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intentCrop.putExtra("noFaceDetection", false);

        // 保存裁剪后的图片文件
        intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCachePath(NAME_FILE_AVATAR))));
        activity.startActivityForResult(intentCrop, CODE_ACTIVITY_REQUEST_CROP);
    }

    /**
     * 静态方法--裁剪拍摄或者通过相册的图片
     *
     * @param fragment
     * @param imagePath
     */
    public static void cropImage(Fragment fragment, String imagePath) {
        // Carries the same extras as the Activity version; change both together when altering crop
        // size, format or output file.
        Intent intentCrop = new Intent();
        intentCrop.setAction("com.android.camera.action.CROP");

        // 设置裁剪
        intentCrop.putExtra("crop", true);
        intentCrop.putExtra("scale", true);
        intentCrop.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
        // aspectX aspectY 是宽高的比例
        intentCrop.putExtra("aspectX", 1);
        intentCrop.putExtra("aspectY", 1);

        // 设置裁剪图片的宽高像素
        intentCrop.putExtra("outputX", 150);
        intentCrop.putExtra("outputY", 150);
        intentCrop.putExtra("return-data", false);
        intentCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intentCrop.putExtra("noFaceDetection", false);

        // 保存裁剪后的图片文件
        intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCachePath(NAME_FILE_AVATAR))));
        fragment.startActivityForResult(intentCrop, CODE_ACTIVITY_REQUEST_CROP);
    }

    /**
     * 获取缓存目录下该文件的全路径
     *
     * @param stringName 缓存文件名称
     * @return
     */
    public static String getCachePath(String stringName) {
        // Joins the cache directory and the name with '/'. For example, a cache dir /x/cache and
        // ic_avatar.jpeg give /x/cache/ic_avatar.jpeg.
        return WriteToFileUtility.getCacheDirPath() + "/" + stringName;
    }

    /**
     * 返回相机拍摄图片保存的Uri
     *
     * @return 相机文件保存Uri
     */
    public static Uri getCameraUri() {
        // The folder is DCIM/Camera in shared external storage. mkdir creates only this last
        // directory level, so DCIM itself must already exist.
        File rootPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera");
        if (rootPath != null && !rootPath.exists()) {
            rootPath.mkdir();
        }
        // The photo file is not created here; the camera app creates it when it saves the picture.
        File photoFile = new File(rootPath, getCameraPhotoName());
        Uri uri = Uri.fromFile(photoFile);
        mCameraPhotoPathUri = uri;
        return uri;
    }

    /**
     * 以当前时间戳为图片文件命名
     *
     * @return
     */
    private static String getCameraPhotoName() {
        // The name is the prefix, then the epoch milliseconds, then .jpg; for example, millis
        // 123456 give zyj_photo_123456.jpg. Two calls in the same millisecond produce the same
        // name.
        StringBuffer stringBuffer = new StringBuffer(PHOTO_FILE_NAME_PREFIX);//以此开头命名
        stringBuffer.append(System.currentTimeMillis());
        stringBuffer.append(".jpg");
        return stringBuffer.toString();
    }

    /**
     * 上传图片
     * to: 是否需要生成压缩图
     *
     * @param userid 用户userid
     * @param file   待上传文件
     * @param randomCode 加密码
     * @param handler
     */
    public static void uploadImage(String userid, File file, String randomCode, String isCompress, Handler handler) {
        try {
            // Form fields sent with the file: ex is the extension from getFileSuffix, so a.jpg
            // gives jpg. code carries randomCode, to carries isCompress, and model is fixed.
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", userid);
            params.put("ex", getFileSuffix(file));
            params.put("model", "Receiving");
            params.put("code", randomCode);
            params.put("to", isCompress);
            Map<String, File> fileMap = new HashMap<String, File>();
            // The multipart part is keyed by the file's own name, so a file name must be unique
            // within the map.
            fileMap.put(file.getName(), file);
            // If upLoadFiles throws IOException, the stack trace is printed and the handler
            // receives no message for this upload.
            HttpHelper.upLoadFiles(HttpCode.URL_HTTP_UPLOAD, params, fileMap, handler, MSG_WHAT_REQUEST_UPLOAD_IMAGE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 包含文件名称的全路径获取其原图全路径--将最后一级/后面添加YT
     * @param compressPath 压缩图路径
     * @return
     */
    public static String getOriginalPath(String compressPath) {
        // Null or empty input returns "" instead of throwing.
        if (compressPath == null || "".equals(compressPath)) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(compressPath);
        // Inserts YT right after the last '/'. When there is no '/', lastIndexOf gives -1, so YT
        // goes at index 0. For example, a/b.jpg gives a/YTb.jpg and b.jpg gives YTb.jpg.
        int index = stringBuffer.lastIndexOf("/");
        stringBuffer.insert(index+1, "YT");
        return stringBuffer.toString();
    }

    /**
     * 包含文件名称的原图全路径获取其url path--将最后一级/后面的YT去除
     *
     * @param originalPath 原图路径
     * @return
     */
    public static String getUrlPath(String originalPath) {
        if (originalPath == null || "".equals(originalPath)) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(originalPath);
        int index = stringBuffer.lastIndexOf("/");
        // Reads the two characters after the last '/'. For example, a/YTb.jpg has the marker YT
        // and returns a/b.jpg. Any other marker returns "" rather than the input. Fewer than two
        // characters after the last '/' make substring throw.
        String marker = stringBuffer.substring(index+1, index+3);
        if ("YT".equals(marker)) {
            return stringBuffer.replace(index+1, index+3, "").toString();
        } else {
            return "";
        }
    }

    /**
     * 通过图片Uri查询其本地文件路径
     *
     * @param activity
     * @param imageUri
     * @return 查询不到时返回空字符串
     */
    public static String getImagePathFromUri(Context activity, Uri imageUri) {
        ContentResolver contentResolver = activity.getContentResolver();
        String imagePath = "";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(imageUri, filePathColumn, null,null,null );
        if (cursor != null) {
            int indexImage = cursor.getColumnIndex(filePathColumn[0]);
            // Only the first row is read, and only when the DATA column exists.
            if (indexImage != -1 && cursor.moveToFirst()) {
                imagePath = cursor.getString(indexImage);
            }
            cursor.close();
        }
        // "" when the query gives no cursor, no path column or no rows.
        return imagePath;
    }

    /**
     * 获取该【文件file】的后缀类型名称
     * @param file 包含文件名称及路径
     * @return 文件名称
     */
    public static String getFileSuffix(final File file) {
        // Returns the text after the last '.'. With no dot, lastIndexOf gives -1 and the whole
        // name comes back. For example, a.b.png gives png and photo gives photo.
        String fileName = file.getName();
        int index = fileName.lastIndexOf(".");
        return fileName.substring(index + 1);
    }

    /**
     * 获得该app文档下/avatar下的图片--封装
     * @param fileName 需要返回路径的图片全名称
     * @return 该路径的图片的位置
     */
    public static String getAvatarPath(@Nullable String fileName) {
        // The avatar folder sits under the app root directory, and mkdir creates only this last
        // level.
        File fileAvatarDir = new File(WriteToFileUtility.getAppRootDirPath() + "/avatar");
        if (!fileAvatarDir.exists()) {
            fileAvatarDir.mkdir();
        }
        // With no name given, a path is returned only when the folder holds exactly one entry;
        // zero or several entries give null. If list() returns null because the directory cannot
        // be read, the length check throws.
        String[] listFiles = fileAvatarDir.list();
        if (fileName == null) {
            if (listFiles.length == 1) {
                return fileAvatarDir.getPath() + "/" + listFiles[0];//获取文件夹下的头像名称
            }
            return null;
        } else {
            // With a name given, the path is built without checking that the file exists.
            return fileAvatarDir.getPath() + "/" + fileName;//存在文件夹中的头像名称，直接写死
        }
    }

    /**
     * 判断该全路径文件是否存在--封装
     *
     * @param pathFile 全路径文件名称
     * @return true：存在该文件；false:不存在该文件
     */
    public static boolean isPathFileExist(String pathFile) {
        File file = new File(pathFile);
        return file.exists();
    }

    /**
     * 修改文件名称
     *
     * @param oldFilePath 文件存在的旧的文件地址
     * @param newFilePath 文件希望重命名的新的文件地址
     */
    public static void renameFileName(String oldFilePath, String newFilePath) {
        File oldFile = new File(oldFilePath);
        File newFile = new File(newFilePath);
        // Renames only when the target path is absent, so an existing file is never overwritten.
        // The method returns nothing in either case.
        if (!newFile.exists()) {
            oldFile.renameTo(newFile);
        }
    }

    /**
     * 申请下载图片--根据图片在服务器端的地址
     * @param pathRemote 服务端地址--url
     * @param pathStore 本地存储地址
     * @param handler Handler
     */
    public static void downloadFileToLocal(String pathRemote, final String pathStore, final Handler handler) {
        // An empty remote path does nothing and sends no message. A null path also passes this
        // test and goes on to xUtils.
        if (!"".equals(pathRemote)) {
            final File file = new File(pathStore);
            // xUtils loadFile hands the cached or downloaded image file to this callback. Both
            // onCache and onSuccess copy that file to pathStore through writeToLocal.
            x.image().loadFile(pathRemote, ImageOptions.DEFAULT, new Callback.CacheCallback<File>() {
                // Copies the xUtils file to pathStore in 1 KB chunks. try-with-resources closes
                // both streams before the catch block runs.
                public void writeToLocal(File result) {
                    try (FileInputStream fis = new FileInputStream(result);
                         FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] bs = new byte[1024];
                        int len = 0;
                        // The loop ends when read returns -1 at the end of the file.
                        while ((len = fis.read(bs)) > 0) {
                            fos.write(bs, 0, len);
                            fos.flush();
                        }
                        // The done message carries pathStore in obj. An IOException during the
                        // copy drops the partial file and sends the error message instead.
                        Message msg = new Message();
                        msg.what = MSG_WHAT_REQUEST_DOWNLOAD_IMAGE;
                        msg.obj = pathStore;
                        handler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        handler.sendEmptyMessage(MSG_WHAT_REQUEST_DOWNLOAD_IMAGE_ERROR);
                    }
                }

                @Override
                public boolean onCache(File result) {
                    writeToLocal(result);
                    // Returning false tells xUtils not to trust the cached copy, so it can go on
                    // to load from the network. onSuccess then copies again and posts the done
                    // message a second time.
                    return false;
                }

                @Override
                public void onSuccess(File result) {
                    writeToLocal(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The error message carries no obj or detail. No partial file is deleted on
                    // this path, unlike the copy failure in writeToLocal.
                    Message msg = new Message();
                    msg.what = MSG_WHAT_REQUEST_DOWNLOAD_IMAGE_ERROR;
                    handler.sendMessage(msg);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
