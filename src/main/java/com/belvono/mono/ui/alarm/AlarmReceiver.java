/*
 * Schedules two daily repeating wake-up broadcasts near 9:00 and 17:00, and on each one starts
 * NotificationService with the user's notification setting and an alarm type when the broadcast
 * arrives in the first two minutes of that hour. Every received broadcast, and every reset while
 * notifications are on, also fetches push text from the server and caches the raw string in
 * preferences. AlarmUtil schedules an alarm only when no matching PendingIntent exists yet, so
 * repeated calls do not stack alarms; cancelAlarm removes both alarm and PendingIntent so
 * scheduling works again afterwards.
 */
package com.belvono.mono.ui.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.persistence.AppMiscPreference;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String MORNING_ALARM_INTENT_ACTION= "com.belvono.mono.MORNINGTEAR";
    public static final String AFTERNOON_ALARM_INTENT_ACTION= "com.belvono.mono.AFTERNOONTEAR";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read at delivery time, so the service gets the current setting rather than the value
        // stored in the alarm intent when it was scheduled.
        boolean isNeedNotification = AppMiscPreference.sharedContext().getSettingAlarmInfor();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        Intent serviceInent = new Intent(context, NotificationService.class);
        serviceInent.putExtra("is_open", isNeedNotification);
        // 只有在 9 点的 0.. 钟收到闹钟广播才显示通知
        if (intent.getAction().equals(AlarmReceiver.MORNING_ALARM_INTENT_ACTION) &&
                hour == 9 && minute < 2) {
            // Type 0 marks morning, 1 marks afternoon, for the service to tell them apart.
            serviceInent.putExtra("alarm_type", 0);
            context.startService(serviceInent);
            // 只有在 17 点的 0.. 钟收到闹钟广播才显示通知
        } else if (intent.getAction().equals(AlarmReceiver.AFTERNOON_ALARM_INTENT_ACTION) &&
                hour == 17 && minute < 2) {
            serviceInent.putExtra("alarm_type", 1);
            context.startService(serviceInent);
        }

        // Runs on every broadcast, whether or not a notification was started.
        AlarmUtil.updateAfternoonTeaPushTextFromServer();
    }

    public static class AlarmUtil {
        public static final int morningTime = 9;
        public static final int afternoonTime = 17;

        /**
         * Targets today at 9:00 plus 0 to 29 random seconds, still inside the two-minute window
         * onReceive accepts. If called after that time, e.g. at 14:00, the past trigger fires at
         * once; onReceive then sees hour 14 and only refreshes the text.
         */
        public static void sendAlarmEveryMorning(Context context) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, morningTime);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, new Random().nextInt(30));
            calendar.set(Calendar.MILLISECOND, 0);

            Intent intent = new Intent();
            boolean isNeedNotification = AppMiscPreference.sharedContext().getSettingAlarmInfor();
            intent.setAction(MORNING_ALARM_INTENT_ACTION);
            intent.putExtra("is_open", isNeedNotification);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists; matching ignores
            // extras, so an earlier alarm for the same action blocks rescheduling even if is_open
            // changed.
            boolean enable = (null == PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_NO_CREATE));
            if (enable) {
                // FLAG_CANCEL_CURRENT replaces any leftover PendingIntent before it is handed to
                // the alarm.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pi);
            }
        }

        /**
         * Same as the morning alarm but at 17:00, with the afternoon action.
         */
        public static void sendAlarmEverydayAfternoon(Context context) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, afternoonTime);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, new Random().nextInt(30));
            calendar.set(Calendar.MILLISECOND, 0);

            Intent intent = new Intent();
            boolean isNeedNotification = AppMiscPreference.sharedContext().getSettingAlarmInfor();
            intent.setAction(AFTERNOON_ALARM_INTENT_ACTION);
            intent.putExtra("is_open", isNeedNotification);
            boolean enable = (null == PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_NO_CREATE));
            if (enable) {
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pi);
            }
        }

        public static void cancelAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarms were set with action-only intents, so each is matched by its action. The
            // PendingIntent goes too, so that switching on again finds none and sets the alarm anew.
            for (String action : new String[]{MORNING_ALARM_INTENT_ACTION, AFTERNOON_ALARM_INTENT_ACTION}) {
                // Flags 0 creates a PendingIntent when none exists, so cancelling works even if no
                // alarm was ever set.
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(action), 0);
                alarmManager.cancel(sender);
                sender.cancel();
            }
        }

        /**
         * 更新完 package 重新设置闹钟
         */
        public static void resetPackageAlarm(Context context) {
            // Only schedules when notifications are switched on; with alarms already set, the send
            // methods find their PendingIntents and leave them unchanged.
            boolean isNeedNotification = AppMiscPreference.sharedContext().getSettingAlarmInfor();
            if (isNeedNotification) {
                AlarmReceiver.AlarmUtil.sendAlarmEveryMorning(context);
                AlarmReceiver.AlarmUtil.sendAlarmEverydayAfternoon(context);
                updateAfternoonTeaPushTextFromServer();
            }
        }

        /**
         * The request runs on the io scheduler and its result is handled on the main thread. A
         * failed read or request is only logged and cacheTeaPushTextJSON is not called, so the
         * stored text stays as it was.
         */
        public static void updateAfternoonTeaPushTextFromServer() {
            ApiClient.init().afternoonTeaPushText()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                        try {
                            Log.d(AlarmUtil.class.getName(), "success ");
                            String textJsonString = responseBody.string();
                            AppMiscPreference.sharedContext().cacheTeaPushTextJSON(textJsonString);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(AlarmUtil.class.getName(), "failed");
                        }

                    }, new ErrorHandlerProxy(err -> {
                        Log.e(AlarmUtil.class.getName(), "failed");
                    }));
        }
    }
}
