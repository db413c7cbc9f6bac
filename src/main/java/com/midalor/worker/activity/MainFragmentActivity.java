/*
 * Runs the worker's main screen: a bottom RadioGroup swaps one fragment at a time into
 * R.id.view_main_container. Fragments report taps through onFragmentAction, which may store an
 * order sub-tab in mFlag and then check a radio button, so the checked-change listener does the
 * actual switch. The user entity from the launch intent supplies the user id for the order and
 * message fragments and the bill screen. A handler message queued in initData sets the push alias,
 * a registered receiver closes the screen on a finish broadcast, and back must be pressed twice
 * within two seconds to exit.
 */
package com.midalor.worker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.base.BaseFragment;
import com.midalor.worker.entity.UserInfoEntity;
import com.midalor.worker.jpush.JPushUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.WriteToFileUtility;

import org.xutils.x;

import java.io.File;

public class MainFragmentActivity extends BaseActivity implements
        BaseFragment.OnFragmentActionListener {

    private RadioGroup mRgNavigation = null;

    private FragmentManager mFragmentManager = null;

    // 双击退出标记时间
    private volatile long mCurrentTimeMillis = 0;

    // 消息处理器
    private MyActivityHandler mMyHandler = null;

    // 工人信息实体类
    private UserInfoEntity mUserInfoEntity = null;

    // 消息Fragment
    private MessageFragment mMessageFragment = null;

    // 广播接收者
    private MainFragmentActivityBroadcastReceiver mReceiver = null;

    // 跳转标志位
    private int mFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置布局
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        // 注册广播接收者
        mReceiver = new MainFragmentActivityBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainFragmentActivityBroadcastReceiver.ACTION_ACTIVITY_FINISH);
        // The receiver lives from here until onDestroy unregisters it; the filter holds only
        // ACTION_ACTIVITY_FINISH, so any sender of that action closes this screen.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // 注销广播接收器
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        // 每周清理一次缓存图片（缓存目录一周未变动时）
        if (System.currentTimeMillis() - new File(WriteToFileUtility.getCacheDirPath()).lastModified() >=
                604800000L) {
            // 604800000 ms is 7 × 24 × 3600 × 1000, one week, measured against the directory's own
            // last-modified time. If the directory does not exist, File.lastModified returns 0, so
            // the difference is the whole current time and the delete is attempted.
            WriteToFileUtility.deleteFile(WriteToFileUtility.getCacheDirPath());
        }
        // 清除xUtil缓存
        x.image().clearCacheFiles();
        x.image().clearMemCache();

        super.onDestroy();
    }

    /**
     * Because super is not called, FragmentActivity saves no fragment state either, so after
     * recreation no fragments are restored and the HomeFragment added in initData is the only one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // 不保存任何Activity的数据
    }

    @Override
    protected void initView() {
        mRgNavigation = (RadioGroup) findViewById(R.id.rg_main_navigation);
    }

    @Override
    protected void initData() {
        // Fragment管理器
        mFragmentManager = getSupportFragmentManager();

        // 消息处理器
        mMyHandler = new MyActivityHandler(this);

        // 接收意图数据
        mUserInfoEntity = getIntent().getParcelableExtra("userInfo");

        // 发送设置推送别名的消息
        mMyHandler.sendEmptyMessage(JPushUtility.MSG_WHAT_SET_ALIAS);

        // Fragment事务
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        // 添加首页fragment
        HomeFragment homeFragment = HomeFragment.newInstance();

        // This uses add rather than replace because the container starts empty; every later tab
        // switch uses replace, which removes whatever fragment the container holds.
        fragmentTransaction.add(R.id.view_main_container, homeFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initAction() {
        // User taps and the setChecked calls in onFragmentAction both land here, so this listener
        // is the one place that swaps fragments. RadioGroup reports only real changes, so checking
        // a button that is already checked does not call it.
        mRgNavigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                switch (checkedId) {
                // 主页
                    case R.id.rb_navigation_home:
                        gotoHomeFragment();
                        break;
                // 订单
                    case R.id.rb_navigation_order:
                        // mFlag holds the sub-tab view id stored by onFragmentAction and is
                        // cleared right after use, so a later direct tap on the Order tab passes
                        // 0. For example, tapping rl_done_order stores R.id.rl_done_order, checks
                        // this button, and OrderFragment is created with that id.
                        gotoOrderFragment(mFlag);
                        mFlag = 0;
                        break;
                // 消息
                    case R.id.rb_navigation_message:
                        gotoMessageFragment();
                        break;
                // 我的
                    case R.id.rb_navigation_mine:
                        gotoMineFragment();
                        break;
                }
            }
        });
    }

    /**
     * 跳转首页Fragment
     */
    private void gotoHomeFragment() {
        // Fragment事务
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        // 全新创建fragment
        HomeFragment homeFragment = HomeFragment.newInstance();

        fragmentTransaction.replace(R.id.view_main_container, homeFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 跳转订单Fragment
     */
    private void gotoOrderFragment(int flag) {
        // Fragment事务
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        // A new OrderFragment is built on every visit so the flag takes effect; mUserInfoEntity
        // must have come from the launch intent's "userInfo" extra.
        OrderFragment ordersFragment = OrderFragment.newInstance(mUserInfoEntity.getUserId(),
                flag);

        fragmentTransaction.replace(R.id.view_main_container, ordersFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 跳转消息Fragment
     */
    private void gotoMessageFragment() {
        // Fragment事务
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        // 创建一次fragment，不销毁
        if (mMessageFragment == null) {
            // The fragment is built once and reused, so this reference stays set even while
            // another tab is shown; onKeyDown uses it to leave delete mode.
            mMessageFragment = MessageFragment.newInstance(mUserInfoEntity.getUserId());
        }

        fragmentTransaction.replace(R.id.view_main_container, mMessageFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 跳转我的Fragment
     */
    private void gotoMineFragment() {
        // Fragment事务
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        // 全新创建fragment
        MineFragment mineFragment = MineFragment.newInstance();

        fragmentTransaction.replace(R.id.view_main_container, mineFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Consumes the back key; other keys go on to default handling, such as the volume keys.
     */
    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // 连续按两次返回键退出应用程序
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 如果是消息Fragment，先判断是否是删除模得状态，是的话只退出删除模式
            if (mMessageFragment == null || !mMessageFragment.exitDeleteMode()) {
                // The message fragment is asked first on every key-down, whichever tab is showing.
                // When exitDeleteMode returns true, the press ends there without touching the
                // double-back timer, yet a back key is still reported as consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    long currentTimeMillis = System.currentTimeMillis();

                    // mCurrentTimeMillis is volatile because the timer thread below also writes
                    // it; 0 means no first press is pending, which makes the difference far above
                    // 2000. Example: a press at 10000 stamps and toasts; one at 11500 gives 1500
                    // and finishes; one at 12600 finds the stamp cleared and starts a new window.
                    if ((currentTimeMillis - mCurrentTimeMillis) <=
                            2000L) {
                        mCurrentTimeMillis = 0;
                        // 结束程序
                        finish();
                    }
                    else {
                        ToastUtility.getInstance(this, getString(R.string.tip_double_click_back))
                                .showShortToast();
                        mCurrentTimeMillis = currentTimeMillis;
                        // Clears the stamp after 2 s so a later press opens a new window, unless a
                        // later press has stamped it since. The write happens off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000L);
                                    if (mCurrentTimeMillis == currentTimeMillis) {
                                        mCurrentTimeMillis = 0;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentAction(int actionViewId) {
        switch (actionViewId) {
            case R.id.iv_home_enter_order:
            case R.id.rl_confirm_order:
            case R.id.list_my_order:
                // mFlag must be set before setChecked, because setChecked runs the checked-change
                // listener at once, and that listener reads mFlag and then resets it. For example,
                // iv_home_enter_sign stores R.id.rl_doing_order.
                mFlag = R.id.rl_confirm_order;
                RadioButton rbNavigationOrder0 = (RadioButton) findViewById(R.id.rb_navigation_order);
                rbNavigationOrder0.setChecked(true);
                break;
            case R.id.iv_home_enter_apply:
            case R.id.iv_home_enter_sign:
            case R.id.iv_home_enter_replenish:
            case R.id.iv_home_enter_certification:
            case R.id.rl_doing_order:
                mFlag = R.id.rl_doing_order;
                RadioButton rbNavigationOrder1 = (RadioButton) findViewById(R.id.rb_navigation_order);
                rbNavigationOrder1.setChecked(true);
                break;
            case R.id.rl_done_order:
                mFlag = R.id.rl_done_order;
                RadioButton rbNavigationOrder2 = (RadioButton) findViewById(R.id.rb_navigation_order);
                rbNavigationOrder2.setChecked(true);
                break;
            case R.id.list_my_message:
                RadioButton rbNavigationMessage = (RadioButton) findViewById(R.id.rb_navigation_message);
                rbNavigationMessage.setChecked(true);
                break;
            case R.id.iv_home_enter_account:
                Intent intentBill = new Intent();
                String userId = mUserInfoEntity.getUserId();
                intentBill.putExtra("userId", userId);
                intentBill.setClass(this, MyBillActivity.class);
                startActivity(intentBill);
                break;
        }
    }

    /**
     * 接收结束页面的广播
     */
    public class MainFragmentActivityBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION_ACTIVITY_FINISH = "action.activity.finish";

        @Override
        public void onReceive(Context context,
                              Intent intent) {
            if (intent.getAction().equals(ACTION_ACTIVITY_FINISH)) {
                // 收到结束广播时关闭当前页面
                finish();
            }
        }
    }

    /**
     * The class is static, so it holds no implicit reference to the activity. It reaches the
     * activity through mWeakReference and skips its own handling once get() returns null.
     */
    private static class MyActivityHandler extends BaseActivityHandler {

        public MyActivityHandler(MainFragmentActivity mainFragmentActivity) {
            super(mainFragmentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainFragmentActivity activity = (MainFragmentActivity) mWeakReference.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    // 界面初始化后设置推送别名
                    case JPushUtility.MSG_WHAT_SET_ALIAS:
                        // 关闭进度弹出款
                        activity.dismissLoadingDialog();

                        // 启动极光推送设置别名
                        String userId = activity.getSavedUserId();

                        // The alias uses the user id saved by the base activity, not the one in
                        // mUserInfoEntity. An empty id skips registration, and the loading dialog
                        // is dismissed either way.
                        if (!"".equals(userId)) {
                            // This handler is passed along, and the MSG_WHAT_ERR_SET_ALIAS case
                            // below turns such a message arriving on it into a long toast.
                            JPushUtility.setJPushAlias(activity, userId, this);
                        }

                        break;
                    // 设置推送别名失败
                    case JPushUtility.MSG_WHAT_ERR_SET_ALIAS:

                        ToastUtility.getInstance(activity, R.string.err_jpush_set_alias)
                                .showLongToast();
                        break;
                }
            }
        }
    }
}
