/*
 * Checks whether the stored verified token of the logged-in user is still accepted by the server,
 * at most once per configured interval. doInBackground stops early when offline or logged out. It
 * returns CHECK_VIA_TIME when the last recorded check is recent, and otherwise starts the online
 * request. That request's listener then calls onPostExecute itself with CHECK_RES_MATCHED,
 * CHECK_RES_UNMATCHED or CHECK_VIA_REQ. currentTime is set in doInBackground and read in
 * onPostExecute, so the time the check started is what gets saved.
 */
package dev.ralvilin.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.VerifiedTokenCheck;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.dialog.VerifiedTokenUnMatchedDialog;
import dev.ralvilin.manager.UserManager;

public class CheckVerifiedTokenAsyncTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Result codes for onPostExecute. CHECKING has no case there, so returning it ends the task
     * with no action; any real outcome arrives later from the request listener.
     */
    private final int CHECKING = 0;
    private final int CHECK_VIA_TIME = 1;
    private final int CHECK_VIA_REQ = 2;
    private final int CHECK_RES_MATCHED = 99;
    private final int CHECK_RES_UNMATCHED = 98;

    private Activity activity;
    private long currentTime;

    public CheckVerifiedTokenAsyncTask(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!AppUtils.isInternetAvailable(activity))return CHECKING;
        if (!UserManager.getInstance().isLoggedIn())return CHECKING;

        // Taken once here, so the interval comparison below and the check time saved in
        // onPostExecute use the same instant.
        currentTime = DateUtils.getCurrentTimeInMillis();

        // For example, a check stored at 1000000 ms with now at 1600000 ms gives a gap of 600000
        // ms. If that gap is below VERIFIED_TOKEN_CHECK_TIME_INTERVAL, no request is made.
        long lastCheckTime = SharedPreferenceUtils.getInstance()
            .getLongPreferences(AppConstant.PREF_KEY_LAST_VERIFIED_TOKEN_CHECK_TIME);
        // Skip the online check if the last one was less than an hour ago
        if (lastCheckTime != SharedPreferenceUtils.NOT_SET_NUMBER_VALUE && currentTime - lastCheckTime < AppConstant.VERIFIED_TOKEN_CHECK_TIME_INTERVAL) {
            // A stored NOT_SET_NUMBER_VALUE means no check has been recorded yet.
            return CHECK_VIA_TIME;
        }

        // Returns without sending anything when no verified token is stored. Either way,
        // doInBackground then falls through to CHECKING.
        checkVerifiedTokenOnline();

        return CHECKING;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // Null arrives when the framework delivers a result, or when a caller passes one; it is
        // ignored.
        if (result == null)return;

        switch (result) {
            // A request error records no check time, so the interval does not restart and the next
            // run asks the server again.
            case CHECK_VIA_REQ:
                break;
            case CHECK_VIA_TIME:
                super.onPostExecute(result);
                break;
            case CHECK_RES_MATCHED:
                SharedPreferenceUtils.getInstance().setLongPreferences(AppConstant.PREF_KEY_LAST_VERIFIED_TOKEN_CHECK_TIME, currentTime);
                super.onPostExecute(result);
                break;
            case CHECK_RES_UNMATCHED:
                try {
                    // The unmatched flag is saved before the dialog is shown, so it stays set even
                    // if showing the dialog throws. That exception is logged, and the check time
                    // is still recorded below.
                    SharedPreferenceUtils.getInstance().setBooleanPreferences(AppConstant.PREF_KEY_USER_VERIFIED_TOKEN_IS_UNMATCHED, true);
                    if (AppUtils.isAppVisible(activity)) {
                        new VerifiedTokenUnMatchedDialog(activity).show();
                    }
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                }
                SharedPreferenceUtils.getInstance().setLongPreferences(AppConstant.PREF_KEY_LAST_VERIFIED_TOKEN_CHECK_TIME, currentTime);
                super.onPostExecute(result);
                break;
        }
    }

    private void checkVerifiedTokenOnline() {
        // Reads the token saved at login. If it is empty or missing, the method ends here with no
        // request and no onPostExecute call.
        String verifiedToken = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_USER_VERIFIED_TOKEN);
        if (TextUtils.isEmpty(verifiedToken)) return;

        ApiRequester.Request(ApiRequester.getService().checkVerifiedToken(verifiedToken),
            VerifiedTokenCheck.class, new ResponseAsyncListener<VerifiedTokenCheck>() {
                @Override
                public void OnSuccess(VerifiedTokenCheck response) {
                    // A null body produces no result code, leaving the stored check time
                    // unchanged.
                    if (response == null)return;
                    onPostExecute(response.isMatched() ? CHECK_RES_MATCHED : CHECK_RES_UNMATCHED);
                }

                @Override
                public void OnError(String errMsg) {
                    AppUtils.logE(errMsg);
                    onPostExecute(CHECK_VIA_REQ);
                }

                @Override
                public void OnFailure(String errMsg, Throwable e) {
                    Crashlytics.logException(e);
                    AppUtils.logE(errMsg);
                    onPostExecute(CHECK_VIA_REQ);
                }
            });
    }
}
