/*
 * Shows the home screen: a three-image banner carousel and six entry icons. Five icons pass their
 * view id to mOnFragmentActionListener, and the account icon opens one of two dialogs depending on
 * the "isSetPayPwd" preference: a prompt to set a pay password, or a box for entering it. An
 * entered password is posted through HttpHelper, and HomeFragmentHandler opens MyAccountActivity
 * when the reply arrives. Swipes on the banner go through a GestureDetector, and focusRadioButton
 * keeps the radio buttons in step with the displayed child after each in-animation ends.
 */
package com.midalor.worker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseFragment;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.AppInfoUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName HomeFragment
 * @Role 主页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener {

	// 轮播图
	private ViewFlipper mVfBanner = null;
	// 铃铛
	private TextView mTvBellText = null;
	// 立即签到
	private ImageView mIvEnterSign = null;
	// 立即接单
	private ImageView mIvEnterApply = null;
	// 立即补货
	private ImageView mIvEnterReplenish = null;
	// 立即认证
	private ImageView mIvEnterCertification = null;
	// 立即查询
	private ImageView mIvEnterOrder = null;
	// 账户管理
	private ImageView mIvEnterAccount = null;
	// 手势识别对象
	private GestureDetector mDetector = null;
	// 选择轮播图
	private RadioGroup mRgPictureChooser = null;
	// 第一张轮播图按钮
	private RadioButton mRbPicture1 = null;
	// 第二张轮播图按钮
	private RadioButton mRbPicture2 = null;
	// 第三张轮播图按钮
	private RadioButton mRbPicture3 = null;
	// 与HomeFragment绑定的Handler对象
	private HomeFragmentHandler mHandler = null;

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 将焦点锁定在mTvBellText对象上
		mTvBellText.requestFocus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	protected void initView() {
		// getView only returns the inflated layout after onCreateView, so initView must run after
		// it.
		View rootView = getView();
		mVfBanner = (ViewFlipper) rootView.findViewById(R.id.vf_home_banner);
		mTvBellText = (TextView) rootView.findViewById(R.id.tv_bell_text);
		mIvEnterSign = (ImageView) rootView
				.findViewById(R.id.iv_home_enter_sign);
		mIvEnterApply = (ImageView) rootView
				.findViewById(R.id.iv_home_enter_apply);
		mIvEnterReplenish = (ImageView) rootView
				.findViewById(R.id.iv_home_enter_replenish);
		mIvEnterCertification = (ImageView) rootView
				.findViewById(R.id.iv_home_enter_certification);
		mIvEnterOrder = (ImageView) rootView
				.findViewById(R.id.iv_home_enter_order);
		mIvEnterAccount = (ImageView) rootView
				.findViewById(R.id.iv_home_enter_account);

		mRgPictureChooser = (RadioGroup) rootView
				.findViewById(R.id.rg_picture_chooser);
		mRbPicture1 = (RadioButton) rootView.findViewById(R.id.rb_picture1);
		mRbPicture2 = (RadioButton) rootView.findViewById(R.id.rb_picture2);
		mRbPicture3 = (RadioButton) rootView.findViewById(R.id.rb_picture3);

		// When the navigation bar shows, every entry icon switches to its "_bar" drawable variant.
		boolean status = AppInfoUtility.isNavigationBarVisible(mContext);
		if (status) {// 导航栏可见
			// 修改mIvEnterSign的图片
			mIvEnterSign.setImageResource(R.drawable.ic_home_sign_bar);
			// 修改mIvEnterApply的图片
			mIvEnterApply.setImageResource(R.drawable.ic_home_apply_bar);
			// 修改mIvEnterReplenish的图片
			mIvEnterReplenish
					.setImageResource(R.drawable.ic_home_replenish_bar);
			// 修改mIvEnterCertification的图片
			mIvEnterCertification
					.setImageResource(R.drawable.ic_home_certification_bar);
			// 修改mIvEnterOrder的图片
			mIvEnterOrder.setImageResource(R.drawable.ic_home_order_bar);
			// 修改mIvEnterAccount的图片
			mIvEnterAccount.setImageResource(R.drawable.ic_home_account_bar);
		}
	}

	@Override
	protected void initData() {
		// onTouch forwards to mDetector, so this must run before the banner receives touches.
		mDetector = new GestureDetector(mContext, new SimpleGestureListener());
		mHandler = new HomeFragmentHandler(this);
	}

	@Override
	protected void initAction() {
		mIvEnterSign.setOnClickListener(this);
		mIvEnterApply.setOnClickListener(this);
		mIvEnterReplenish.setOnClickListener(this);
		mIvEnterCertification.setOnClickListener(this);
		mIvEnterOrder.setOnClickListener(this);
		mIvEnterAccount.setOnClickListener(this);

		// Checks the radio button that matches the child shown at start.
		focusRadioButton();

		// 设置手势检测
		mVfBanner.setOnTouchListener(this);
		// 设置动画
		mVfBanner.setOutAnimation(mContext, R.anim.slide_left_out);
		// These are the forward (next) animations; a right swipe swaps them temporarily and then
		// restores them.
		mVfBanner.setInAnimation(mContext, R.anim.slide_right_in);
		// 动画监听动画转换
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				focusRadioButton();
			}
		};
		// The listener is attached to the current in-animation object; it must be attached again
		// whenever setInAnimation loads a new one.
		mVfBanner.getInAnimation().setAnimationListener(animationListener);

		// 选择mVfBanner的第一张图
		mRbPicture1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Children 0, 1 and 2 map to mRbPicture1, 2 and 3, the same mapping
				// focusRadioButton uses.
				mVfBanner.setDisplayedChild(0);
			}
		});
		// 选择mVfBanner的第二张图
		mRbPicture2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVfBanner.setDisplayedChild(1);
			}
		});
		// 选择mVfBanner的第三张图
		mRbPicture3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVfBanner.setDisplayedChild(2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.iv_home_enter_sign:// 立即签到
		case R.id.iv_home_enter_apply:// 立即接单
		case R.id.iv_home_enter_replenish:// 立即补货
		case R.id.iv_home_enter_certification:// 立即认证
		case R.id.iv_home_enter_order:// 立即查询
			// 跳转至指定fragment
			mOnFragmentActionListener.onFragmentAction(viewID);
			break;
		case R.id.iv_home_enter_account:// 账户管理
			// Account entry goes through the pay-password dialogs instead of the fragment
			// listener.
			showPaypwdSetOrInputDialog();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Because onDown returns true, the detector claims the gesture, which lets onFling be
		// reached.
		return mDetector.onTouchEvent(event);
	}

	/**
	 * @ClassName SimpleGestureListener
	 * @Function 手势检测的监听
	 */
	private class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Distances are in pixels and velocities in pixels per second, as MotionEvent and
		 * GestureDetector report them.
		 */
		final int FLING_MIN_DISTANCE = 100;
		final int FLING_MIN_VELOCITY = 200;

		@Override
		public boolean onDown(MotionEvent e) {
			// 确保onFling生效，返回true
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Example: a press at x=400 lifted at x=250 moves 150 > 100, and with velocityX -800
			// (abs 800 > 200) it counts as a left swipe, showing the next image.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 向左滑
				mVfBanner.showNext();
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 向右滑
				// 设置动画
				mVfBanner.setOutAnimation(mContext, R.anim.slide_right_out);
				mVfBanner.setInAnimation(mContext, R.anim.slide_left_in);
				mVfBanner.showPrevious();
				// showPrevious changes the displayed child at once, so the radio button is synced
				// here without waiting for the animation.
				focusRadioButton();
				// Restoring the forward animations loads new Animation objects, which drop the
				// earlier listener; it is attached again below.
				mVfBanner.setOutAnimation(mContext, R.anim.slide_left_out);
				mVfBanner.setInAnimation(mContext, R.anim.slide_right_in);
				// 动画监听动画转换
				Animation.AnimationListener animationListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						focusRadioButton();
					}
				};
				mVfBanner.getInAnimation().setAnimationListener(
						animationListener);
			}
			// A fling always reports handled, including slow or short ones that change nothing.
			return true;
		}
	}

	/**
	 * @Function 选择RadioButton的焦点加载相应的图
	 */
	private void focusRadioButton() {
		// Any child index other than 0–2 leaves the radio group unchanged.
		int child = mVfBanner.getDisplayedChild();
		switch (child) {
		case 0:
			mRbPicture1.setChecked(true);
			break;
		case 1:
			mRbPicture2.setChecked(true);
			break;
		case 2:
			mRbPicture3.setChecked(true);
			break;
		}
	}

	/**
	 * @Function 根据SharedPreferences中存储的是否设置了支付密码的信息来弹出用户决策是否设置支付密码的对话框或用户输入支付密码的对话框
	 */
	private void showPaypwdSetOrInputDialog() {
		final SharedPreferences sp = mContext.getSharedPreferences("userInfo",
				 Context.MODE_PRIVATE);
		// Without the stored flag, the user is treated as having no pay password and is offered
		// the setup prompt.
		boolean isSetPayPwd = sp.getBoolean("isSetPayPwd", false);// 默认未设置支付密码
		if (!isSetPayPwd) {// 弹出用户决策是否设置支付密码的对话框
			AlertDialog.Builder dialogWarning = new AlertDialog.Builder(
					mContext);
			// 设置对话框的标题
			dialogWarning.setTitle(R.string.password_account_set_dialog_title);
			// 设置内容
			dialogWarning
					.setMessage(R.string.password_account_set_dialog_content);
			// 设置确定按钮和按钮响应事件
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Positive opens AccountPasswordSetActivity; every other button just dismisses
					// the dialog.
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intentPwdSet = new Intent();
						intentPwdSet.setClass(mContext,
								AccountPasswordSetActivity.class);
						startActivity(intentPwdSet);
						break;
					default:
						dialog.dismiss();
						break;
					}
				}
			};
			dialogWarning.setPositiveButton(
					R.string.password_account_set_dialog_button_now,
					onClickListener);
			dialogWarning.setNegativeButton(
					R.string.password_account_set_dialog_button_delay,
					onClickListener);
			// 显示对话框
			dialogWarning.show();
		} else {// 弹出用户输入支付密码的对话框
			AlertDialog.Builder dialogInput = new AlertDialog.Builder(mContext);
			// 设置对话框的标题
			dialogInput.setTitle(R.string.password_account_input_dialog_title);
			// 设置对话框内的EditText
			final EditText etInputPwd = new EditText(mContext);
			etInputPwd.setHint(R.string.password_account_input_dialog_hint);
			// 设置EditText的外边距
			float density = AppInfoUtility.getDisplayMetrics(mContext).density;
			// The margin is 10 dp rounded up to whole pixels, e.g. density 2.75 gives ceil(27.5) =
			// 28 px.
			int marginPx = (int) Math.ceil(10 * density);
			// 设置EditText的大小
			ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
					marginPx * 120, ViewGroup.LayoutParams.WRAP_CONTENT);
			marginLayoutParams.setMargins(marginPx, 0, marginPx, 0);
			etInputPwd.setLayoutParams(marginLayoutParams);
			// The password variation masks the typed characters.
			etInputPwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			dialogInput.setView(etInputPwd);
			// 设置确定按钮和按钮响应事件
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button is handled; cancel relies on AlertDialog dismissing
					// itself on any button click.
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						String strPwd = etInputPwd.getText().toString().trim();
						try {
							JSONObject jsonObject = new JSONObject();
							// The user name comes from the same "userInfo" preferences, defaulting
							// to an empty string when absent.
							jsonObject.put("UserName",
									sp.getString("userName", ""));
							jsonObject.put("PayPassWord", strPwd);
							HttpHelper
									.httpPost(
											"LoginInfo",
											"PayLoginOperation",
											jsonObject.toString(),
											mHandler,
											HomeFragmentHandler.MSG_WHAT_ACCOUNT_PASSWORD_VERIFY_RESULT);
							// The handler dismisses this dialog when the
							// MSG_WHAT_ACCOUNT_PASSWORD_VERIFY_RESULT reply arrives.
							showLoadingDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			};
			dialogInput.setPositiveButton(R.string.ok, onClickListener);
			dialogInput.setNegativeButton(R.string.cancel, onClickListener);
			// 显示对话框
			dialogInput.show();
		}
	}

	/**
	 * @ClassName HomeFragmentHandler HomeFragment的Handler类
	 */
	private static class HomeFragmentHandler extends
			BaseFragment.BaseFragmentHandler {
		// 账户密码校验结果消息
		public static final int MSG_WHAT_ACCOUNT_PASSWORD_VERIFY_RESULT = 10;

		public HomeFragmentHandler(HomeFragment fragment) {
			super(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HomeFragment fragment = (HomeFragment) mWeakReference.get();
			// A null reference means the fragment is gone, and the reply is dropped.
			if (fragment != null) {
				switch (msg.what) {
				// Only msg.what is read: any reply with this code opens MyAccountActivity, passing
				// the fragment's user id.
				case MSG_WHAT_ACCOUNT_PASSWORD_VERIFY_RESULT:// 账户密码校验结果
					fragment.dismissLoadingDialog();
					Intent intentAccount = new Intent();
					intentAccount.setClass(fragment.mContext,
							MyAccountActivity.class);
					intentAccount.putExtra("userId", fragment.getUserId());
					fragment.startActivity(intentAccount);
					break;
				}
			}
		}
	}

}
