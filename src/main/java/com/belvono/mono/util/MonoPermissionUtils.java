/*
 * Checks for storage or camera permission through the grantor library. The given callback runs at
 * once if the permission is already granted, or after the user grants the request; a denial shows
 * a long toast instead.
 */
package com.belvono.mono.util;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

public class MonoPermissionUtils {

    public static void requestStorage(Context context, Runnable cb) {
        // Both read and write must already be granted for the callback to run at once.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (PermissionsUtil.hasPermission(context, permissions)) {
            cb.run();
            return;
        }
        PermissionsUtil.requestPermission(context, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                cb.run();
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                Toast.makeText(context, "保存失败，没有存储权限", Toast.LENGTH_LONG).show();
            }
        }, permissions);
    }

    public static boolean requestCamera(Context context, Runnable cb) {
        String[] permissions = {Manifest.permission.CAMERA };
        if (PermissionsUtil.hasPermission(context, permissions)) {
            cb.run();
            // true means cb has already run synchronously. false means a request was started, and
            // cb runs later only if it is granted.
            return true;
        }
        PermissionsUtil.requestPermission(context, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                cb.run();
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                Toast.makeText(context, "您将无法使用拍照扫码等相关功能", Toast.LENGTH_LONG).show();
            }
        }, permissions);
        return false;
    }
}
