/*
 * Holds selection state shared statically across the picker screens: the saved image paths and the
 * maximum allowed. The grid checks that maximum against the sum of saved and current picks.
 */
package com.midalor.worker.util.imagesSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片地址记录
 */
public class SelectImageSrc {

    /**
     * 保存图片路径
     */
    public static List<String> mPicPaths = new ArrayList<>();

    /**
     * 图片最大选择数
     */
    private static int mMaxPics = 0;

    /**
     * 获取图片最大选择数
     */
    public static int getMaxPics() {
        return mMaxPics;
    }

    /**
     * 设置图片最大选择数
     */
    public static void setMaxPics(int maxPics) {
        mMaxPics = maxPics;
    }

    /**
     * 增加图片路径
     */
    public static boolean putPath(String path) {
        // While the maximum is still 0, as at start or after clear, every path is refused.
        if (mPicPaths.size() < mMaxPics) {
            mPicPaths.add(path);
            return true;
        }
        return false;

    }

    /**
     * 清空图片路径
     */
    public static void clear() {
        mPicPaths.clear();
        mMaxPics = 0;
    }
}
