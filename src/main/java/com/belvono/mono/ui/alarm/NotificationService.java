/*
 * Turns an alarm start intent into either a jump into the app or a system notification for the
 * morning or afternoon tea reminder. Each start, through onStartCommand or onStart, goes to
 * handleCommand, which first asks isProcessRunning; when the app is in front it opens the daily
 * screen and posts nothing. Otherwise, if the intent marks the alarm open with a set type, the
 * text is taken from the cached push JSON entry for today, or from a fixed string resource, and
 * tapping the notification opens the splash screen. The only state kept is the notification
 * manager, which is fetched just before posting.
 */
package com.belvono.mono.ui.alarm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.belvono.mono.R;
import com.belvono.mono.model.TeaFutureItem;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.spalsh.SplashScreenActivity;
import com.belvono.mono.ui.tabMono.activity.NewDailyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationService extends Service {

    /**
     * Assigned only in handleCommand, right before notify, so it is null until the first
     * notification is posted.
     */
    private NotificationManager mManager;

    private void handleCommand(Intent intent) {
        // A sticky service can be restarted by the system with a null intent, and this check makes
        // that restart do nothing.
        if (intent == null) {
            return;
        }

        /* 程序前后台判断,前台直接跳转到相应的activity */
        boolean isTop = isProcessRunning(this);
        Log.d("mono_tea", "onReceive: " + isTop);
        // In front, the user is sent straight to the daily screen and no notification is built,
        // whatever the alarm extras say.
        if (isTop) {
            NewDailyActivity.launchNewDailyActivity(this);
            return;
        }

        // -1 marks a missing type; 0 picks the morning text and any other value, such as 1, picks
        // the afternoon text.
        int alarmType = intent.getIntExtra("alarm_type", -1);
        /* Alarm is open or not */
        boolean isOpen = intent.getBooleanExtra("is_open", false);
        // Both conditions must hold, so an intent without "is_open" or without "alarm_type" posts
        // nothing.
        if (isOpen && alarmType != -1) {
            // alarm type 0 is the morning tea
            String content = alarmType == 0 ?
                    getMorningTeaNotificationText() : getAfternoonTeaNotificationText();
            /* Notification Builder */
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getSmallIcon())
                    .setColor(Color.BLACK)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(content);
            builder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131492864"));
            // Auto-cancel removes the notification from the shade once its content intent fires.
            builder.setAutoCancel(true); // NOTE: dismiss when clicked
            /* Pending Intent */
            Intent notifyIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses a splash activity already on top and clears any
            // activities above one further down, rather than stacking a new copy.
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alarm and
            // updates its intent in place.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            mManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            // The fixed id 0 means a later alarm replaces the notification still showing instead
            // of adding a second one.
            mManager.notify(0, builder.build());
        }
    }

    private int getSmallIcon() {
        // From Lollipop on, the separate small-icon drawable is used in the status bar; earlier
        // versions get the full launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_small : R.drawable.ic_launcher;
    }

    /**
     * Same lookup as the morning text but matches items whose isAfternoonTea is true.
     */
    private String getAfternoonTeaNotificationText() {
        /* Get cached json */
        Date now = new Date();
        // The date is formatted in the device's default time zone as zero-padded year-month-day,
        // and release_date has to match it exactly.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(now);
        String teaTextJson = AppMiscPreference.sharedContext().cachedTeaPushTextJSON();
        if (teaTextJson != null) {
            try {
                Gson gson = new Gson();
                TeaFutureItem futureItem = gson.fromJson(teaTextJson, TeaFutureItem.class);
                if (futureItem != null && futureItem.future_tea != null) {
                    for (TeaItem item : futureItem.future_tea) {
                        // The first item for today that is an afternoon tea decides the result;
                        // later matches are never looked at.
                        if (item.release_date.equals(date) && item.isAfternoonTea()) {
                            if (item.push_msg != null && !item.push_msg.isEmpty()) {
                                return item.push_msg;
                            }
                            // An item that matches but has a null or empty push_msg still ends the
                            // search with the default tip.
                            return getResources().getString(R.string.afternoon_tear_tip);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse failure or exception while scanning only gets logged, and control
                // falls through to the default tip below.
                Log.e(getClass().getName(), e.toString());
            }
        }

        // Reached when no JSON is cached, nothing matches today, or an exception was caught.
        return getResources().getString(R.string.afternoon_tear_tip);
    }

    private String getMorningTeaNotificationText() {
        /* Get cached json */
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(now);
        String teaTextJson = AppMiscPreference.sharedContext().cachedTeaPushTextJSON();
        if (teaTextJson != null) {
            try {
                Gson gson = new Gson();
                TeaFutureItem futureItem = gson.fromJson(teaTextJson, TeaFutureItem.class);
                if (futureItem != null && futureItem.future_tea != null) {
                    for (TeaItem item : futureItem.future_tea) {
                        // Needs today's date and isMorningTea on the same item; an afternoon item
                        // for today is skipped, and so is a morning item for another day.
                        if (item.release_date.equals(date) && item.isMorningTea()) {
                            if (item.push_msg != null && !item.push_msg.isEmpty()) {
                                return item.push_msg;
                            }
                            return getResources().getString(R.string.morning_tear_tip);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), e.toString());
            }
        }

        return getResources().getString(R.string.morning_tear_tip);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because this override does not call super, the framework's default route into onStart is
        // skipped, so each start is handled once here.
        this.handleCommand(intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        this.handleCommand(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * True only when the top activity of the first task returned by getRunningTasks is in package
     * "com.belvono.mono", compared ignoring case, and the "com.belvono.mono" process has foreground
     * importance: from Lollipop on getRunningTasks lists only the app's own tasks.
     */
    public boolean isProcessRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task, but only the first one in the list is examined.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(Integer.MAX_VALUE);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0
                && runningTaskInfos.get(0).topActivity.getPackageName().equalsIgnoreCase("com.belvono.mono")) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Both the foreground importance and a process name equal to the package,
                    // ignoring case, must match; a process with a suffixed name does not count.
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && "com.belvono.mono".equalsIgnoreCase(process.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
