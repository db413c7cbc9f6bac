/*
 * ImageView that fits a loaded image to the screen and lets the user drag it with one finger and
 * pinch-zoom it with two. Every transform goes into matrix. initViewAction sets a fit-to-screen
 * starting scale. onTouchEvent records a start state in savedMatrix and mMode, and whenMove
 * rebuilds matrix from that start on each move. checkView clamps the scale and calls center so the
 * image covers or is centred in the view.
 */
package com.midalor.worker.util.imagesPreview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.midalor.worker.util.AppInfoUtility;

/**
 * 对图片进行缩放加重载事件 应用Matrix原理
 */
public class PreviewImageView extends ImageView{

	private Context mContext = null;
	private final int MODE_DRAG = 0x001;// 拖拽
	private final int MODE_ZOOM = 0x002;// 缩放
	/**
	 * 0x000 means no gesture is active, and moves in that state change nothing.
	 */
	private int mMode = 0x000;

	private int mWidthView = 0;// 显示屏幕宽
	private int mHeightView = 0;// 显示屏幕高

	private int mWidthImage = 0;// 图片原生宽
	private int mHeightImage = 0;// 图片原生高

	private float mScaleMin = 1f;// 最小缩放比
	private float mScaleMax = 10f;// 最大缩放比

	private PointF mPointFirst = new PointF();
	private PointF mPointMid = new PointF();
	/**
	 * 最小两指之间的距离
	 */
	private final float ZOOM_MIN_SPACE = 10f;
	private float oldDist;//两指之间距离
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private float currentScale = 1f;
	
	public PreviewImageView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 初始化ImageView
	 * 获取屏幕大小
	 * 开始默认将图片设置为最小尺寸
	 */
	public void initViewAction(int widthImage, int heightImage) {
		mWidthImage = widthImage;
		mHeightImage = heightImage;
		DisplayMetrics dm = AppInfoUtility.getDisplayMetrics(mContext);
		float density = AppInfoUtility.getDensity(mContext);
		mWidthView = dm.widthPixels;
		// The usable height is the screen height minus 50 dp.
		mHeightView = (int) (dm.heightPixels-50*density);
		setScaleType(ScaleType.MATRIX);
		// For example, a 1080x1770 view and a 2000x1000 image give min(0.54, 1.77) = 0.54, so the
		// whole image shows at 1080x540.
		mScaleMin = getScaleMin();
		matrix.setScale(mScaleMin, mScaleMin);
		center();
		setImageMatrix(matrix);
	}
	/**
	 * 当触碰控件时，触发事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int indexPointer = event.getActionIndex();
		switch (event.getActionMasked()) {
		// 当按下
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			mPointFirst.set(event.getX(), event.getY());
			mMode = MODE_DRAG;
			break;
		// 当移动
		case MotionEvent.ACTION_MOVE:
			// The inner switch has only a default branch, so every move is handled here and
			// returns early, skipping the shared calls below.
			switch (indexPointer) {
			// 移动
			default:
				whenMove(event);
				setImageMatrix(matrix);
				checkView();
				return true;
			}
		// 多点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Zoom starts only when the fingers are more than 10 px apart, which also keeps the
			// later division by oldDist away from tiny values.
			if (oldDist > ZOOM_MIN_SPACE) {
				savedMatrix.set(matrix);
				setMidPoint(event);
				mMode = MODE_ZOOM;
			}
			break;
		// 多点松开
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture, so a remaining finger does not drag until it is
			// pressed down again.
			mMode = 0x000;
			break;
		}
		setImageMatrix(matrix);
		checkView();
		return true;
	}

	private void whenMove(MotionEvent event) {
		switch (mMode) {
		case MODE_DRAG:
			matrix.set(savedMatrix);
			// Offsets are measured from the first touch and applied to savedMatrix, so a drag does
			// not accumulate error across moves.
			matrix.postTranslate(event.getX() - mPointFirst.x,
					event.getY() - mPointFirst.y);
			break;
		case MODE_ZOOM:
			float newDist = spacing(event);
			if (newDist > ZOOM_MIN_SPACE) {
				matrix.set(savedMatrix);
				// For example, fingers 200 px apart at the start and 300 px apart now scale the
				// saved state by 1.5 about the starting midpoint.
				float sxy = newDist / oldDist;
				matrix.postScale(sxy, sxy, mPointMid.x, mPointMid.y);
			}
			break;
		}
	}

	/**
	 * 计算多点触碰时两点之间的距离
	 */
	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 计算多点触碰时的中心点坐标
	 */
	private void setMidPoint(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		mPointMid.set(x / 2, y / 2);
	}

	/**
	 * 将图片居中
	 */
	private void center() {
		float dx = 0;
		float dy = 0;
		RectF rect = new RectF(0, 0, mWidthImage, mHeightImage);
		matrix.mapRect(rect);
		float width = rect.width();
		float height = rect.height();
		// 横向中屏
		if (width < mWidthView) {
			// Content narrower than the view is centred. Wider content only has a gap at either
			// edge closed, so no blank strip stays inside the view.
			dx = mWidthView / 2 - width / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < mWidthView) {
			dx = mWidthView - rect.right;
		}
		// 纵向中屏
		if (height < mHeightView) {
			// Using the initViewAction example, a 1770 tall view holding 540 tall content at top 0
			// gives dy = 885 - 270 - 0 = 615.
			dy = mHeightView / 2 - height / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < mHeightView) {
			dy = mHeightView - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	/**
	 * 获取最小可缩放大小
	 */
	private float getScaleMin() {
		float scaleX = mWidthView / (float) mWidthImage;
		float scaleY = mHeightView / (float) mHeightImage;
		return scaleX < scaleY ? scaleX : scaleY;
	}

	/**
	 * 判断图片是否超出边界
	 */
	private void checkView() {
		currentScale = getCurrentScale();
		if (mMode == MODE_ZOOM) {
			if (currentScale < mScaleMin) {
				// Below the minimum, the matrix is reset to a pure minimum scale with no offset,
				// and center then repositions it.
				matrix.setScale(mScaleMin, mScaleMin);
			}
			if (currentScale > mScaleMax) {
				// Above the maximum, the state saved at the start of the gesture is restored.
				matrix.set(savedMatrix);
			}
		}
		center();
	}

	/**
	 * 获取当前缩放比例
	 */
	private float getCurrentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Reading the X scale alone is enough because only uniform scales and translations are
		// ever applied.
		return values[Matrix.MSCALE_X];
	}

}
