/*
 * Splash screen that waits three seconds and then either logs in again with saved credentials or
 * sends the user to the login screen. initAction schedules a Timer task that posts
 * MSG_WHAT_LOGIN_AUTO to MyActivityHandler, which moves the work from the timer thread to the
 * handler. That branch reads the userInfo preferences and, when autoLogin is set, posts a login
 * request; the reply comes back to the same handler as MSG_WHAT_LOGIN_RESULT or as an HttpCode
 * error code. Success stores the user's details and opens MainFragmentActivity. A business error
 * clears the preferences except the user name, and network errors go straight to the login screen.
 */
package com.midalor.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.UserInfoEntity;
import com.midalor.worker.http.HttpCode;
import com.midalor.worker.http.HttpHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
    
    private static final int MSG_WHAT_LOGIN_RESULT = 1;
    private static final int MSG_WHAT_LOGIN_AUTO = 2;
    
    /**
     * Created in initData and read by the timer task; both the delayed message and the login reply
     * are delivered to it.
     */
    private MyActivityHandler mHandler = null;

    // 欢迎界面的延时
    private Timer mTimer = null;

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_welcome);
        super.onCreate(savedInstanceState);
    }

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#initView()
     */
    @Override
    protected void initView() {
        // nothing
    }

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#initData()
     */
    @Override
    protected void initData() {
        // 创建消息机制
        this.mHandler = new MyActivityHandler(this);
    }

    /*
     * 非 Javadoc
     * @see com.midalor.worker.base.BaseActivity#initAction()
     */
    @Override
    protected void initAction() {
        // 延时3秒，展示欢迎界面
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only posts a message and leaves all UI
                // work to the handler.
                WelcomeActivity.this.mHandler.sendEmptyMessage(MSG_WHAT_LOGIN_AUTO);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(timerTask, 3000);
    }

    @Override
    protected void onDestroy() {
        // 离开时取消延时
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * 自定义MyActivityHandler
     */
    private static class MyActivityHandler extends BaseActivityHandler {

        public MyActivityHandler(WelcomeActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity activity = (WelcomeActivity)this.mWeakReference.get();
            // 界面已离开或已回收时不再跳转
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // 错误
                case HttpCode.MSG_WHAT_BUSINESS_RESULT:
                    // 清除用户信息
                    SharedPreferences sp = activity.getSharedPreferences("userInfo",
                        Context.MODE_PRIVATE);
                    // userName is saved before clear and put back, so the login screen still has
                    // it while password and autoLogin are removed.
                    String userName = sp.getString("userName", "");
                    SharedPreferences.Editor editorErr = sp.edit();
                    editorErr.clear();
                    editorErr.putString("userName", userName);
                    editorErr.apply();
                    // 跳转到登录界面
                    Intent intentErr = new Intent();
                    intentErr.setClass(activity, LoginActivity.class);
                    activity.startActivity(intentErr);
                    activity.finish();
                    break;
                case MSG_WHAT_LOGIN_RESULT:
                    // UserInfoEntity.getObj parses the reply, and every stored field is then
                    // rewritten. autoLogin is set true, so the next launch logs in again without
                    // the login screen.
                    activity.dismissLoadingDialog();
                    // 如果成功，跳转到首页
                    UserInfoEntity entity = UserInfoEntity.getObj((String)msg.obj);
                    // 更新保存用户信息
                    SharedPreferences spResult = activity.getSharedPreferences("userInfo",
                        Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spResult.edit();
                    editor.putString("userName", entity.getUserName());
                    editor.putString("password", entity.getPassWord());
                    editor.putString("userId", entity.getUserId());
                    // true for any non-empty pay password; SettingActivity reads this flag to
                    // decide whether the account-password screen opens.
                    editor.putBoolean("isSetPayPwd", !"".equals(entity.getPayPassWord()));
                    editor.putString("displayName", entity.getDisplayName());
                    editor.putString("company", entity.getOrganDisplayName());
                    editor.putString("rate", entity.getRating());
                    editor.putString("avatar", entity.getPhoto());
                    editor.putBoolean("autoLogin", true);
                    editor.apply();
                    // 跳转
                    Intent intentMain = new Intent();
                    // The entity is put into the intent whole, which requires it to be
                    // Serializable or Parcelable.
                    intentMain.putExtra("userInfo", entity);
                    intentMain.setClass(activity, MainFragmentActivity.class);
                    activity.startActivity(intentMain);
                    activity.finish();
                    break;
                // 登录判定
                case MSG_WHAT_LOGIN_AUTO:
                    // 延时的消息处理
                    Intent intentCheck = new Intent();
                    intentCheck.setClassName("com.midalor.worker.activity", "WelcomeActivity");
                    PackageManager pm = activity.getPackageManager();
                    // The loading dialog is shown only if the package manager resolves this
                    // explicit component; login continues either way.
                    boolean isBackground = pm.resolveActivity(intentCheck, 0) == null;
                    if (!isBackground) {
                        activity.showLoadingDialog();
                    }
                    // 自动登录，获取用户信息
                    SharedPreferences spAuto = activity.getSharedPreferences("userInfo",
                        Context.MODE_PRIVATE);
                    String userNameAuto = spAuto.getString("userName", "");
                    String passwordAuto = spAuto.getString("password", "");
                    // autoLogin defaults to false, so a missing or cleared preference file sends
                    // the user to the login screen.
                    boolean autoLogin = spAuto.getBoolean("autoLogin", false);
                    // 判断是否需要自动登录
                    if (autoLogin) {
                        // 发送请求
                        try {
                            JSONObject parameter = new JSONObject();
                            parameter.put("UserName", userNameAuto);
                            parameter.put("PassWord", passwordAuto);
                            HttpHelper.httpPost("LoginInfo", "LoginOperation", parameter.toString(),
                                activity.mHandler, WelcomeActivity.MSG_WHAT_LOGIN_RESULT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else { // 如果没有保存，则直接跳转到登录界面
                        Intent intentLogin = new Intent();
                        intentLogin.setClass(activity, LoginActivity.class);
                        activity.startActivity(intentLogin);
                        activity.finish();
                    }
                    break;
                case HttpCode.MSG_WHAT_NETWORK_ERROR:
                case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_READ:
                // Any network error or timeout on the login request skips a retry and goes to the
                // login screen, leaving the saved preferences as they are.
                case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_CONNECT: {
                    // 跳转到登录界面
                    Intent intentLogin = new Intent();
                    intentLogin.setClass(activity, LoginActivity.class);
                    activity.startActivity(intentLogin);
                    activity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
