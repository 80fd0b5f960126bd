/*
 * Chains runtime permission requests and runs one deferred action once phone-state permission is
 * held. requestPhone is the gate: it sets hasPhonePermission and, when permission is granted
 * through the dialog, goes on to request camera, storage and location. Every request reports to
 * onPermissionComplete, granted or denied, which counts completions. setNextRunnable stores the
 * action and rechecks without counting, so the action runs once phone permission is held and at
 * least one request has completed, whichever happens last.
 */
package com.belvono.mono.ui.base;

import android.Manifest;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

public class BasePermissionActivity extends BaseActivity {

    private boolean hasPhonePermission;
    private Runnable nextRunnable;
    private int permissionCount;

    /**
     * The result says only whether the permission was already held. When it was not, completion is
     * reported later from the listener, whether the user grants or denies.
     */
    public boolean requestCamera() {
        boolean has = PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA);
        if(has) {
            onPermissionComplete();
        } else {
            PermissionListener listener = new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    onPermissionComplete();
                }
                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    onPermissionComplete();
                }
            };
            PermissionsUtil.requestPermission(getApplication(), listener, Manifest.permission.CAMERA);
        }
        return has;
    }

    public boolean requestPhone() {
        boolean has = PermissionsUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE);
        // When phone state is already held, the other three permissions are not requested from
        // here.
        if(has) {
            hasPhonePermission = true;
            onPermissionComplete();
        } else {
            PermissionListener listener = new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    hasPhonePermission = true;
                    // Each of these calls completes, but nextRunnable is cleared once it has run,
                    // so it runs only once.
                    requestCamera();
                    requestStorage();
                    requestLocation();
                    onPermissionComplete();
                }
                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    // A denial still counts but leaves hasPhonePermission false, so the stored
                    // action does not run; a long toast informs the user.
                    onPermissionComplete();
                    Toast.makeText(BasePermissionActivity.this, "您将无法初始化 MONO 服务", Toast.LENGTH_LONG).show();
                }
            };
            PermissionsUtil.requestPermission(getApplication(), listener, Manifest.permission.READ_PHONE_STATE);
        }
        return has;
    }

    public boolean requestStorage() {
        boolean has = PermissionsUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(has) {
            onPermissionComplete();
        } else {
            PermissionListener listener = new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    onPermissionComplete();
                }
                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    onPermissionComplete();
                }
            };
            PermissionsUtil.requestPermission(getApplication(), listener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return has;
    }

    public boolean requestLocation() {
        boolean has = PermissionsUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(has) {
            onPermissionComplete();
        } else {
            PermissionListener listener = new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    onPermissionComplete();
                }
                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    onPermissionComplete();
                }
            };
            PermissionsUtil.requestPermission(getApplication(), listener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return has;
    }


    /**
     * Example: with phone permission already granted, requestPhone raises the count to 1, so a
     * later setNextRunnable(r) runs r at once. If called before requestPhone, r waits and runs
     * from that completion instead.
     */
    public void setNextRunnable(Runnable next) {
        nextRunnable = next;
        onPermissionComplete(false);
    }

    private void onPermissionComplete() {
        onPermissionComplete(true);
    }

    private void onPermissionComplete(boolean countsAsPermission) {
        if(countsAsPermission) {
            // Counting happens before the phone check, so completions from other requests are kept
            // and still count once phone permission arrives.
            permissionCount += 1;
        }

        if(hasPhonePermission == false) {
            return;
        }

        // Because the field is cleared before run, a completion triggered from inside the action
        // finds nothing to run.
        if(permissionCount >= 1 && nextRunnable != null) {
            Runnable next = nextRunnable;
            nextRunnable = null;
            next.run();
        }
    }

}
