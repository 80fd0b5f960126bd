/*
 * Schedules two daily repeating broadcast alarms, at 9:00 and 17:00 local time, and cancels them.
 * Each alarm carries the alarm-setting preference as read when it was scheduled. resetPackageAlarm
 * is the combined entry point: it cancels both alarms, then schedules them again only if the
 * setting is on. The two PendingIntents share request code 0 and differ only by action, which is
 * why they stay separate alarms and why cancelAlarm must rebuild intents with the same actions.
 */
package com.belvono.mono.ui.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvono.mono.persistence.AppMiscPreference;

import java.util.Calendar;
import java.util.Locale;

public class AlarmUtil {

    /**
     * Hours of the day in 24-hour form, written into Calendar.HOUR_OF_DAY.
     */
    public final static int morningTime = 9;
    public final static int afternoonTime = 17;
    public static void sendAlarmEveryMorning(Context cxt){
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Only the time fields of today's date are replaced. If 9:00 has already passed, the first
        // trigger time lies in the past, so AlarmManager fires at once and then every
        // INTERVAL_DAY.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, morningTime);  //reminder time
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent();
        // The setting is copied into the is_open extra now, so a delivered alarm reports the value
        // from scheduling time.
        boolean isOpen = AppMiscPreference.sharedContext().getSettingAlarmInfor();
        intent.setAction("com.belvono.mono.MORNINGTEAR");
        intent.putExtra("is_open",isOpen);
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this action and request code,
        // so the new is_open extra takes effect.
        PendingIntent sender = PendingIntent.getBroadcast(cxt, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
    }

    public static void sendAlarmEverydayAfternoon(Context cxt) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, afternoonTime);  //reminder time
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent();
        boolean isOpen = AppMiscPreference.sharedContext().getSettingAlarmInfor();
        // A different action from the morning alarm keeps the two PendingIntents from matching, so
        // both alarms stay scheduled.
        intent.setAction("com.belvono.mono.AFTERNOONTEAR");
        intent.putExtra("is_open",isOpen);
        PendingIntent sender = PendingIntent.getBroadcast(cxt, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
    }

    public static void cancelAlarm(Context cxt){
        Intent intent = new Intent("com.belvono.mono.MORNINGTEAR");
        // PendingIntent matching ignores extras, so an intent with only the action finds the alarm
        // set above.
        PendingIntent sender = PendingIntent.getBroadcast(cxt, 0 , intent, 0);
        AlarmManager am;
        am = (AlarmManager)cxt.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        am.cancel(PendingIntent.getBroadcast(cxt, 0, new Intent("com.belvono.mono.AFTERNOONTEAR"), 0));
    }

    public static void resetPackageAlarm(Context cxt) {
        // Cancelling first means a disabled setting leaves neither alarm active.
        cancelAlarm(cxt);
        boolean alarmOpen = AppMiscPreference.sharedContext().getSettingAlarmInfor();
        if (alarmOpen) {
            sendAlarmEveryMorning(cxt);
            sendAlarmEverydayAfternoon(cxt);
        }
    }
}
