package dev.ralvilin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.ralvilin.fragment.AlertFragment;

/**
 * Reloads the notification list of the fragment that registered it, from the first row.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private AlertFragment alertFragment;

    public NotificationReceiver(AlertFragment alertFragment) {
        this.alertFragment = alertFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a fragment, every broadcast is ignored.
        if (alertFragment != null) {
            alertFragment.getNotificationList(0, true);
        }
    }
}
