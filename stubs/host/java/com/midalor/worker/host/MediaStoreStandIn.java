/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric fakes only in
 * part: the images table that MediaStore.Images.Media.EXTERNAL_CONTENT_URI names, kept in an
 * in-memory SQLite database. AppHost registers it as the device has it. The device's photos are
 * inserted through the ContentResolver; AlbumHelper and ImageUtility.getImagePathFromUri query it
 * as they would query the device. As on the device, a file:// camera output handed to an intent is
 * scanned into a content:// row ("scan_file").
 */
package com.midalor.worker.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase mDb = null;

    @Override
    public boolean onCreate() {
        mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY, "
                        + MediaStore.Images.Media.DATA + " TEXT, " + MediaStore.Images.Media.BUCKET_ID + " TEXT, "
                        + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT, "
                        + MediaStore.Images.Media.DATE_ADDED + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public void shutdown() {
        mDb.close();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mDb.insert("images", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/images/media/{id} 为一张图片
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
        }
        return mDb.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // "scan_file"：为该文件建一行（已有则用那一行），回答它的 content:// 地址
        Bundle out = new Bundle();
        Cursor cursor = mDb.query("images", new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{arg}, null, null, null);
        if (cursor.moveToFirst()) {
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        } else {
            File parent = new File(arg).getParentFile();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, arg);
            values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(parent.getPath().hashCode()));
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, parent.getName());
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        }
        cursor.close();
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
