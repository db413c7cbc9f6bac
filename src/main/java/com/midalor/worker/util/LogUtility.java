/*
 * Keeps a single shared instance with no state and writes log entries through WriteToFileUtility
 * into a file chosen by the current date.
 */
package com.midalor.worker.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtility {

    private static LogUtility ourInstance = new LogUtility();

    public static LogUtility getInstance() {
        return ourInstance;
    }

    private LogUtility() {

    }

    /**
     * The file name is "log_" plus today's date as yyyyMMdd, so all entries from one calendar day
     * go to the same file in the log directory.
     */
    public static void log(String tag,String content){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = new Date();
        String strDate = sdf.format(date);

        String fileName = "log_"+strDate+".log";

        WriteToFileUtility.writeToFile(WriteToFileUtility.getLogDirPath(),fileName,tag,content);

    }
}
