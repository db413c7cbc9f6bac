/*
 * Signs a worker in with a phone number and password. The fields are prefilled from the "userInfo"
 * preferences, and text watchers switch the login button's UI state. A click that passes both
 * regex checks posts a LoginOperation request, whose reply reaches MyActivityHandler as
 * HANDLER_LOGIN. The handler then calls login, which stores the returned profile, opens
 * MainFragmentActivity and closes this screen. The register and forgot-password links pass along
 * any running 60-second countdown; its flag and start time come back from those screens through
 * onActivityResult.
 */
package com.midalor.worker.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.UserInfoEntity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.jpush.JPushUtility;
import com.midalor.worker.util.RegexUtility;
import com.midalor.worker.util.UIOperationUtility;

/**
 * Description: 登录
 */
public class LoginActivity extends BaseActivity {
	/** View 声明 */
	private Button login_btn;
	private TextView fast_login, forget_btn;

	private EditText username, password;

	/** 登录请求的消息代码 */
	private static final int HANDLER_LOGIN = 3;

	/** 注册、找回密码页面请求代码 */
	public static final int REQUEST_CODE_FAST_REGISTER = 11;
	public static final int REQUEST_CODE_FORGET_PSW = 21;

	/**
	 * fast_login forwards a countdown only when this flag is 1. mStartTime is compared with
	 * System.currentTimeMillis, so it holds epoch milliseconds.
	 */
	private int mFlagCheckNumber = 0;
	private long mStartTime = 0;
	/**
	 * Same flag and start-time pair for the forgot-password link, filled from
	 * ForgetPasswordActivity's result.
	 */
	private int mFlagPswCheckNumber = 0;
	private long mPswStartTime = 0;

	private MyActivityHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made during the base
		// class's onCreate already find these views.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		login_btn = (Button) findViewById(R.id.login_btn);
		fast_login = (TextView) findViewById(R.id.fast_login);
		forget_btn = (TextView) findViewById(R.id.forget_btn);

		username = (EditText) findViewById(R.id.username_edit);
		password = (EditText) findViewById(R.id.password_edit);
	}

	@Override
	protected void initData() {
		mHandler = new MyActivityHandler(this);

		// Reads back the keys that login writes. An empty default leaves a field blank, and the
		// button is switched on here only when both saved values are non-empty.
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String strUserName = sp.getString("userName", "");
		String strPassword = sp.getString("password", "");

		username.setText(strUserName);
		password.setText(strPassword);
		if (!"".equals(strUserName) && !"".equals(strPassword)) {
			UIOperationUtility.setButtonUI(LoginActivity.this, login_btn, true);
		}
	}

	@Override
	protected void initAction() {
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the username always switches the button off. Otherwise it is switched
				// on only for a pure insertion (before is 0, count at least 1) while the password
				// has more than one character. With password "ab", typing a digit switches it on;
				// with "a", or after a deletion, nothing changes.
				if (s.length() == 0) {
					UIOperationUtility.setButtonUI(LoginActivity.this, login_btn, false);
				} else {
					if (before == 0 && count >= 1 && password.getText().length() > 1) {
						UIOperationUtility.setButtonUI(LoginActivity.this, login_btn, true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the username watcher with the roles swapped: an insertion into the
				// password is checked against a username longer than one character.
				if (s.length() == 0) {
					UIOperationUtility.setButtonUI(LoginActivity.this, login_btn, false);
				} else {
					if (before == 0 && count >= 1 && username.getText().length() > 1) {
						UIOperationUtility.setButtonUI(LoginActivity.this, login_btn, true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The request is sent, and the loading dialog shown, only when checkContent
				// accepts both fields. The handler dismisses the dialog when the HANDLER_LOGIN
				// reply arrives.
				boolean checkResult = checkContent();
				if (checkResult) {
					HttpHelper.httpPost("LoginInfo",
							"LoginOperation",
							"{'UserName':'" + username.getText().toString() + "','PassWord':'"
									+ password.getText().toString() + "'}",
							mHandler,
							HANDLER_LOGIN);
					showLoadingDialog();
				}
			}
		});

		fast_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				// Forwards the remaining countdown in milliseconds. A countdown started 15000 ms
				// ago gives value 45000 plus the original start time. Once 60000 ms have passed,
				// or when the flag is not 1, value is -1L, a long like the countdown branch.
				if (mFlagCheckNumber == 1) {
					long currentTime = System.currentTimeMillis();
					long value = currentTime - mStartTime;

					if (value < 60000) {
						intent.putExtra("value", (60000 - value));
						intent.putExtra("currentTime", mStartTime);
					} else {
						intent.putExtra("value", -1L);
					}
				} else {
					intent.putExtra("value", -1L);
				}

				startActivityForResult(intent, REQUEST_CODE_FAST_REGISTER);

			}
		});

		forget_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
				// Same countdown hand-off as the register link, using the forgot-password flag and
				// start time.
				if (mFlagPswCheckNumber == 1) {
					long currentTime = System.currentTimeMillis();
					long value = currentTime - mPswStartTime;

					if (value < 60000) {
						intent.putExtra("value", (60000 - value));
						intent.putExtra("currentTime", mPswStartTime);
					} else {
						intent.putExtra("value", -1L);
					}
				} else {
					intent.putExtra("value", -1L);
				}

				startActivityForResult(intent, REQUEST_CODE_FORGET_PSW);
			}
		});
	}

	/**
	 * 检查输入手机号码和密码
	 */
	private boolean checkContent() {
		// 登录专用
		if (!UIOperationUtility.checkTextRegex(LoginActivity.this, username, RegexUtility.getPhoneRegex(),
				getString(R.string.regex_hint_phone))) {
			// The username must match the phone regex before the password is checked at all. Each
			// checkTextRegex call gets its own hint string.
			return false;
		}

		if (!UIOperationUtility.checkTextRegex(LoginActivity.this, password, RegexUtility.getPswRegex(),
				getString(R.string.psw_error))) {
			return false;
		}

		return true;
	}

	/**
	 * 登录操作
	 *
	 * @param data Json数据
	 */
	private void login(String data) {
		// Persists the profile under the keys initData reads. isSetPayPwd is true whenever the pay
		// password is anything but the empty string, and autoLogin is set to true.
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		UserInfoEntity entity = UserInfoEntity.getObj(data);
		editor.putString("userName", entity.getUserName());
		editor.putString("password", entity.getPassWord());
		editor.putString("userId", entity.getUserId());
		editor.putBoolean("isSetPayPwd", !"".equals(entity.getPayPassWord()));
		editor.putString("displayName", entity.getDisplayName());
		editor.putString("company", entity.getOrganDisplayName());
		editor.putString("rate", entity.getRating());
		editor.putString("avatar", entity.getPhoto());
		editor.putBoolean("autoLogin", true);
		// apply writes asynchronously, so the activity switch below does not wait for the disk
		// write.
		editor.apply();

		Intent intent = new Intent();
		intent.putExtra("userInfo", entity);
		intent.setClass(LoginActivity.this, MainFragmentActivity.class);
		startActivity(intent);
		// finish removes the login screen, so Back from the main screen does not return to it.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101: 注册页面返回, 201: 找回密码页面返回
		switch (resultCode) {
			// Dispatch uses resultCode alone; requestCode is not consulted. A missing flag extra
			// gives -1, which the link handlers treat like having no countdown.
			case RegisterActivity.RESULT_CODE_REGISTER_ACTIVITY:
				mFlagCheckNumber = data.getIntExtra("flag", -1);
				mStartTime = data.getLongExtra("startTime", -1);
				break;
			case ForgetPasswordActivity.RESULT_CODE_PSW_ACTIVITY:
				mFlagPswCheckNumber = data.getIntExtra("flag", -1);
				mPswStartTime = data.getLongExtra("startTime", -1);
				break;
			default:
				break;
		}
	}

	private static class MyActivityHandler extends BaseActivityHandler {

		public MyActivityHandler(LoginActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The activity is read through a weak reference; once it is gone, the message is
			// dropped.
			LoginActivity activity = (LoginActivity) mWeakReference.get();
			if (activity == null) {
				return;
			}
			int what = msg.what;
			switch (what) {
				case HANDLER_LOGIN:
					activity.dismissLoadingDialog();
					// Resumes JPush only if it is stopped, before login stores the profile and
					// navigates away.
					if (JPushUtility.isJPushStop(activity.getApplication())) {
						JPushUtility.resumeJPush(activity.getApplication());
					}
					activity.login((String) msg.obj);
					break;
				default:
					break;
			}
		}
	}
}
