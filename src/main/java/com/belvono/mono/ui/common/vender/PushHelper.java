/*
 * Registers the device with the Xiaomi push service and reacts to its messages. initMiPush
 * registers with the app id and key, installs a logger that forwards SDK output to LogUtil, then
 * calls setPushAliasAndTags, which binds the logged-in user's hashed id as an alias and subscribes
 * to version and date topics. Message payloads arrive as JSON: onPushClick opens the screen a
 * tapped notification points to. onPushReceive acts only when the main tab activity is in the
 * foreground; it then cancels the shown notification and opens a recommendation screen instead.
 * One shared instance is reached through getHelper.
 */
package com.belvono.mono.ui.common.vender;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvono.mono.app.Foreground;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.JPushReceiveObject;
import com.belvono.mono.model.RongPushReceiveObject;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.JPushRecommendActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.StringUtils;
import com.belvono.mono.util.VersionUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushHelper {

    static final String MI_APP_ID = "YOUR_MI_APP_ID";
    static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
    private static final String TAG = PushHelper.class.getName();
    /**
     * Value of push_action_id that marks a group push; onPushClick sends these to the main tab
     * activity instead of routing them by type.
     */
    private static final int GROUP_PUSH_ACTION = 1;
    private static PushHelper instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PushHelper getHelper() {
        if (instance == null) {
            instance = new PushHelper();
        }
        return instance;
    }

    /**
     * Any exception from registration, logger setup or tagging is caught, printed and sent to
     * EventLogging, so the caller never sees it; a failure midway leaves the later steps undone.
     */
    public void initMiPush(Context context) {
        try {
            MiPushClient.registerPush(context, MI_APP_ID, MI_APP_KEY);

            LoggerInterface newLogger = new LoggerInterface() {

                @Override
                public void setTag(String tag) {
                    // ignore
                }

                @Override
                public void log(String content, Throwable t) {
                    t.printStackTrace();
                    LogUtil.d(TAG, content);
                }

                @Override
                public void log(String content) {
                    LogUtil.d(TAG, content);
                }
            };
            Logger.setLogger(context, newLogger);
            // The alias and topics are set only after registration has been requested above.
            setPushAliasAndTags(context);

        } catch (Exception e) {
            e.printStackTrace();
            EventLogging.reportError(context, e);
        }
    }
    public  void stopPush(Context context)
    {
        MiPushClient.unregisterPush(context);
    }

    public void setPushAliasAndTags(Context context) {
        // With no logged-in user, or if reading the user fails, the alias is null and no alias is
        // set; the topics below are still subscribed.
        String alias = getPushAlias();
        if (alias != null) {
            MiPushClient.setAlias(context, alias, null);

            LogUtil.e(TAG, "setPushAliasAndTags: " + alias);
        }

        String versionName = VersionUtil.getVersionName(context);
        // Only the first dot-separated part is used below, as the major-version tag.
        String[] splited = versionName.split("\\.");
        Date newDate = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        // The day tag uses the yyyy_MM_dd pattern in the device's default time zone, so the
        // subscribed date topic differs on each day tags are set.
        String dateTag = dateFormat.format(newDate);

        // A set, so a version name with no dot, which gives v_ plus the same text for both the
        // full and major tags, yields one subscription; a name of the form a.b.c gives v_a_b_c and
        // v_a.
        Set<String> tags = new HashSet<String>();
        tags.add(String.format("v_%s", versionName.replace(".", "_")));
        tags.add(String.format("v_%s", splited[0]));
        tags.add(dateTag);

        for (String tag : tags) {
            LogUtil.e(TAG, "setPushAliasAndTags: " + tag);
            MiPushClient.subscribe(context, tag, null);
        }

    }

    /**
     * Returns the MD5 of the current user's id, or null when there is no user or any step throws.
     */
    private String getPushAlias() {
        String alias = null;
        try {
            User user = AppUserContext.sharedContext().user();
            if (user != null) {
                alias = StringUtils.md5(user.user_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alias;
    }

    /**
     * True only when some running task's top activity has a class name containing
     * FadeTabMonoActivity and the app-level Foreground tracker also reports the app in front; any
     * exception yields false.
     */
    private boolean isAppForeground(Context context) {
        // check FadeTabMonoActivity is running and the app is in foreground
        boolean isForeground = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            boolean isActivityRunning = false;
            if (am != null) {
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(Integer.MAX_VALUE);
                if (taskInfoList != null && taskInfoList.size() > 0) {
                    for (ActivityManager.RunningTaskInfo rti : taskInfoList) {
                        String topActivityName = rti.topActivity.getClassName();
                        if (topActivityName.contains("FadeTabMonoActivity")) {
                            isActivityRunning = true;
                            break;
                        }
                    }
                }
            }

            Foreground foreground = Foreground.get(MONOApplication.getInstance());
            if (isActivityRunning && foreground.isForeground()) {
                isForeground = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isForeground;
    }

    /**
     * Routes a tapped notification by its JSON payload, where t names the target type and v its
     * id; a blank t opens nothing. Group pushes (action id 1) always open the main tab activity,
     * passing v as group_push only for a meow with a value. Other pushes open a meow web view, a
     * collection, the notice view or, by default, the main tab activity. Malformed JSON makes Gson
     * throw, and nothing here catches it.
     */
    public void onPushClick(Context context, String message) {
        JPushReceiveObject jPushReceiveObject = new Gson().fromJson(message, JPushReceiveObject.class);
        if (jPushReceiveObject != null) {
            String t = jPushReceiveObject.t; // push type
            String v = jPushReceiveObject.v; // value
            int push_action_id = jPushReceiveObject.push_action_id;
            if (!TextUtils.isEmpty(t)) {
                boolean isVEmpty = TextUtils.isEmpty(v);

                if (push_action_id == GROUP_PUSH_ACTION) {
                    Intent intent = new Intent(context, FadeTabMonoActivity.class);
                    // NEW_TASK allows starting from a non-activity context; CLEAR_TOP brings an
                    // existing instance forward by clearing the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    if (t.equals("meow") && !isVEmpty) {
                        intent.putExtra("group_push", v);
                    }

                    context.startActivity(intent);

                } else {
                    if (t.equals("meow") && !isVEmpty) {
                        MONORouter.startWebViewActivityForNoticeValueBTM(context, v);
                    } else if (t.equals("collection") && !isVEmpty) {
                        CollectionContentActivity.launchCollectionContextActivityBTM(context, v);
                    } else if (TextUtils.equals("notice", t)) {
                        Intent intent = new Intent(context, FadeTabMonoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("is_notice", true);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, FadeTabMonoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            }
        }

        // 融云推送触发
        RongPushReceiveObject rongPushReceiveObject = new Gson().fromJson(message, RongPushReceiveObject.class);
        if (rongPushReceiveObject != null) {
            String content = rongPushReceiveObject.getContent();
            TextUtils.isEmpty(content);
        }
    }

    // 被动接收第三方的push
    public void onPushReceive(Context context, int notificationId, String message) {
        // Acts only when the main tab activity is in the foreground; otherwise the notification
        // stays as shown. Only plain pushes (action id 0) of type meow or collection with a
        // non-empty value qualify.
        if (isAppForeground(context)) {
            JPushReceiveObject jPushReceiveObject = new Gson().fromJson(message, JPushReceiveObject.class);
            if (jPushReceiveObject != null) {
                String t = jPushReceiveObject.t; // push type
                String v = jPushReceiveObject.v; // value
                int push_action_id = jPushReceiveObject.push_action_id;
                if (!TextUtils.isEmpty(t) && push_action_id == 0 && (t.equals("meow") || t.equals("collection"))
                        && !TextUtils.isEmpty(v)) {

                    try {
                        // Removes the already shown notification before opening its content
                        // in-app; a failure is printed and ignored, so the launch below still
                        // happens.
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(notificationId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Type code passed to the recommendation screen: 1 for meow, 2 for collection.
                    if (t.equals("meow")) {
                        JPushRecommendActivity.launchJPushRecommendActivity(context, 1, v);
                    } else if (t.equals("collection")) {
                        JPushRecommendActivity.launchJPushRecommendActivity(context, 2, v);
                    }
                }
            }
        }
    }
}
