/*
 * Binds album images to grid cells and lets the user toggle them under a shared cap. Each tap
 * compares the count already stored in SelectImageSrc.mPicPaths plus this adapter's own picks
 * against SelectImageSrc.getMaxPics(). A pick is recorded both on the entity's isSelected flag,
 * which drives redraws, and as a path in mSelectPics. After each accepted change it posts a
 * message to the handler from ImageItemShowActivity so the completion button can recount.
 */
package com.midalor.worker.util.imagesSelect;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseObjectAdapter;
import com.midalor.worker.util.ToastUtility;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 图片网格数据适配
 */
public class ImageGridAdapter extends BaseObjectAdapter {

    private Handler mHandler = null;

    /**
     * Paths picked on this screen, in tap order; they join SelectImageSrc.mPicPaths only when the
     * owning activity handles completion. Removal goes by string equality, so the first equal path
     * is dropped.
     */
    public List<String> mSelectPics = new ArrayList<>();

    public List<String> getSelectPics() {
        return mSelectPics;
    }

    /**
     * 构造函数
     */
    public ImageGridAdapter(Context context, List<ImageItemEntity> list, Handler handler) {
        super(context, list);
        mList = list;
        // The handler must be non-null, because every accepted tap sends it a message.
        mHandler = handler;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled cell keeps its holder in the tag, so the view lookups run only when a cell is
        // first inflated.
        if (convertView == null) {

            holder = new ViewHolder();

            // 相册元素布局初始化
            convertView = mInflater.inflate(R.layout.item_image_item_show, null);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.tv_item_image_select_img);
            holder.ivSelected = (ImageView) convertView.findViewById(R.id.tv_item_image_select_checked);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_image_select_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder finalHolder = holder;
        final ImageItemEntity entity = (ImageItemEntity) getItem(position);

        // 图片绑定
        x.image().bind(finalHolder.ivImage, entity.getImagePath());

        // Both branches set the check image and the text background because a recycled cell may
        // still show the previous item's state. The selection lives on the entity, not the view,
        // so it survives scrolling.
        if (entity.isSelected) {
            finalHolder.ivSelected.setImageResource(R.drawable.ic_radio_on);
            finalHolder.tvName.setBackgroundResource(R.drawable.bg_relatly_line);
        } else {
            finalHolder.ivSelected.setImageURI(null);
            finalHolder.tvName.setBackgroundResource(android.R.color.transparent);
        }

        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = entity.getImagePath();
                // Example: with a maximum of 9, 7 paths saved earlier and 1 picked here give 8,
                // which is below 9, so the tap toggles. With 2 picked here the total is 9, so only
                // deselecting an already picked image is allowed, and a tap on an unpicked one
                // shows the limit toast.
                int selectTotal = SelectImageSrc.mPicPaths.size() + mSelectPics.size();
                if (selectTotal < SelectImageSrc.getMaxPics()
                        ) {
                    // 图片没超过最大选择数
                    entity.isSelected = !entity.isSelected ? true : false;
                    if (entity.isSelected) {
                        finalHolder.ivSelected.setImageResource(R.drawable.ic_radio_on);
                        finalHolder.tvName.setBackgroundResource(R.drawable.bg_relatly_line);
                        mSelectPics.add(path);
                    } else {
                        finalHolder.ivSelected.setImageURI(null);
                        finalHolder.tvName.setBackgroundResource(android.R.color.transparent);
                        mSelectPics.remove(path);
                    }
                    // 通知选择数改变
                    mHandler.sendEmptyMessage(ImageItemShowActivity.MyActivityHandler.MSG_WHAT_CHANGE_SELECT_NUMBER);

                } else if (entity.isSelected) {
                    // 图片选择数已达最大，但是已选图勾选取消
                    entity.isSelected = !entity.isSelected ? true : false;
                    finalHolder.ivSelected.setImageURI(null);
                    finalHolder.tvName.setBackgroundResource(android.R.color.transparent);
                    mSelectPics.remove(path);
                    mHandler.sendEmptyMessage(ImageItemShowActivity.MyActivityHandler.MSG_WHAT_CHANGE_SELECT_NUMBER);

                } else {
                    // 图片选择数已达最大，而且未勾选图片不在选择之限
                    String strToast = mContext.getString(R.string.image_select_toast_limit_prefix) +
                            SelectImageSrc.getMaxPics() +
                            mContext.getString(R.string.image_select_toast_limit_suffix);        // 操作提示
                    // The toast text is the prefix string, then the maximum, then the suffix
                    // string; no selection state changes in this branch.
                    ToastUtility.getInstance(mContext, strToast).showShortToast();
                }
            }
        });
        return convertView;
    }

    /**
     * Holder类
     */
    private class ViewHolder {

        /**
         * 图片
         */
        private ImageView ivImage = null;

        /**
         * 选择标志
         */
        private ImageView ivSelected = null;

        /**
         * 路径文本
         */
        private TextView tvName = null;

    }
}
