/*
 * Launch screen that chooses the first screen from stored preferences after a short delay.
 * onCreate applies the locale and records any notification extras. onPostCreate then checks for a
 * saved auth token. With a token, it either shows the token-mismatch dialog or, after 300 ms,
 * opens the screen for the saved mode. Without one, it runs DeleteFireBaseInstanceAsyncTask and,
 * after 1000 ms, resets the badge, switches the locale to LOCALE_TH and opens login. onDestroy
 * cancels any start still waiting on the handler.
 */
package dev.ralvilin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.api.DataUtils;
import dev.ralvilin.async.DeleteFireBaseInstanceAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.Controller;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.dialog.VerifiedTokenUnMatchedDialog;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.manager.PermissionManager;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SplashScreenActivity extends AppCompatActivity {
    
    private PermissionManager permissionManager;
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, so any locale it applies is already in effect when the
        // layout inflates.
        Controller.getInstance().initialLocale(this);
        setContentView(R.layout.activity_splash_screen);
        
        permissionManager = new PermissionManager(this);
        
        // Runs in onCreate, before onPostCreate reads the mismatch flag, so a flag set from a
        // notification takes effect in this same launch.
        checkIsFromNotification();
    }
    
    @Override
    protected void onResume() {
        // The app directory is set up only once storage permission is held. Because this runs on
        // every resume, it also catches a grant made while the screen was in the background.
        if (permissionManager.isStoragePermissionGranted()) {
            Controller.initialAppDirectory();
        }
        super.onResume();
    }
    
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    
        handler = new Handler();

        // A non-empty stored token takes the signed-in path. An empty or missing token goes to
        // login.
        String authenToken = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_AUTHEN_TOKEN);

        if (BeanUtils.isNotEmpty(authenToken)) {

            boolean userVerifiedTokenIsUnMatched = SharedPreferenceUtils.getInstance().
                    getBooleanPreferences(AppConstant.PREF_KEY_USER_VERIFIED_TOKEN_IS_UNMATCHED);
            // When the mismatch flag is set, nothing is posted to the handler; the dialog takes
            // over and no screen is opened here.
            if (userVerifiedTokenIsUnMatched) {
                VerifiedTokenUnMatchedDialog verifiedTokenUnMatchedDialog = new VerifiedTokenUnMatchedDialog(this);
                verifiedTokenUnMatchedDialog.show();

            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The job mode opens jobs and the history mode opens vehicle history; any
                        // other value, including unset, opens the vehicle list.
                        int currentMode = SharedPreferenceUtils.getInstance().getIntPreferences(AppConstant.PREF_KEY_CURRENT_MODE);
                        if (currentMode == AppConstant.APP_MODE_PACJOB) {
                            AppUtils.startNewActivityWithClearActivity(SplashScreenActivity.this, PacJobActivity.class, null);

                        } else if (currentMode == AppConstant.APP_MODE_VEHICLE_HISTORY) {
                            AppUtils.startNewActivityWithClearActivity(SplashScreenActivity.this, VehicleHistoryActivity.class, null);

                        } else {
                            AppUtils.startNewActivityWithClearActivity(SplashScreenActivity.this, VehicleActivity.class, null);
                        }
                    }
                }, 300);
            }

        } else {
            // Runs on the shared thread pool, so it neither blocks the UI thread nor waits behind
            // AsyncTasks queued on the serial executor.
            new DeleteFireBaseInstanceAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sets the launcher icon badge count to 0.
                    ShortcutBadger.applyCount(Contextor.getInstance().getContext(), 0);

                    AppUtils.switchLocale(SplashScreenActivity.this, AppConstant.LOCALE_TH);

                    AppUtils.startNewActivityWithClearActivity(SplashScreenActivity.this, LoginActivity.class, null);
                }
            }, 1000L);
        }

    }
    
    @Override
    protected void onDestroy() {
        // A screen left during the delay opens nothing afterwards.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to PermissionManager, which is created in onCreate. The super fallback only
        // covers results that arrive before it exists.
        if (permissionManager != null) {
            permissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void checkIsFromNotification() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key defaults to FLAG_NO, so only an explicit FLAG_YES extra counts as
            // coming from a notification.
            String fromNotification = extras.getString(AppConstant.BUNDLE_KEY_FROM_NOTIFICATION, AppConstant.FLAG_NO);
            if (AppConstant.FLAG_YES.equals(fromNotification)) {

                try {

                    String verifiedTokenUnMatched = extras.getString(AppConstant.BUNDLE_KEY_VERIFIED_TOKEN_UNMATCHED, AppConstant.FLAG_NO);
                    if (AppConstant.FLAG_YES.equals(verifiedTokenUnMatched)) {
                        // The flag is saved in preferences rather than held in memory, which is
                        // where onPostCreate reads it from.
                        SharedPreferenceUtils
                                .getInstance()
                                .setBooleanPreferences(
                                        AppConstant.PREF_KEY_USER_VERIFIED_TOKEN_IS_UNMATCHED, true);
                    }


                    String messageId = extras.getString(AppConstant.BUNDLE_KEY_NOTIFICATION_MESSAGE_ID);
                    if (!TextUtils.isEmpty(messageId)) {
                        // Marks the stored notification with this message id as opened. Without an
                        // id this step is skipped, but the badge count is still updated.
                        DbQueriesManager.getInstance().updateNotificationOpenedByMessageId(messageId, true);
                    }
                    DataUtils.updateBadgeCount();

                } catch (Exception e) {
                    // Any failure in this bookkeeping is logged and swallowed, so the splash flow
                    // continues.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }

        }
    }
}
