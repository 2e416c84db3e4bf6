package dev.ralvilin.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import dev.ralvilin.common.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks and requests the runtime permissions the app needs. The screens react to the results
 * themselves: BaseActivity through mappingPermissionResult, and every screen by checking again
 * with isStoragePermissionGranted / isGpsPermissionGranted when it resumes.
 */
public class PermissionManager {

    /**
     * Must differ from the activity's other request codes, or their results would be handled here
     * too.
     */
    public static final int REQUEST_CODE_REQUIRED_PERMISSION = 100;

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    private Activity activity;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for every required permission not yet granted. Returns true when all were already
     * granted, false when a request was made.
     */
    public boolean checkRequiredPermission() {
        List<String> missingPermissions = new ArrayList<>();
        // Only permissions not yet granted are requested, so an already granted one never prompts
        // again.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!isGranted(permission)) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.isEmpty())
            return true;

        // The request is asynchronous. Results arrive later in the activity's
        // onRequestPermissionsResult, not through this return value.
        ActivityCompat.requestPermissions(activity,
                missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_CODE_REQUIRED_PERMISSION);
        return false;
    }

    public boolean isStoragePermissionGranted() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isGpsPermissionGranted() {
        // Only fine location is checked, so coarse location alone counts as not granted.
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Logs which permissions of this manager's request were refused. Results of other requests are
     * left alone.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_REQUIRED_PERMISSION)
            return;

        for (Map.Entry<String, Boolean> result : mappingPermissionResult(permissions, grantResults).entrySet()) {
            if (!result.getValue()) {
                AppUtils.logI("[PermissionManager] denied " + result.getKey());
            }
        }
    }

    /**
     * Maps each permission name to whether it was granted. Empty when the request was cancelled.
     */
    public Map<String, Boolean> mappingPermissionResult(String[] permissions, int[] grantResults) {
        Map<String, Boolean> result = new HashMap<>();
        // Bounded by both arrays, so unequal lengths never index out of range. A name repeated in
        // permissions keeps its last result.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
