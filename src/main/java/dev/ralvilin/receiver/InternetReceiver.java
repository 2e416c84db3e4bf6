/*
 * Runs on a connectivity-change broadcast whose network info reports connected. It then checks
 * again through the system ConnectivityManager that mobile or Wi-Fi is connected, and reads the
 * stored authentication token from shared preferences. When that token is empty, it starts a
 * background task that deletes the Firebase instance. Any exception during handling is printed and
 * swallowed.
 */
package dev.ralvilin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import dev.ralvilin.async.DeleteFireBaseInstanceAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

public class InternetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Other actions are ignored. A null action throws here and is swallowed by the catch
            // below.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // If the broadcast carries no network info, the isConnected call below throws, and
                // the catch swallows it.
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info.isConnected()) {
                    // The broadcast's own flag can be stale, so the live manager state decides
                    // whether the token check runs at all.
                    if (isNetworkConnected(context)) {
                        String token = new SharedPreferenceUtils(context, AppConstant.PREF_KEY_NAME).getStringPreferences(AppConstant.PREF_KEY_AUTHEN_TOKEN);
                        // An empty token means no user is logged in. The task goes to the
                        // thread-pool executor, so it runs in parallel rather than queueing behind
                        // other AsyncTasks.
                        if (!BeanUtils.isNotEmpty(token)) {
                            // logged out , remove firebasetoken
                            new DeleteFireBaseInstanceAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when there is an active network and the mobile or Wi-Fi network reports
     * connected; a type the device lacks counts as not connected. Any exception from those lookups
     * counts as not connected.
     */
    boolean isNetworkConnected(Context con) {
        ConnectivityManager connectivity = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        // With no active network, the per-type lookups are skipped and the drop is logged.
        if (activeNetwork != null) {
            try {
                return (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
                        || (connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
            } catch (Exception e) {
                return false;
            }
        } else {
            AppUtils.logI("[InternetReceiver] Internet Disconnected");
            return false;
        }
    }
}
