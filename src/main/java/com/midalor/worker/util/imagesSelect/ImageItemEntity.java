/*
 * Describes one image by its file path plus a selected flag, and implements Parcelable so it can
 * be passed in an Intent. writeToParcel writes the path and then the flag as a byte, and the
 * Parcel constructor reads them back in that order. The flag is a public field, so other code
 * toggles it directly.
 */
package com.midalor.worker.util.imagesSelect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一张图片
 * 以Parcelable随Intent从相册界面传到图片选择界面
 */
public class ImageItemEntity implements Parcelable {

    /**
     * 图片文件路径
     */
    private String imagePath;

    /**
     * 是否已勾选，由ImageGridAdapter读写
     */
    public boolean isSelected = false;

    public ImageItemEntity(String imagePath) {
        this.imagePath = imagePath;
    }

    protected ImageItemEntity(Parcel in) {
        imagePath = in.readString();
        // Any nonzero byte reads as selected; writeToParcel writes only 1 or 0.
        isSelected = in.readByte() != 0;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public static final Creator<ImageItemEntity> CREATOR = new Creator<ImageItemEntity>() {
        @Override
        public ImageItemEntity createFromParcel(Parcel in) {
            return new ImageItemEntity(in);
        }

        @Override
        public ImageItemEntity[] newArray(int size) {
            return new ImageItemEntity[size];
        }
    };
}
