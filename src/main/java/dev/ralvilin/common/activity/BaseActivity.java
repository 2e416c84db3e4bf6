/*
 * Sets up each screen of the app before the parent creation work runs: it checks the required
 * permissions, prepares the app directory if storage access is already granted, and starts the
 * location-sending service if it is not running. On every resume it asks the location tracker to
 * check that location is enabled, when GPS permission is held. It also saves the Firebase token,
 * unless a preference flag says this is already done. Permission results go to the permission
 * manager first; a grant of phone-state or storage permission re-runs the token save or the
 * directory setup.
 */
package dev.ralvilin.common.activity;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import dev.ralvilin.async.SaveFireBaseTokenAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Controller;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.manager.PermissionManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;
import dev.ralvilin.service.app.PacJobSendLocationService;

import java.util.Map;

public abstract class BaseActivity extends InitialActivity {

    /**
     * Set in onCreate; onResume dereferences it without a null check, so it depends on onCreate
     * having run first, which the activity lifecycle ensures.
     */
    private PermissionManager permissionManager;
    /**
     * Snapshot taken once in onCreate; later grants do not update it.
     */
    private boolean isAllPermissionGranted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These steps come before super.onCreate, so they run ahead of InitialActivity's locale,
        // crash-reporting and location-tracker setup.
        permissionManager = new PermissionManager(this);
        isAllPermissionGranted = permissionManager.checkRequiredPermission();

        // Without storage permission the directory setup waits until onRequestPermissionsResult
        // sees WRITE_EXTERNAL_STORAGE granted.
        if (permissionManager.isStoragePermissionGranted())
            Controller.initialAppDirectory();

        checkServices();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {

        // The tracker was created in InitialActivity.onCreate, which always precedes onResume.
        if(permissionManager.isGpsPermissionGranted())
            Controller.getInstance().getLocationTracker().checkLocationEnabled();

        // Runs before super.onResume, so before InitialActivity starts its token-verification
        // task.
        checkFireBaseTokenIsSaved();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so subclasses must override this to supply a
        // menu.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // A null manager means onCreate has not set it, so the result goes straight to the
        // platform handler.
        if (permissionManager != null) {
            try {
                permissionManager.onRequestPermissionResult(requestCode,
                        permissions, grantResults);
                // Maps each requested permission name to whether it was granted.
                Map<String, Boolean> mapPermissionResult = permissionManager
                        .mappingPermissionResult(permissions, grantResults);

                // An empty map hands the result to the platform handler instead.
                if (BeanUtils.isNotEmpty(mapPermissionResult)) {
                    // get returns null for a permission not in this request; the isNotEmpty check
                    // comes first so the Boolean is never unboxed from null.
                    if (BeanUtils.isNotEmpty(mapPermissionResult.get(Manifest.permission.READ_PHONE_STATE)) && mapPermissionResult.get(Manifest.permission.READ_PHONE_STATE))
                        // re - initial firebase token when READ_PHONE_STATE is grant.
                        checkFireBaseTokenIsSaved();

                    if (BeanUtils.isNotEmpty(mapPermissionResult.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && mapPermissionResult.get(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        // re - initial when WRITE_EXTERNAL_STORAGE is grant.
                        Controller.initialAppDirectory();

                } else {
                    super.onRequestPermissionsResult(requestCode, permissions,
                            grantResults);
                }
            } catch (Exception e) {
                // Failures are printed and reported to Crashlytics, not rethrown, so a bad result
                // never crashes the activity.
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }


    /**
     * Static access to the single tracker held by the Controller singleton.
     */
    public static LocationTracker getLocationTracker() {
        return Controller.getInstance().getLocationTracker();
    }

    private void checkFireBaseTokenIsSaved() {
        // Once the flag is true this does nothing; until then every resume and every phone-state
        // grant starts another save.
        if (!SharedPreferenceUtils.getInstance().getBooleanPreferences(AppConstant.PREF_KEY_IS_FIREBASE_TOKEN_SAVED)) {
            try {
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind
                // other AsyncTasks on the default serial executor.
                new SaveFireBaseTokenAsyncTask(BaseActivity.this, refreshedToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                // Unlike the other handlers here, this failure is only printed and is not sent to
                // Crashlytics.
                e.printStackTrace();
            }
        }
    }

    private void checkServices() {
        try {
            // The running check keeps a second start request from being issued while the service
            // is already up.
            if (!AppUtils.isServiceRunning(this, PacJobSendLocationService.class))
                AppUtils.startService(this, PacJobSendLocationService.class);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
