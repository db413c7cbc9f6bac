/*
 * Pairs an album name with the list of its images; getImageList returns the live list, which
 * AlbumHelper adds to while building albums.
 */
package com.midalor.worker.util.imagesSelect;

import java.util.ArrayList;

/**
 * 相册：名称及其中的图片
 */
public class ImageAlbumEntity {

    /**
     * 相册名
     */
    private String albumName;

    /**
     * 相册内的图片，ArrayList以便直接放入Intent
     */
    private ArrayList<ImageItemEntity> imageList = new ArrayList<>();

    public ImageAlbumEntity(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public ArrayList<ImageItemEntity> getImageList() {
        return imageList;
    }
}
