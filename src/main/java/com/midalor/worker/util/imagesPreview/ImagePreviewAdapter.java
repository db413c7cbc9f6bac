/*
 * Supplies one zoomable image page per path to a ViewPager and loads each image asynchronously
 * through xUtils. A single progress dialog is shown when a page starts loading and is dismissed on
 * every outcome. A successful load passes the image's natural size to the page so it can fit
 * itself to the screen. update swaps in a list, and getItemPosition makes the pager rebuild every
 * page afterwards.
 */
package com.midalor.worker.util.imagesPreview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midalor.worker.R;
import com.midalor.worker.util.ToastUtility;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 预览图片的适配器 把图片添加到集合容器中 注意适配器缓存问题
 */
public class ImagePreviewAdapter extends PagerAdapter {
	private Context mContext = null;
	private List<String> mListImage = new ArrayList<String>();
	private ProgressDialog mProgressDialog = null;//正在加载图片对话框

	public ImagePreviewAdapter(Context context, List<String> imageList) {
		mContext = context;
		// The list is kept by reference, not copied, so removals made by the caller act on this
		// same list.
		mListImage = imageList;	
		initLoadingDialog();
	}

	/**
	 * 集合大小
	 */
	@Override
	public int getCount() {
		return mListImage.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page key is the view itself, as returned by instantiateItem.
		return view == object;
	}

	/**
	 * 销毁数据
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 初始化数据
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final PreviewImageView imageView = new PreviewImageView(mContext);
		// The pager also builds neighbouring pages, so several loads can share this one dialog,
		// and the first to finish dismisses it.
		showLoadingDialog();
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
		builder.setLoadingDrawableId(R.drawable.ic_pic_loading);
		x.image().bind(imageView, mListImage.get(position),builder.build(), new Callback.CommonCallback<Drawable>() {
			//加载成功
			@Override
			public void onSuccess(Drawable result) {
				dismissLoadingDialog();
				// The view needs the drawable's intrinsic size to compute its fit-to-screen scale
				// and centring.
				imageView.initViewAction(result.getIntrinsicWidth(), result.getIntrinsicHeight());
			}
			//加载错误
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dismissLoadingDialog();
				// A failed load leaves the loading placeholder in place and shows a short toast.
				ToastUtility.getInstance(mContext, R.string.image_preview_load_fail).showShortToast();
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				dismissLoadingDialog();
			}
			@Override
			public void onFinished() {
				// onFinished also runs after the other callbacks; the isShowing checks make a
				// repeated dismissal harmless.
				dismissLoadingDialog();
			}
		});		
		container.addView(imageView);
		return imageView;
	}
	@Override  
    public int getItemPosition(Object object) {  
        // POSITION_NONE marks every page as stale, so after notifyDataSetChanged the pager
        // destroys and recreates its pages instead of keeping views of removed paths.
        return POSITION_NONE;  
    } 
	
	public void update(List<String> listPaths) {
		mListImage = listPaths;
		notifyDataSetChanged();
	}
	
	/*
	 * 初始化加载对画框
	 */
	private void initLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setMessage(mContext.getString(R.string.image_preview_loading));
	}
	/**
	 * 显示加载对话框
	 */
	public void showLoadingDialog() {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	/**
	 * 关闭加载对画框
	 */
	public void dismissLoadingDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
