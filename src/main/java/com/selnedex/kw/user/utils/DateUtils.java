package com.selnedex.kw.user.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 消息时间：1分钟内(或时间在将来)"刚刚"，1小时内"N分钟前"，1天内"N小时前"，7天内"N天前"，
     * 更早显示日期 yyyy-MM-dd
     */
    public static String toMessagePeriodFormat(long time, long now) {
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
