/*
 * Tells the user that some account data has changed and logs them out once they press the alert's
 * button; the alert has no title.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import dev.ralvilin.R;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.manager.UserManager;

public class VerifiedTokenUnMatchedDialog {

    private Activity activity;
    private AlertDialog alertDialog;

    public VerifiedTokenUnMatchedDialog(@NonNull Activity activity) {

        this.activity = activity;
    }

    public void show() {

        // Guards against a null activity, because the @NonNull annotation is not enforced at
        // runtime.
        if(activity != null) {

            DialogUtils.showAlertDialog(activity, null, activity.getString(R.string.alert_some_data_changed_please_login_again), new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {

                    // The logout happens only when the button is pressed, not when the alert is
                    // shown.
                    UserManager.getInstance().logout(activity);
                }
            });
        }
    }
}
