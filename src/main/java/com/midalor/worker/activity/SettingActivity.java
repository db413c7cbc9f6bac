/*
 * Settings screen that shows the app version, links to the about, login-password and
 * account-password screens, and performs logout. The account-password screen opens only when the
 * isSetPayPwd flag, stored in the userInfo preferences at login, is true. Logout wipes those
 * preferences except the user name, asks other screens to close through a broadcast, opens the
 * login screen and stops the push service.
 */
package com.midalor.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.jpush.JPushUtility;
import com.midalor.worker.util.AppInfoUtility;
import com.midalor.worker.util.ToastUtility;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    
    private View mViewAboutUs = null;
    private View mViewPasswordSet = null;
    private View mViewAccountPwdModify = null;
    private Button mBtExit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        this.mViewAboutUs = this.findViewById(R.id.tv_setting_about_us);
        this.mViewPasswordSet = this.findViewById(R.id.tv_setting_password_set);
        this.mViewAccountPwdModify = this.findViewById(R.id.tv_setting_account_password_modify);
        this.mBtExit = (Button)this.findViewById(R.id.bt_setting_exit);
    }

    @Override
    protected void initData() {
        // 获取当前的版本号
        String version = AppInfoUtility.getDeviceInfo(this).get("versionName");
        // versionName may be absent from the device-info map; in that case the layout's default
        // text stays.
        if (version != null) {
            TextView tvVersion = (TextView)this.findViewById(R.id.tv_setting_version);
            tvVersion.setText(version);
        }
    }

    @Override
    protected void initAction() {
        this.findViewById(R.id.iv_setting_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        
        // 关于我们
        this.mViewAboutUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, AboutUsActivity.class);
                SettingActivity.this.startActivity(intent);
            }

        });
        
        // 设置密码
        this.mViewPasswordSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, LoginPasswordModifyActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        
        // 修改账户密码
        this.mViewAccountPwdModify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sp = SettingActivity.this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                // The flag defaults to false when it was never stored, so a user without a saved
                // login gets the error toast instead of the modify screen.
                boolean isSetPayPwd = sp.getBoolean("isSetPayPwd", false);
                if (!isSetPayPwd) {
                    ToastUtility.getInstance(SettingActivity.this,
                        SettingActivity.this.getString(R.string.password_account_modify_error)).showShortToast();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, AccountPasswordModifyActivity.class);
                    SettingActivity.this.startActivity(intent);
                }
            }
        });
        
        // 退出登录
        this.mBtExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清除用户信息
                SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                // userName is read before clear and written back, so it is the only entry that
                // survives. Because password and autoLogin are removed, WelcomeActivity sends the
                // next launch to the login screen.
                String userName = sp.getString("userName", "");
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.putString("userName", userName);
                // apply writes to disk asynchronously, but the in-memory preferences are already
                // updated for later reads in this process.
                editor.apply();
                // Broadcast for any screens registered to close on this action, so none of them
                // stay on the back stack after logout.
                SettingActivity.this.sendBroadcast(new Intent("action.activity.finish"));
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // finish only schedules the close, so the push service is still stopped by the
                // call that follows.
                SettingActivity.this.finish();
                // 停止推送服务
                JPushUtility.stopJPush(SettingActivity.this.getApplication());
            }
        });
    }
}
