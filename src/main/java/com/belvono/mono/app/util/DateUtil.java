package com.belvono.mono.app.util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as the UI shows them. Every time argument is in milliseconds since the
 * epoch and is read in the device's time zone.
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final String[] WEEK_DAYS = {
            "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
    };

    private static final String[] ENGLISH_MONTHS = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };

    /**
     * Index 0 is the undisclosed entry, matching User.horoscope.
     */
    private static final String[] CONSTELLATIONS = {
            "保密", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
            "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"
    };

    private static final String[] CHINESE_DIGITS = {
            "〇", "一", "二", "三", "四", "五", "六", "七", "八", "九"
    };

    private static final String[] LUNAR_MONTHS = {
            "正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"
    };

    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿", "三"};

    /**
     * How long before `to` the time `from` lies: "刚刚" under a minute (or when from is later),
     * "N分钟前" under an hour, "N小时前" under a day, then by calendar day as in
     * formatTwoDistanceWithOutHour. For example, 2 hours 10 minutes earlier gives "2小时前".
     */
    public static String formatTwoDistance(long from, long to) {
        long distance = to - from;
        if (distance < MINUTE) {
            return "刚刚";
        }
        if (distance < HOUR) {
            return (distance / MINUTE) + "分钟前";
        }
        if (distance < DAY) {
            return (distance / HOUR) + "小时前";
        }
        return formatTwoDistanceWithOutHour(from, to);
    }

    /**
     * By calendar day: "今天", "昨天", "N天前" within a week, then the date, without the year when
     * both times fall in the same year ("3月5日", "2016年3月5日"). A later `from` reads "今天".
     */
    public static String formatTwoDistanceWithOutHour(long from, long to) {
        int days = daysBetween(from, to);
        if (days <= 0) {
            return "今天";
        }
        if (days == 1) {
            return "昨天";
        }
        if (days < 7) {
            return days + "天前";
        }

        Calendar fromCalendar = calendarOf(from);
        Calendar toCalendar = calendarOf(to);
        if (fromCalendar.get(Calendar.YEAR) == toCalendar.get(Calendar.YEAR)) {
            return format("M月d日", from);
        }
        return format("yyyy年M月d日", from);
    }

    /**
     * Calendar days from the time to now: "今天", "昨天", "N天前", and "N天后" for a later day.
     */
    public static String formatTimeDistanceNow(long time) {
        int days = daysBetween(time, System.currentTimeMillis());
        if (days == 0) {
            return "今天";
        }
        if (days == 1) {
            return "昨天";
        }
        if (days > 1) {
            return days + "天前";
        }
        return (-days) + "天后";
    }

    /**
     * e.g. "2017-03-05 14:08".
     */
    public static String getDefaultFormatDate(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Month and day, e.g. "03月05日".
     */
    public static String getFormatDate(long time) {
        return format("MM月dd日", time);
    }

    /**
     * e.g. "星期三".
     */
    public static String getWeek(long time) {
        return WEEK_DAYS[calendarOf(time).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The English name of a 1-based month, e.g. 3 gives "March". Out of range gives "".
     */
    public static String getEnglishYear(int month) {
        if (month < 1 || month > ENGLISH_MONTHS.length) {
            return "";
        }
        return ENGLISH_MONTHS[month - 1];
    }

    /**
     * The date in Chinese numerals, e.g. "二〇一七年三月五日" or "二〇一七年十二月二十一日".
     */
    public static String formatChineseDate(long time) {
        Calendar calendar = calendarOf(time);
        StringBuilder builder = new StringBuilder();
        for (char digit : String.valueOf(calendar.get(Calendar.YEAR)).toCharArray()) {
            builder.append(CHINESE_DIGITS[digit - '0']);
        }
        builder.append("年");
        builder.append(chineseNumber(calendar.get(Calendar.MONTH) + 1));
        builder.append("月");
        builder.append(chineseNumber(calendar.get(Calendar.DAY_OF_MONTH)));
        builder.append("日");
        return builder.toString();
    }

    /**
     * The date in the Chinese lunar calendar, e.g. "三月初五" or "闰四月廿一". The calendar comes
     * from the platform's ICU, which exists from Android N; earlier versions give "".
     */
    public static String getLunar(long time) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }

        android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar(new Date(time));
        int month = lunar.get(android.icu.util.ChineseCalendar.MONTH);
        int day = lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        boolean isLeapMonth = lunar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;

        return (isLeapMonth ? "闰" : "") + LUNAR_MONTHS[month] + lunarDay(day);
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from an hour on, e.g. 95000 gives "01:35" and
     * 3725000 gives "1:02:05". Negative values read as 0.
     */
    public static String getFormatDurationTime(int timeInMillis) {
        int totalSeconds = Math.max(timeInMillis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * The horoscope number of a sign name, e.g. "白羊座" gives 1. "保密" and unknown names give 0.
     */
    public static int getIntConstellation(String constellation) {
        for (int i = 0; i < CONSTELLATIONS.length; i++) {
            if (CONSTELLATIONS[i].equals(constellation)) {
                return i;
            }
        }
        return 0;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static Calendar calendarOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Whole calendar days from `from` to `to`; negative when `to` falls on an earlier day.
     */
    private static int daysBetween(long from, long to) {
        Calendar fromDay = startOfDay(from);
        Calendar toDay = startOfDay(to);
        // Rounding absorbs the hour lost or gained across a daylight-saving change.
        return Math.round((toDay.getTimeInMillis() - fromDay.getTimeInMillis()) / (float) DAY);
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = calendarOf(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 1 to 31 in Chinese numerals, e.g. 10 gives "十", 12 gives "十二", 21 gives "二十一".
     */
    private static String chineseNumber(int number) {
        int tens = number / 10;
        int units = number % 10;
        StringBuilder builder = new StringBuilder();
        if (tens > 1) {
            builder.append(CHINESE_DIGITS[tens]);
        }
        if (tens > 0) {
            builder.append("十");
        }
        if (units > 0) {
            builder.append(CHINESE_DIGITS[units]);
        }
        return builder.toString();
    }

    /**
     * Lunar day names: 初一 to 初十, 十一 to 十九, 二十, 廿一 to 廿九, 三十.
     */
    private static String lunarDay(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return LUNAR_DAY_TENS[day / 10] + CHINESE_DIGITS[day % 10];
    }
}
