package com.belvono.mono.ui.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belvono.mono.R;

/**
 * Posts one notification per sender, built from the extras of each start intent. Repeated messages
 * from one sender replace that sender's notification.
 */
public class MessageNotificationService extends Service {
    /**
     * Show a notification for an incoming message
     *
     * @param intent
     */
    private void handleCommand(Intent intent) {
        // With START_STICKY the system can restart the service with a null intent, so there is
        // nothing to show.
        if (intent == null) {
            return;
        }

        /* Sender user id */
        String senderUserId = intent.getStringExtra("sender_user_id");
        /* Content */
        String content = intent.getStringExtra("content");
        /* Message un read count  */
        int unReadCount = intent.getIntExtra("un_read_count", -1);
        String unReadCountText = "";
        // The suffix appears only for two or more unread messages. A missing extra gives -1 and no
        // suffix. For example, 3 gives "(3条信息)" after the app name.
        if (unReadCount > 1) {
            unReadCountText = String.format("(%d条信息)", unReadCount);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getResources().getString(R.string.app_name) + unReadCountText)
                .setContentText(content)
                .setAutoCancel(true) // dismiss when clicked
                .setDefaults(Notification.DEFAULT_SOUND);

        Intent notifyIntent = new Intent();
        // The activity is started from a service context, which requires NEW_TASK.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the sender, so a newer message from the same sender replaces that
        // sender's notification while other senders stack.
        if (nm != null) {
            // hash code of sender user id
            nm.notify(senderUserId.hashCode(), builder.build());
        }
    }

    /**
     * From Lollipop on, the system draws small icons from alpha only, so a separate small drawable
     * is used there.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_small : R.drawable.ic_launcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.handleCommand(intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * onStartCommand is overridden without calling super, so the framework does not reach this
     * method through it and each start is handled once.
     */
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
        return null;
    }
}
