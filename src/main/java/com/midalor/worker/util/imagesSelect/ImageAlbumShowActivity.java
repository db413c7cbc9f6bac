/*
 * Shows the device's image albums in a grid, loaded once through AlbumHelper, and opens
 * ImageItemShowActivity with the tapped album's name and image list. It then waits for that
 * screen's result. When the pick screen reports completion, this screen passes the same result
 * code up to its own caller and closes, so both screens leave together. Any other result leaves
 * the album grid open.
 */
package com.midalor.worker.util.imagesSelect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;

import java.util.List;

/**
 * 图片相册
 */
public class ImageAlbumShowActivity extends BaseActivity {

    /**
     * Result code shared with ImageItemShowActivity. Its value 1 equals
     * Activity.RESULT_FIRST_USER, so it differs from RESULT_CANCELED (0), which a screen closed by
     * back without setResult returns.
     */
    public static final int CODE_ACTIVITY_RESULT_COMPLETE = 0x1;

    private static final int CODE_ACTIVITY_REQUEST_IMAGE = 0x1;

    private ImageView mIvBack = null;

    private GridView mGvAlbum = null;

    private List<ImageAlbumEntity> mListAlbumEntity = null;

    private ImageAlbumAdapter mAdapter = null;

    // 相册工具类
    private AlbumHelper mAlbumHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is already in place by the time the base class's onCreate runs.
        setContentView(R.layout.activity_image_album_show);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_image_album_back);
        mGvAlbum = (GridView) findViewById(R.id.gv_image_item_local);
    }

    @Override
    protected void initData() {
        mAlbumHelper = AlbumHelper.getHelper(getApplicationContext());
        mListAlbumEntity = mAlbumHelper.getImagesAlbumList(false);
        mAdapter = new ImageAlbumAdapter(this, mListAlbumEntity);
        mGvAlbum.setAdapter(mAdapter);
    }

    @Override
    protected void initAction() {

        // 后退
        mIvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageAlbumShowActivity.this.finish();
            }
        });

        // 显示相册里的图片
        mGvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ImageAlbumShowActivity.this, ImageItemShowActivity.class);
                // The keys "albumName" and "imageList" must match the ones ImageItemShowActivity
                // reads in initData; position indexes the same list the adapter was built from.
                intent.putExtra("albumName", mListAlbumEntity.get(position).getAlbumName());
                intent.putParcelableArrayListExtra("imageList", mListAlbumEntity.get(position).getImageList());
                startActivityForResult(intent, ImageAlbumShowActivity.CODE_ACTIVITY_REQUEST_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case CODE_ACTIVITY_REQUEST_IMAGE:
                // 图片选择完成时一并关闭相册
                if (resultCode == CODE_ACTIVITY_RESULT_COMPLETE) {
                    setResult(CODE_ACTIVITY_RESULT_COMPLETE);
                    finish();
                }
                break;
        }
    }

}
