/*
 * Keeps a single eagerly created instance for the location log. Its init writes one startup line,
 * tagged with TAG, to location.log in the log directory that WriteToFileUtility provides.
 */
package com.midalor.worker.location;

import com.midalor.worker.util.WriteToFileUtility;

/**
 * 定位日志：写到日志目录下的 location.log
 */
public class WriteLog {

    private static final String TAG = "WriteLog";

    /**
     * 定位日志文件名
     */
    private static final String NAME_FILE_LOG = "location.log";

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static WriteLog sWriteLog = new WriteLog();

    public static WriteLog getInstance() {
        return sWriteLog;
    }

    private WriteLog() {

    }

    /**
     * 初始化：在定位日志中记下本次启动
     * 日志目录由WriteToFileUtility.init()创建，须在其后调用
     */
    public void init() {
        WriteToFileUtility.writeToFile(WriteToFileUtility.getLogDirPath(), NAME_FILE_LOG, TAG, "定位服务初始化");
    }
}
