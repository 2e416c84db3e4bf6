/*
 * Shows a token-mismatch dialog over a bound Activity when a broadcast with this action arrives
 * and the app is visible. An instance built with the no-argument constructor does nothing until
 * setActivity supplies an activity.
 */
package dev.ralvilin.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.dialog.VerifiedTokenUnMatchedDialog;

public class VerifiedTokenUnMatchedReceiver extends BroadcastReceiver {
    /**
     * Intent action that the messaging service broadcasts on a token mismatch.
     */
    public static String FILTER_ACTION_NAME = "dev.ralvilin.VerifiedTokenUnMatchedReceiver";

    private Activity activity;

    public VerifiedTokenUnMatchedReceiver() {
    }

    public VerifiedTokenUnMatchedReceiver(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppUtils.isAppVisible(context) || this.activity == null) {
            return;
        }

        new VerifiedTokenUnMatchedDialog(this.activity).show();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
