/*
 * Formats the date that lies a given number of days from now as yyyy-MM-dd, in the device's
 * default time zone. One method adds days and the other subtracts them.
 */
package com.midalor.worker.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Function: 关于日期的工具类
 */
public class DateUtility {

    /**
     * 获取当前日期 以后的 【一天日期】
     * @param afterDay 距离今天日期几天
     * @return
     */
    public static String getOneDayAfterToday(int afterDay) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 86,400,000 ms per day fits in an int. Because oneDayMillis is long, the multiplication
        // below is done in long; for example, 30 days is 2,592,000,000, which would overflow an
        // int.
        long oneDayMillis = 1000*(24*60*60);
        long millsCurrent = System.currentTimeMillis();
        // Adds whole 24-hour spans to the current instant rather than calendar days, so a
        // daylight-saving shift near midnight can move the result by one date. A negative afterDay
        // moves backwards.
        long millsAfter = millsCurrent + oneDayMillis * afterDay;
        Date dateAfter = new Date(millsAfter);
        return sdf.format(dateAfter);
    }

    /**
     * 获取当前日期 以前的 【一天日期】
     * @param beforeDay 距离今天日期几天
     * @return
     */
    public static String getOneDayBeforeToday(int beforeDay) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long oneDayMills = 1000 * (24*60*60);
        long millsCurrent = System.currentTimeMillis();
        // Mirror of getOneDayAfterToday; a negative beforeDay moves forwards, so
        // getOneDayBeforeToday(-1) equals getOneDayAfterToday(1).
        long millsBefore = millsCurrent - oneDayMills * beforeDay;
        Date dateBefore = new Date(millsBefore);
        return sdf.format(dateBefore);
    }

}
