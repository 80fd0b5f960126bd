/*
 * Checks DateUtil's relative-time strings against fixed local times built by at(), so the results
 * do not depend on the real clock.
 */
package com.belvono.mono.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilTest {
    private static final long MINUTE = 60 * 1000L;

    /**
     * Takes a 1-based month and turns it into Calendar's 0-based one; clear() zeroes seconds and
     * milliseconds, so at(2017, 3, 20, 15) is exactly 15:00 on 20 March in the default time zone.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void relativeTimesGrowFromMinutesToDatesAsTheUiShowsThem() {
        long now = at(2017, 3, 20, 15);
        assertEquals("刚刚", DateUtil.formatTwoDistance(now - 30 * 1000L, now));
        // A time one minute ahead of now still reads as just now.
        assertEquals("刚刚", DateUtil.formatTwoDistance(now + MINUTE, now));
        assertEquals("5分钟前", DateUtil.formatTwoDistance(now - 5 * MINUTE, now));
        assertEquals("2小时前", DateUtil.formatTwoDistance(now - 130 * MINUTE, now));
        // 09:00 the day before is 30 hours back but is still shown as yesterday, not in hours.
        assertEquals("昨天", DateUtil.formatTwoDistance(at(2017, 3, 19, 9), now));
        assertEquals("3天前", DateUtil.formatTwoDistance(at(2017, 3, 17, 23), now));
        assertEquals("3月5日", DateUtil.formatTwoDistance(at(2017, 3, 5, 12), now));
        assertEquals("2016年3月5日", DateUtil.formatTwoDistance(at(2016, 3, 5, 12), now));
    }

    @Test
    public void calendarDaysCountFromMidnightNotFromTheHour() {
        long lateEvening = at(2017, 3, 19, 23);
        // Only two hours apart, yet the day before midnight reads as yesterday.
        assertEquals("昨天", DateUtil.formatTwoDistanceWithOutHour(lateEvening, at(2017, 3, 20, 1)));
        assertEquals("今天", DateUtil.formatTwoDistanceWithOutHour(at(2017, 3, 20, 0), at(2017, 3, 20, 23)));
    }
}
