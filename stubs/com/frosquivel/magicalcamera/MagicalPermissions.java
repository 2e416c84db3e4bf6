// Stand-in for MagicalCamera's MagicalPermissions: runs a task at once when the permission it needs
// is held (or below Android 6); otherwise asks for the missing permissions with request code 878
// and runs the task from permissionResult once all were granted.
package com.frosquivel.magicalcamera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class MagicalPermissions {

    private static final int REQUEST_CODE = 878;
    private final Activity activity;
    private final String[] permissions;
    private Runnable pendingTask;

    public MagicalPermissions(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void askPermissions(Runnable task, String operationType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(operationType) == PackageManager.PERMISSION_GRANTED) {
            task.run();
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        pendingTask = task;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void permissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingTask == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        Runnable task = pendingTask;
        pendingTask = null;
        task.run();
    }
}
