package com.belvono.mono.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.spalsh.SplashScreenActivity;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.NewDailyActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The morning and afternoon tea reminders. */
@RunWith(RobolectricTestRunner.class)
public class TeaReminderTest {
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Sets the phone's time zone so that its clock reads the hour (plus half a minute) of the day
     * the tea issues are dated in (UTC+8).
     */
    static void clockAt(int hour) {
        LocalDate day = LocalDate.now(ZoneId.of("GMT+8"));
        long local = day.atTime(hour, 0, 30).toEpochSecond(ZoneOffset.UTC) * 1000;
        TimeZone.setDefault(new SimpleTimeZone((int) (local - System.currentTimeMillis()), "phone"));
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Switches the reminders off and on in the settings, which schedules them and fetches their texts. */
    static void switchRemindersOn() {
        Me.signIn("1001", "alice-token-0001");
        Activity settings = Me.open(SettingActivity::launchSettingActivity);
        int mark = Me.mark();
        settings.findViewById(R.id.alarm_toggle).performClick();
        assertFalse(AppMiscPreference.sharedContext().getSettingAlarmInfor());
        Screens.waitUntil(() -> true);
        settings.findViewById(R.id.alarm_toggle).performClick();
        assertTrue(AppMiscPreference.sharedContext().getSettingAlarmInfor());
        Me.waitForRequest(mark, "/tea/future/");
        Screens.waitUntil(() -> AppMiscPreference.sharedContext().cachedTeaPushTextJSON() != null);
    }

    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    /** Fires the alarm as AlarmManager does, then runs the service the receiver started. */
    static Intent fire(String action) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // What was started before the alarm (the music service) is not the alarm's.
        }
        alarms().fireAlarm(alarm(action));
        Screens.waitUntil(() -> true);
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        }
        return service;
    }

    /** At nine the reminder of the day's morning tea is posted with its text, and opens the app. */
    @Test
    public void remindsOfTheMorningTea() {
        clockAt(9);
        switchRemindersOn();
        ShadowAlarmManager.ScheduledAlarm morning = alarm(AlarmReceiver.MORNING_ALARM_INTENT_ACTION);
        assertEquals(AlarmManager.INTERVAL_DAY, morning.interval);
        alarm(AlarmReceiver.AFTERNOON_ALARM_INTENT_ACTION);

        fire(AlarmReceiver.MORNING_ALARM_INTENT_ACTION);
        Notification reminder = shadowOf(notifications()).getNotification(0);
        assertEquals("早茶到了：今天的第一杯，三篇小文。", shadowOf(reminder).getContentText().toString());
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** With the app's task left behind in the background, the afternoon reminder is still posted. */
    @Test
    public void remindsWhileTheAppWaitsInTheBackground() {
        clockAt(17);
        switchRemindersOn();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, FadeTabMonoActivity.class);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        fire(AlarmReceiver.AFTERNOON_ALARM_INTENT_ACTION);
        assertEquals("下午茶到了：歇一会儿，读三则。", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText().toString());
    }

    /**
     * The afternoon text at five; nothing outside the reminder's minutes; no notification once the
     * reminders are off; with the app in front, the day's tea opens instead; and switching the
     * reminders off in the settings takes both alarms away.
     */
    @Test
    public void remindsOnlyWhenDueAndWanted() {
        clockAt(17);
        switchRemindersOn();
        fire(AlarmReceiver.AFTERNOON_ALARM_INTENT_ACTION);
        assertEquals("下午茶到了：歇一会儿，读三则。", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText().toString());
        notifications().cancelAll();

        // A morning alarm delivered late (at five) starts nothing.
        assertNull(fire(AlarmReceiver.MORNING_ALARM_INTENT_ACTION));

        // Switched off, the alarm still comes, but posts nothing.
        AppMiscPreference.sharedContext().saveSettingAlarmInfor(false);
        assertTrue(fire(AlarmReceiver.AFTERNOON_ALARM_INTENT_ACTION) != null);
        assertEquals(0, shadowOf(notifications()).size());

        // With the app in front, the tea screen opens, and "read now" goes to the main screen's daily tea.
        AppMiscPreference.sharedContext().saveSettingAlarmInfor(true);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, FadeTabMonoActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        fire(AlarmReceiver.AFTERNOON_ALARM_INTENT_ACTION);
        assertEquals(0, shadowOf(notifications()).size());
        Intent daily = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDailyActivity.class.getName(), daily.getComponent().getClassName());
        Activity tea = Screens.show(daily);
        Screens.waitUntil(() -> Screens.texts(tea.getWindow().getDecorView()).toString().contains("篇内容"));
        List<String> screen = Screens.texts(tea.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains(LocalDate.now(ZoneId.of("GMT+8")).toString().replace("-", ".")));
        tea.findViewById(R.id.btn_read).performClick();
        Intent read = shadowOf(tea).getNextStartedActivity();
        assertEquals(FadeTabMonoActivity.class.getName(), read.getComponent().getClassName());
        assertTrue(read.getBooleanExtra("daily", false));

        // Switched off in the settings, neither reminder stays set; switched on, both are set again.
        Activity settings = Me.open(SettingActivity::launchSettingActivity);
        settings.findViewById(R.id.alarm_toggle).performClick();
        assertEquals(Collections.emptyList(), alarms().getScheduledAlarms());
        settings.findViewById(R.id.alarm_toggle).performClick();
        alarm(AlarmReceiver.MORNING_ALARM_INTENT_ACTION);
        alarm(AlarmReceiver.AFTERNOON_ALARM_INTENT_ACTION);
    }
}
