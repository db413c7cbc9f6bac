/*
 * Gives a ListView one row showing a caller-chosen picture, for use in place of the real adapter
 * when a list has no data. getCount is fixed at one, and getView builds a fresh centred ImageView
 * from the resource id passed to the constructor, without reusing convertView.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 无数据时ListView适配器：只显示一行无数据图片
 */
public class NoDataPictureAdapter extends BaseAdapter {

    private Context mContext = null;
    private int mPictureResId = 0;// 无数据图片

    public NoDataPictureAdapter(Context context, int pictureResId) {
        this.mContext = context;
        this.mPictureResId = pictureResId;
    }

    @Override
    public int getCount() {
        // Always one row, so the picture is the list's only entry.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView ivPicture = new ImageView(mContext);
        ivPicture.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ivPicture.setScaleType(ImageView.ScaleType.CENTER);
        ivPicture.setImageResource(mPictureResId);
        return ivPicture;
    }
}
