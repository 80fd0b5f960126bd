/*
 * Owns the single download notification, built once and then updated in place. The constructor
 * sets up a shared builder with icons, a title, a content intent and a delete intent that
 * broadcasts CANCEL_UPDATE_APP when the user dismisses the notification. notify and notifyComplete
 * change only the text and the bar before reposting. cancel removes the notification by the same
 * tag and id that posting uses.
 */
package com.belvono.mono.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belvono.mono.R;

import java.text.NumberFormat;

@SuppressWarnings("deprecation")
public class DownloadNotification {

    private static final String NOTIFICATION_TAG = "Download";
    public static final String DOWNLOAD_APP = "com.belvono.mono.app.DOWNLOAD_APP";
    public static final String CANCEL_UPDATE_APP = "com.belvono.mono.app.CANCEL_UPDATE_APP";

    /**
     * Kept for the object's lifetime, so every repost carries over all settings from the
     * constructor and earlier updates.
     */
    private NotificationCompat.Builder mBuilder;
    private NumberFormat mFormat;

    public DownloadNotification(Context context) {
        Resources resources = context.getResources();
        int icon = getNotificationIcon();
        Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
        String contentTitle = resources.getString(R.string.update_app);
        String contentText = resources.getString(R.string.downloading_app, 0, 0);

        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0x08000000))
                .setDeleteIntent(PendingIntent.getBroadcast(context, 0, new Intent(CANCEL_UPDATE_APP), 0x40000000))
                .setLargeIcon(largeIcon)
                .setTicker(contentTitle)
                .setProgress(0, 0, false)
                .setAutoCancel(true);

        mFormat = NumberFormat.getNumberInstance();
        // Sizes show at least two decimals in the default locale's number format, so 1.5 becomes
        // 1.50.
        mFormat.setMinimumFractionDigits(2);
    }

    /**
     * From Lollipop on, a separate small drawable is used. Earlier versions reuse the full
     * launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_small : R.drawable.ic_launcher;
    }

    public void notify(Context context, int downloadSize, int totalSize) {
        // Dividing by 1,048,576 turns bytes into mebibytes. Example: 2,621,440 of 5,242,880 bytes
        // reads as 2.50 of 5.00, and the bar gets max 5,242,880 and progress 2,621,440.
        float M = 1024.0f * 1024;

        Resources resources = context.getResources();
        String contentText = resources.getString(R.string.downloading_app, mFormat.format(downloadSize / M), mFormat.format(totalSize / M));

        mBuilder.setContentText(contentText);
        mBuilder.setProgress(totalSize, downloadSize, false);
        notify(context, mBuilder.build());
    }

    public void notifyComplete(Context context, boolean success) {
        Resources resources = context.getResources();
        String contentText = resources.getString(success?R.string.download_success:R.string.download_failed);
        mBuilder.setContentText(contentText);
        // A max and progress of zero remove the bar, leaving only the result text.
        mBuilder.setProgress(0, 0, false);
        notify(context, mBuilder.build());
    }

    private void notify(Context context, Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Eclair on, the tag together with id 0 identifies the notification. Before that, the
        // tag's hash code serves as the id. cancel uses the same pair of branches, which it must,
        // or it would not find the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    public void cancel(Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
