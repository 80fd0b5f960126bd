/*
 * Stand-in for the SettingsCompat library's SettingsCompat, which no registry serves.
 * Answers the "draw over other apps" permission from the platform: Settings.canDrawOverlays on
 * Android 6.0 and later (granted at install before that), and opens the system screen that
 * grants it for this app.
 */
package ezy.assist.compat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class SettingsCompat {

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /** Opens the overlay permission screen; throws if no activity on the device handles it. */
    public static void manageDrawOverlays(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
