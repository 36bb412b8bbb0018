/*
 * Converts between Unix seconds and "yyyy-MM-dd HH:mm:ss" text in the device's time zone, and
 * treats (0, 0) as no fix.
 */
package com.misalia.marauder.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间，单位秒
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"转为时间戳，单位秒；格式不对时为0
     */
    public static long toTimeStamp(String time) {
        try {
            // A fresh formatter on each call means no SimpleDateFormat is shared between threads;
            // the division drops the milliseconds.
            return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 经纬度都为0时视为没有定位
     */
    public static boolean isZeroPoint(double latitude, double longitude) {
        return latitude == 0.0 && longitude == 0.0;
    }

    /**
     * 时间戳（秒）转为"yyyy-MM-dd HH:mm:ss"
     */
    public static String formatTime(long time) {
        // Seconds go back to milliseconds for Date, so 90 becomes 90000 ms after the epoch.
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date(time * 1000));
    }
}
