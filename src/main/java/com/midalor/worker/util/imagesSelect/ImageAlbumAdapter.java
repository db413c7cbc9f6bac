/*
 * Shows albums from a list of ImageAlbumEntity in a grid, one cell per album. getView inflates the
 * shared image cell layout once per cell and keeps its two views in a ViewHolder stored as the
 * view's tag. A reused cell only gets its cover and caption rebound. xUtils loads the cover
 * asynchronously from the path of the album's first image.
 */
package com.midalor.worker.util.imagesSelect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;

import java.util.List;

import org.xutils.x;

/**
 * 相册网格数据适配
 * 每格显示相册的第一张图片作封面，下面是相册名和图片数
 */
public class ImageAlbumAdapter extends BaseAdapter {

    private List<ImageAlbumEntity> mListAlbum = null;

    private LayoutInflater mInflater = null;

    public ImageAlbumAdapter(Context context, List<ImageAlbumEntity> list) {
        mListAlbum = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is held by reference, so changes made to it show after notifyDataSetChanged.
        return mListAlbum.size();
    }

    @Override
    public Object getItem(int position) {
        return mListAlbum.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 与图片选择界面共用同一个格子布局，勾选标志在相册里不使用
            convertView = mInflater.inflate(R.layout.item_image_item_show, null);
            holder = new ViewHolder();
            holder.ivCover = (ImageView) convertView.findViewById(R.id.tv_item_image_select_img);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_image_select_text);
            convertView.setTag(holder);
        } else {
            // Reused cells carry the holder set when they were inflated, so scrolling needs no
            // findViewById.
            holder = (ViewHolder) convertView.getTag();
        }

        ImageAlbumEntity album = mListAlbum.get(position);
        // 相册至少有一张图片（按图片分组得到）
        x.image().bind(holder.ivCover, album.getImageList().get(0).getImagePath());
        // The caption is the name plus the count, e.g. "Photos(12)" for an album of twelve images.
        holder.tvName.setText(album.getAlbumName() + "(" + album.getImageList().size() + ")");
        return convertView;
    }

    /**
     * Holder类
     */
    private class ViewHolder {

        /**
         * 封面图片
         */
        private ImageView ivCover = null;

        /**
         * 相册名及图片数
         */
        private TextView tvName = null;
    }
}
