/*
 * Handles any uncaught exception by showing a crash toast, writing device details and the stack
 * trace to a timestamped log file, restarting the app at the welcome screen and then killing the
 * current process. BaseApplication installs the single instance as the default handler;
 * getInstance keeps the Application from the first call for all later ones.
 */
package com.midalor.worker.base;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.midalor.worker.R;
import com.midalor.worker.activity.WelcomeActivity;
import com.midalor.worker.util.AppInfoUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.WriteToFileUtility;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 捉获全局异常，便于写入失败日志文件
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 单一对象
     */
    private static CrashHandler mCrashHandler = null;
    /**
     * 应用程序
     */
    private Application mApplication = null;

    /**
     * 构造函数私有化，下面写个实例化方法
     *
     * @param application 应用程序
     */
    private CrashHandler(Application application) {
        mApplication = application;
    }

    /**
     * 实例化
     *
     * @param application 应用程序
     * @return 返回对应对象
     */
    public static CrashHandler getInstance(Application application) {
        // Created lazily on first call; later calls ignore their argument and return the same
        // instance.
        if (mCrashHandler == null) {
            mCrashHandler = new CrashHandler(application);
        }
        return mCrashHandler;
    }

    /**
     * 用于捕获抛出异常，处理操作
     * Toast需要在带有Looper的线程中显示
     *
     * @param thread 出错的thread
     * @param ex     抛出的异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // The toast runs on a new thread with its own Looper because the crashing thread may have
        // none or be unable to process messages.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ToastUtility.getInstance(mApplication, mApplication.getString(R.string.toast_crash)).showShortToast();
                Looper.loop();
            }
        }.start();
        printLogToFile(ex);
        // 重新启动应用程序
        Intent intent = new Intent();
        intent.setClass(mApplication, WelcomeActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 启动为创建方式
        mApplication.startActivity(intent);

        // 退出程序
        try {
            // Waits 2.5 seconds, giving the toast time to appear before the process is killed.
            Thread.sleep(2500);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将程序出错的时候所携带的信息存放在文件中
     *
     * @param ex 抛出的异常
     */
    private void printLogToFile(Throwable ex) {
        // 抽取出错设备信息
        StringBuffer sb = new StringBuffer();
        Map<String, String> deviceInfo = AppInfoUtility.getDeviceInfo(mApplication);
        // Each device property becomes a key=value line; a blank line then separates them from the
        // stack trace.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("\n");
        }
        // 抽取异常信息
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            printWriter.close();
            sb.append("\n");
            sb.append(writer.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 命名文件
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date date = new Date();
        String strDate = sdf.format(date);
        String fileName = "crash_" + strDate + ".log";
        // 写入文件
        WriteToFileUtility.writeToFile(WriteToFileUtility.getCrashDirPath(), fileName, "", sb.toString());
    }
}
