/*
 * Reads every image in the external media store, groups the images into albums by bucket and
 * caches the result. getHelper keeps one instance per Context, and getImagesAlbumList rebuilds the
 * list on refresh or first use. buildImagesAlbumList fills a LinkedHashMap, so albums keep the
 * order of the first image seen in each bucket. The query sorts newest first, so albums come out
 * by their newest image and each album lists its images newest first.
 */
package com.midalor.worker.util.imagesSelect;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册工具类：从MediaStore读取图片，按所在相册（bucket）分组
 */
public class AlbumHelper {

    private static AlbumHelper sAlbumHelper = null;

    private Context mContext = null;

    /**
     * 已读取的相册列表，为null表示尚未读取
     */
    private List<ImageAlbumEntity> mListAlbum = null;

    private AlbumHelper(Context context) {
        mContext = context;
    }

    /**
     * 获取相册工具实例
     * 传入ApplicationContext；换了Application（如应用重新启动）时重新创建，已读取的相册随之作废
     */
    public static AlbumHelper getHelper(Context context) {
        // Compares by identity, so passing an Activity instead of the application context creates
        // a new helper each time and loses the cache.
        if (sAlbumHelper == null || sAlbumHelper.mContext != context) {
            sAlbumHelper = new AlbumHelper(context);
        }
        return sAlbumHelper;
    }

    /**
     * 获取相册列表
     *
     * @param refresh true:重新读取MediaStore; false:已读取过则直接返回上次的结果
     */
    public List<ImageAlbumEntity> getImagesAlbumList(boolean refresh) {
        if (refresh || mListAlbum == null) {
            buildImagesAlbumList();
        }
        return mListAlbum;
    }

    /**
     * 读取MediaStore中的图片，按相册ID分组，相册按其最新图片的先后排列
     */
    private void buildImagesAlbumList() {
        LinkedHashMap<String, ImageAlbumEntity> mapAlbum = new LinkedHashMap<>();
        String[] columns = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Sorting by DATE_ADDED descending puts the newest images first, and with them the albums
        // that hold them.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // 没有媒体库时query返回null，此时相册列表为空
        if (cursor != null) {
            int indexPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int indexBucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int indexBucketName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(indexBucketId);
                // Keyed by BUCKET_ID rather than name, so two folders with the same display name
                // stay separate albums.
                ImageAlbumEntity album = mapAlbum.get(bucketId);
                if (album == null) {
                    // An album takes its display name from its first, newest, row.
                    album = new ImageAlbumEntity(cursor.getString(indexBucketName));
                    mapAlbum.put(bucketId, album);
                }
                album.getImageList().add(new ImageItemEntity(cursor.getString(indexPath)));
            }
            cursor.close();
        }
        // A new list on every build, so a list returned earlier is not changed by a later refresh;
        // with no cursor or no rows it is empty rather than null.
        mListAlbum = new ArrayList<>(mapAlbum.values());
    }
}
