/*
 * A started service that, for a logged-in driver or vendor, runs a Timer that reads the current
 * location from a LocationTracker every minute. It posts that location with the user's object id
 * and a vendor flag to the location API. Each tick first checks internet and GPS, shows a Toast
 * when GPS is off, and only logs the API outcome. setupService builds the tracker and the task
 * before scheduling, and ticks run on the Timer's own background thread. When destroyed, the
 * service cancels the timer and then broadcasts an action.
 */
package dev.ralvilin.service.app;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class PacJobSendLocationService extends Service {

    /**
     * Milliseconds between ticks; 60000 ms is one minute.
     */
    private static final int SERVICE_INTERVAL = 60000;

    private Timer timer;
    private TimerTask timerTask;
    private LocationTracker locationTracker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logI("[SERVICE] PacJobSendLocationService : started.");
        setupService();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and rebuilds the timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.logI("[SERVICE] PacJobSendLocationService : destroyed !");
        Intent broadcastIntent = new Intent("dev.ralvilin.PacJobSendLocationRestartSensor");
        // The timer is cancelled first, so this instance schedules no further ticks once the
        // broadcast goes out.
        stopTimerTask();
        sendBroadcast(broadcastIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void setupService() {
        if (UserManager.getInstance().isLoggedIn() && (UserManager.getInstance().isDriver() || UserManager.getInstance().isVendor())) {
            // A repeated start command replaces the running timer rather than leaving it ticking.
            stopTimerTask();
            // A cancelled Timer can't schedule again, so each setup creates a fresh one.
            timer = new Timer();
            initialGPSTracker();
            initializeTimerTask();
            // A delay of 0 runs the first tick at once. Later ticks follow with fixed delay, each
            // 60000 ms after the previous one actually started.
            timer.schedule(timerTask, 0, SERVICE_INTERVAL);
        }
    }

    /**
     * A new TimerTask is built every time, because a TimerTask that was already scheduled can't be
     * scheduled a second time.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                processService();
            }
        };
    }

    public void initialGPSTracker() {
        // The tracker is created or updated only with fine-location permission and GPS on.
        // Otherwise it stays as it was, possibly null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && AppUtils.isGPSEnabled(this)) {
            if (locationTracker == null) {
                locationTracker = new LocationTracker(this);
            } else {
                // An existing tracker is kept and pointed at this service.
                locationTracker.setContext(this);
            }
        }
    }

    private void processService() {
        if (AppUtils.isInternetAvailable(this)) {
            if (!AppUtils.isGPSEnabled(this)) {
                try {
                    AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] ERROR => GPS Not Enabled");
                    // The timer thread has no Looper, so the Toast is shown from the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PacJobSendLocationService.this, getString(R.string.alert_gps_required), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ignore) {

                }
                return;
            }
            if (UserManager.getInstance().isLoggedIn() && (UserManager.getInstance().isDriver() || UserManager.getInstance().isVendor())) {
                try {
                    if (locationTracker == null) {
                        initialGPSTracker();
                    }

                    String location = locationTracker.getLocation();

                    // An empty location skips the send for this tick. The next tick tries again.
                    if (!TextUtils.isEmpty(location)) {
                        int objectId = UserManager.getInstance().getObjectId();
                        // Without an object id nothing is sent.
                        if (objectId != SharedPreferenceUtils.NOT_SET_NUMBER_VALUE) {
                            // The API takes the vendor flag as 1 or 0.
                            int isVendor = UserManager.getInstance().isVendor() ? 1 : 0;
                            Call<ObjectResponse> callResult = ApiRequester.getService().sendLocationForNotificationZoneByJob(objectId, isVendor, location);
                            AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] Sending Data [LOCATION => "
                                    + location
                                    + "]"
                            );

                            // The listener only logs. A failed send isn't retried; the next tick
                            // sends a fresh location instead.
                            ApiRequester.Request(callResult, null, new ResponseAsyncListener<Boolean>() {
                                @Override
                                public void OnSuccess(Boolean result) {
                                    AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] Sent OK ");
                                }

                                @Override
                                public void OnError(String message) {
                                    AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] ERROR => " + message);
                                }

                                @Override
                                public void OnFailure(String errorMessage, Throwable t) {
                                    AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] FAIL => " + errorMessage);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    // Catching here keeps the Timer thread alive, so the following ticks still
                    // run.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }
        } else {
            AppUtils.logI("[SERVICE][PacJobSendLocationService] [sendLocationForNotificationZoneByJob] ERROR => Internet Not Available");
        }

    }

    public void stopTimerTask() {
        // Does nothing when no timer exists. Cancel drops pending ticks, but a tick already
        // running finishes.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
