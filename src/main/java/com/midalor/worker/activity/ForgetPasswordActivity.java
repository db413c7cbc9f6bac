/*
 * Lets a user reset a forgotten password by phone: it requests an SMS code, has the server check
 * the code, then posts the new password. Click listeners set up in initAction send HttpHelper
 * requests, and the replies come back to MyActivityHandler keyed by the MSG_WHAT constants. The
 * check-code reply triggers the password post, and that post's reply closes the screen. A
 * 60-second timer locks the get-code button after a send, and a second timer resumes a countdown
 * handed in through the "value" extra. mFlagCheckNumber and mCurrentTime record that countdown and
 * are handed back to the caller on leaving.
 */
package com.midalor.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.RegexUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName ForgetPasswordActivity
 * @Role 密码找回界面
 */
public class ForgetPasswordActivity extends BaseActivity {
	// 消息what：验证验证码
	private static final int MSG_WHAT_CHECK_CHECK_NUMBER = 111;
	// 消息what：获取短信（点击“获取验证码”按钮）
	private static final int MSG_WHAT_GET_MESSAGE = 121;
	// 消息what：密码确认修改
	private static final int MSG_WHAT_CHANGE_OK = 131;
	// 返回码：密码找回界面
	public static final int RESULT_CODE_PSW_ACTIVITY = 201;
	// 返回键
	private ImageView mIvBack = null;
	// 手机号
	private EditText mEtPhoneNumber = null;
	// 验证码
	private EditText mEtCheckNumber = null;
	// 获取验证码
	private Button mBtnGetCheckNumber = null;
	// 密码
	private EditText mEtPsw = null;
	// 确认密码
	private EditText mEtConfirmPsw = null;
	// 确认密码修改
	private Button mBtnConfirm = null;
	// Activity的Handler对象
	private MyActivityHandler mHandler = null;
	// 按钮"获取验证码"60s倒计时
	private CountDownTimer mTimer = null;
	// 接着上次剩余时间的倒计时
	private CountDownTimer mRestTimer = null;
	// 标识：是否点击了“获取验证码”按钮，0:未点击，1：点击了
	private int mFlagCheckNumber = 0;
	// 当前时间
	private long mCurrentTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is attached before super.onCreate so that initView's findViewById lookups can
		// find views whenever the base class runs them.
		setContentView(R.layout.activity_forget_password);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_find_back_back);
		mEtPhoneNumber = (EditText) findViewById(R.id.et_find_back_phone_number);
		mEtCheckNumber = (EditText) findViewById(R.id.et_find_back_check_number);
		mBtnGetCheckNumber = (Button) findViewById(R.id.btn_find_back_get_check_number);
		mEtPsw = (EditText) findViewById(R.id.et_find_back_psw);
		mEtConfirmPsw = (EditText) findViewById(R.id.et_find_back_confirm_psw);
		mBtnConfirm = (Button) findViewById(R.id.btn_find_back_ok);
	}

	@Override
	protected void initData() {
		// The handler must exist before initAction's listeners fire, because every request passes
		// mHandler as its reply target.
		mHandler = new MyActivityHandler(this);
		// 执行时长60s，间隔时长1s
		mTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division floors the remaining time, e.g. 59,600 ms left shows "59秒后可重发".
				mBtnGetCheckNumber.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				mBtnGetCheckNumber
						.setBackgroundResource(R.drawable.draw_get_check_number_background_able);
				mBtnGetCheckNumber.setEnabled(true);
				mBtnGetCheckNumber
						.setText(getString(R.string.get_verificationcode));
				// Resetting to 0 makes the back result report that no countdown is running, so the
				// caller will not restore one.
				mFlagCheckNumber = 0;
			}
		};
	}

	@Override
	protected void initAction() {
		Intent intent = getIntent();
		// -11 is the marker for "no remaining countdown passed in"; any other value is taken as
		// milliseconds left, e.g. 25000 restarts a 25-second lock.
		long value = intent.getLongExtra("value", -11);
		// Stays -1 when the caller passed no start time; it is handed back unchanged as
		// "startTime" unless a new code is requested.
		mCurrentTime = intent.getLongExtra("currentTime", -1);
		if (value != -11) {
			// 执行时长value毫秒，间隔时长1s
			mRestTimer = new CountDownTimer(value, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					mBtnGetCheckNumber.setText(millisUntilFinished / 1000
							+ "秒后可重发");
				}

				@Override
				public void onFinish() {
					mBtnGetCheckNumber
							.setBackgroundResource(R.drawable.draw_get_check_number_background_able);
					mBtnGetCheckNumber.setEnabled(true);
					mBtnGetCheckNumber
							.setText(getString(R.string.get_verificationcode));
					mFlagCheckNumber = 0;
				}
			};
			// This mirrors the MSG_WHAT_GET_MESSAGE branch: the button is disabled and the flag
			// set to 1 while the resumed countdown runs.
			mBtnGetCheckNumber
					.setBackgroundResource(R.drawable.draw_get_check_number_background_enable);
			mBtnGetCheckNumber.setEnabled(false);
			mFlagCheckNumber = 1;
			mRestTimer.start();
		}
		// 点击返回键
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The same startTime/flag pair is returned by onBackPressed, so both ways of
				// leaving give the caller what it needs to resume the countdown.
				intent.putExtra("startTime", mCurrentTime);
				intent.putExtra("flag", mFlagCheckNumber);
				setResult(RESULT_CODE_PSW_ACTIVITY, intent);
				ForgetPasswordActivity.this.finish();
			}
		});
		// 点击获取验证码
		mBtnGetCheckNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断输入的手机号是否符合规则
				boolean flag = RegexUtility.match(mEtPhoneNumber.getText()
						.toString().trim(), RegexUtility.getPhoneRegex());
				// An invalid phone only shows a toast; no request is sent and the button stays
				// enabled.
				if (!flag) {
					ToastUtility.getInstance(ForgetPasswordActivity.this,
							R.string.regex_hint_phone).showShortToast();
				} else {
					// The reply arrives as MSG_WHAT_GET_MESSAGE, which disables the button and
					// starts mTimer, so the lock only begins after the server answers.
					Map<String, String> params = new HashMap<String, String>();
					params.put("key", mEtPhoneNumber.getText().toString()
							.trim());
					params.put("mode", "postmsg");
					params.put("type", "ChangeCodes");
					HttpHelper.httpGet("/SecurityService.ashx", params,
							mHandler, MSG_WHAT_GET_MESSAGE);
					showLoadingDialog();
				}
			}
		});
		// 点击确认修改
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four fields must pass before the code is sent for checking;
				// checkFilledContent shows its own hints on failure.
				boolean flag = checkFilledContent();
				if (flag) {
					// 先找后台校验验证码
					Map<String, String> params = new HashMap<String, String>();
					params.put("key", mEtPhoneNumber.getText().toString()
							.trim());
					params.put("mode", "checkcode");
					params.put("type", "ChangeCodes");
					params.put("code", mEtCheckNumber.getText().toString()
							.trim());
					// The loading dialog stays up across this check and the following password
					// post, and is dismissed only in the MSG_WHAT_CHANGE_OK case.
					HttpHelper.httpGet("/SecurityService.ashx", params,
							mHandler, MSG_WHAT_CHECK_CHECK_NUMBER);
					showLoadingDialog();
				}
			}
		});
	}

	/**
	 * @Role 检验填写内容
	 */
	private boolean checkFilledContent() {
		// 检测手机号填写的是否正确
		boolean flag = UIOperationUtility.checkTextEmpty(
				ForgetPasswordActivity.this, mEtPhoneNumber,
				getString(R.string.customerPhone).split("：")[0])
				&& UIOperationUtility.checkTextRegex(
						ForgetPasswordActivity.this, mEtPhoneNumber,
						RegexUtility.getPhoneRegex(),
						getString(R.string.regex_hint_phone));
		// 检测验证码填写的是否正确
		flag = flag
				&& UIOperationUtility.checkTextEmpty(
						ForgetPasswordActivity.this, mEtCheckNumber,
						getString(R.string.verificationcode).split("：")[0])
				&& UIOperationUtility.checkTextRegex(
						ForgetPasswordActivity.this, mEtCheckNumber,
						RegexUtility.getCheckNoRegex(),
						getString(R.string.regex_hint_check_number));
		// 检测密码是否按指定规则填写的是否正确
		flag = flag
				&& UIOperationUtility.checkTextEmpty(
						ForgetPasswordActivity.this, mEtPsw,
						getString(R.string.password).split("：")[0])
				&& UIOperationUtility.checkTextRegex(
						ForgetPasswordActivity.this, mEtPsw,
						RegexUtility.getPswRegex(),
						getString(R.string.regex_hint_password));
		// 检测密码确认是否填写正确
		flag = flag
				&& UIOperationUtility.checkTextEmpty(
						ForgetPasswordActivity.this, mEtConfirmPsw,
						getString(R.string.check_password).split("：")[0])
				&& UIOperationUtility.checkTextRegex(
						ForgetPasswordActivity.this, mEtConfirmPsw,
						RegexUtility.getPswRegex(),
						getString(R.string.regex_hint_password));
		// Each && chain short-circuits, so checking stops at the first empty or malformed field,
		// and only that field's hint is shown.
		if (flag) {
			// The two passwords are compared as typed, without trim, while the handler posts the
			// trimmed password.
			String psw = mEtPsw.getText().toString();
			String confirmPsw = mEtConfirmPsw.getText().toString();
			if (!psw.equals(confirmPsw)) {
				ToastUtility.getInstance(ForgetPasswordActivity.this,
						R.string.toast_psw_not_same).showLongToast();
				// Only the confirmation is cleared, and focus moves back to the first password
				// box.
				mEtConfirmPsw.setText("");
				mEtPsw.requestFocus();
				return false;
			}
		}
		return flag;
	}

	/**
	 * @ClassName MyActivityHandler
	 * @Role 密码找回界面的Handler类
	 */
	private static class MyActivityHandler extends
			BaseActivity.BaseActivityHandler {
		public MyActivityHandler(ForgetPasswordActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The base handler runs first for every message; the activity is then fetched through
			// its weak reference.
			super.handleMessage(msg);
			ForgetPasswordActivity activity = (ForgetPasswordActivity) mWeakReference
					.get();
			// A null reference means the activity is gone, and the message is dropped.
			if (activity != null) {
				String phone = null;
				String psw = null;
				switch (msg.what) {
				// Only msg.what is read here: any reply with this code goes straight on to post
				// the new password.
				case MSG_WHAT_CHECK_CHECK_NUMBER:
					phone = activity.mEtPhoneNumber.getText().toString()
							.trim();
					psw = activity.mEtPsw.getText().toString().trim();
					JSONObject object = new JSONObject();
					try {
						// The JSON body carries Phone and PassWord; the server's reply comes back
						// as MSG_WHAT_CHANGE_OK.
						object.put("Phone", phone);
						object.put("PassWord", psw);
						HttpHelper.httpPost("LoginInfo",
								"ForgetPasswordOperation", object.toString(),
								activity.mHandler, MSG_WHAT_CHANGE_OK);
					} catch (JSONException e) {
						// A JSON error is only printed; no request is sent.
						e.printStackTrace();
					}
					break;
				case MSG_WHAT_GET_MESSAGE:
					activity.dismissLoadingDialog();
					activity.mBtnGetCheckNumber
							.setBackgroundResource(R.drawable.draw_get_check_number_background_enable);
					activity.mBtnGetCheckNumber.setEnabled(false);
					activity.mFlagCheckNumber = 1;
					// The send time is recorded so that the caller can later work out how much of
					// the 60 seconds remains.
					activity.mCurrentTime = System.currentTimeMillis();
					activity.mTimer.start();
					break;
				case MSG_WHAT_CHANGE_OK:
					activity.dismissLoadingDialog();
					// msg.obj must be a String here; it is shown as a toast and the screen then
					// closes.
					ToastUtility.getInstance(activity, (String) msg.obj)
							.showShortToast();
					activity.finish();
					break;

				default:
					break;
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		// 离开界面时停止倒计时
		mTimer.cancel();
		// mRestTimer exists only when a "value" extra started a resumed countdown.
		if (mRestTimer != null) {
			mRestTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Sets the same result as the back icon before the default back handling finishes the
		// activity.
		Intent intent = new Intent();
		intent.putExtra("startTime", mCurrentTime);
		intent.putExtra("flag", mFlagCheckNumber);
		setResult(RESULT_CODE_PSW_ACTIVITY, intent);
		super.onBackPressed();
	}
}
