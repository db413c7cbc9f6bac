/*
 * Full-screen pager for browsing image paths passed in through intent extras, with an optional
 * delete action. initView finds the widgets, initData reads the position, the paths and the delete
 * flag and fills the pager, and initAction wires up back, delete and page-change handling;
 * mIntPhotoIndex and mListPaths are shared by all of them. Deleting edits the list in place and
 * pushes it to the adapter, and finish hands the edited list back as the result when deletion was
 * offered.
 */
package com.midalor.worker.util.imagesPreview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;

import java.util.ArrayList;

/**
 * 图片预览Activity
 */
public class ImagePreviewActivity extends BaseActivity {
	public static final int CODE_ACTIVITY_REQUEST_PREVIEW = 4;//该页面需要返回被删除图片到上个界面
	/**
	 * Result code set in finish when the edited path list is returned to the caller.
	 */
	public static final int CODE_ACTIVITY_RESULT_DELETE = 5;
	private ImageView mIvBack = null;//返回
	private Button mBtDelete = null;//删除
	private TextView mTvIndex = null;//位置
	private ViewPager mVpPhotos = null;//显示图片
	private ImagePreviewAdapter mAdapter = null;
	private ArrayList<String> mListPaths = null;
	private int mIntPhotoIndex = 0;//pager中当前现实的图片位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photos_preview);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_image_preview_back);
		mBtDelete = (Button) findViewById(R.id.bt_image_preview_delete);
		mVpPhotos = (ViewPager) findViewById(R.id.wp_photos_preview);
		mTvIndex = (TextView) findViewById(R.id.tv_image_preview_index);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Extras keys: "position" is the starting page, "paths" is the image list, and
			// "isShowDeleteButton" makes the delete button visible; without that flag the button
			// keeps its layout visibility.
			mIntPhotoIndex = bundle.getInt("position");
			mListPaths = bundle.getStringArrayList("paths");
			boolean isShowDeleteButton = bundle.getBoolean("isShowDeleteButton",false);
			if(isShowDeleteButton){
				mBtDelete.setVisibility(View.VISIBLE);
			}
		}
		// The adapter receives the same list object, so later removals here change what the pager
		// reads.
		mAdapter = new ImagePreviewAdapter(this, mListPaths);
		mVpPhotos.setAdapter(mAdapter);
		mVpPhotos.setCurrentItem(mIntPhotoIndex, true);
		setIndexText(mIntPhotoIndex, mListPaths.size());
	}

	@Override
	protected void initAction() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		mVpPhotos.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Tracks the visible page so that a delete removes the image the user is actually
				// viewing.
				mIntPhotoIndex = position;
				setIndexText(mIntPhotoIndex, mListPaths.size());
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void setIndexText(int position,int total){
		StringBuffer sb = new StringBuffer();
		// Converts the zero-based page to a one-based label, e.g. page 0 of 5 shows "1/5".
		sb.append(position+1);
		sb.append("/");
		sb.append(total);
		mTvIndex.setText(sb.toString());
	}
	public void showDeleteDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.image_delete_dialog_title);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Removes the viewed path from the list shared with the adapter; update then
					// makes the pager rebuild its pages.
					mListPaths.remove(mIntPhotoIndex);//删除这张图片
					mAdapter.update(mListPaths);//更新图片list
					// Deleting the last remaining image closes the screen, and finish still
					// returns the now empty list.
					if(mListPaths.size()==0){//删除后，图片列表空表示没有图片了，返回调用页面
						finish();
						break;
					}
					if(mIntPhotoIndex==0){//当前是第一个图片
						mVpPhotos.setCurrentItem(mIntPhotoIndex, true);
					}else if(mIntPhotoIndex==mListPaths.size()){//当前是最后一个图片
						mIntPhotoIndex--;
						mVpPhotos.setCurrentItem(mIntPhotoIndex, true);
					}else{//显示后一个图片
						mVpPhotos.setCurrentItem(mIntPhotoIndex, true);
					}
					setIndexText(mIntPhotoIndex, mListPaths.size());
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		dialog.setPositiveButton(R.string.ok, listener);
		dialog.setNegativeButton(R.string.cancel, listener);
		dialog.show();
	}


	/**
	 * 重写退出界面的函数
	 * 如果该界面是弹出上级界面的，将删除图片后的图片列表返回上级界面
	 */
	@Override
	public void finish() {
		// isShown is true only while the button is visible and attached, so the result is sent
		// only when deletion was enabled. The caller receives the whole remaining list, not only
		// the removed entries.
		if(mBtDelete.isShown()){//如果删除按钮是显示的，表示需要将修改后的图片路径集合返回上一级
			Intent intent = new Intent();
			intent.putStringArrayListExtra("paths", mListPaths);
			setResult(CODE_ACTIVITY_RESULT_DELETE, intent);
		}
		super.finish();
	}
}
