/*
 * Shows one album's images, received as intent extras from ImageAlbumShowActivity, in a
 * multi-select grid, with a completion button labelled with picked and allowed counts. The adapter
 * posts MSG_WHAT_CHANGE_SELECT_NUMBER through MyActivityHandler after each toggle, and the handler
 * redraws the label. Completion sets the result code the album screen waits for and appends this
 * screen's picks to SelectImageSrc.mPicPaths. Back closes without doing either, so picks made here
 * are not saved.
 */
package com.midalor.worker.util.imagesSelect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;

import java.util.List;

/**
 * 相册内图片检索及多选
 */
public class ImageItemShowActivity extends BaseActivity {

    private ImageView mIvBack = null;

    private TextView mTvTitle = null;

    private Button mBtComplete = null;

    private GridView mGvImages = null;

    private List<ImageItemEntity> mListImage = null;

    private ImageGridAdapter mAdapter = null;

    private MyActivityHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_item_show);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_image_item_back);
        mTvTitle = (TextView) findViewById(R.id.tv_image_item_title);
        mGvImages = (GridView) findViewById(R.id.gv_image_item_local);
        mBtComplete = (Button) findViewById(R.id.bt_image_item_local);
    }

    @Override
    protected void initData() {
        // The handler is created before the adapter because the adapter keeps it and uses it on
        // every accepted tap.
        mHandler = new MyActivityHandler(this);
        Intent intent = getIntent();
        if (intent != null) {
            mTvTitle.setText(intent.getStringExtra("albumName"));
            mListImage = getIntent().<ImageItemEntity>
                    getParcelableArrayListExtra("imageList");
            mAdapter = new ImageGridAdapter(this, mListImage, mHandler);
            mGvImages.setAdapter(mAdapter);
        }
        setButtonText();
    }

    /**
     * 设置完成按钮文本
     */
    private void setButtonText() {
        // The label is the completion text followed by (picked here/remaining slots), where
        // remaining is the maximum less the paths saved earlier. For example, a maximum of 9 with
        // 3 saved and 2 picked gives "(2/6)".
        StringBuffer sb = new StringBuffer(getString(R.string.complete));
        sb.append("(");
        sb.append(mAdapter.getSelectPics().size());
        sb.append("/");
        sb.append(SelectImageSrc.getMaxPics() - SelectImageSrc.mPicPaths.size());
        sb.append(")");
        mBtComplete.setText(sb.toString());
    }

    @Override
    protected void initAction() {

        // 后退
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageItemShowActivity.this.finish();
            }
        });

        // 完成
        mBtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finishing so that ImageAlbumShowActivity sees the
                // completion code and closes as well.
                setResult(ImageAlbumShowActivity.CODE_ACTIVITY_RESULT_COMPLETE);
                SelectImageSrc.mPicPaths.addAll(mAdapter.getSelectPics());
                ImageItemShowActivity.this.finish();
            }
        });
    }

    /**
     * 接受异步消息
     */
    public static class MyActivityHandler extends BaseActivityHandler {

        /**
         * 改变选中数目
         */
        public static final int MSG_WHAT_CHANGE_SELECT_NUMBER = 0x1;

        public MyActivityHandler(ImageItemShowActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity is fetched from the base handler's weak reference on each message.
            // setButtonText is private, yet it is reachable here because the handler is nested in
            // the same class.
            final ImageItemShowActivity activity = ((ImageItemShowActivity) mWeakReference.get());
            switch (msg.what) {
                case MSG_WHAT_CHANGE_SELECT_NUMBER:
                    activity.setButtonText();
                    break;
            }
        }
    }
}
