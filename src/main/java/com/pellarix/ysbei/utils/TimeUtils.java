package com.pellarix.ysbei.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the app stores them beside its caches: yyyyMMddHHmmss, e.g. 20240105093000.
 */
public class TimeUtils {
    private static final String FORMAT = "yyyyMMddHHmmss";

    public static String getCurTimeStr() {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * Seconds from start to end, as text (the callers compare it with Long.valueOf). A time that
     * cannot be read, such as the "" of a cache without one, counts as long past: Long.MAX_VALUE.
     */
    public static String calDateDifferent(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
        try {
            return String.valueOf((format.parse(end).getTime() - format.parse(start).getTime()) / 1000);
        } catch (ParseException e) {
            return String.valueOf(Long.MAX_VALUE);
        }
    }
}
