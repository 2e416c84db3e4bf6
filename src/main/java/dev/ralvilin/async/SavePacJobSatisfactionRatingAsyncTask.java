/*
 * Sends a satisfaction rating for a PAC job zone option to the server while a progress dialog is
 * shown. onPreExecute shows the dialog, and doInBackground checks the job, zone and option and
 * starts the request. The request listener then calls onPostExecute with true or false. On
 * success, the returned option value is passed to the optional OnSatisfactionRatingSaved callback;
 * on failure, a try-again alert is shown.
 */
package dev.ralvilin.async;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobOption;
import dev.ralvilin.api.model.PacJobOptionValue;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;

public class SavePacJobSatisfactionRatingAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    private Context context;
    private PacJob pacJob;
    private PacJobZone pacJobZone;
    private PacJobOption pacJobOption;
    /**
     * Rating value sent unchanged with the request; no range is checked here.
     */
    private int rating;

    private String errorMsg;
    private PacJobOptionValue pacJobOptionValueResult;

    /**
     * Called with the option value returned by the server, and only after a successful save.
     */
    public interface OnSatisfactionRatingSaved {
        void onSaved(PacJobOptionValue pacJobOptionValue);
    }

    private OnSatisfactionRatingSaved onSavedListeners;

    public SavePacJobSatisfactionRatingAsyncTask(Context context, PacJob pacJob, PacJobZone pacJobZone, PacJobOption pacJobOption, int rating, OnSatisfactionRatingSaved onSavedListeners) {
        this.context = context;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
        this.pacJobOption = pacJobOption;
        this.rating = rating;
        this.onSavedListeners = onSavedListeners;
    }

    @Override
    protected void onPreExecute() {
        DialogUtils.showProgressDialog(context, null, context.getString(R.string.alert_sending_evaluate_result), false);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // If BeanUtils.isNotEmpty rejects any of the three, no request is sent. The null
            // return is then ignored by onPostExecute, so no callback or alert follows.
            if (!BeanUtils.isNotEmpty(pacJob) || !BeanUtils.isNotEmpty(pacJobZone) || !BeanUtils.isNotEmpty(pacJobOption)) return null;

            ApiRequester.Request(ApiRequester.getService().savePacJobSatisfactionRating(pacJob.getPacId(), pacJobZone.getZoneId(), pacJobOption.getId(), this.rating),
                    PacJobOptionValue.class, new ResponseAsyncListener<PacJobOptionValue>() {
                        @Override
                        public void OnSuccess(PacJobOptionValue response) {
                            // Saved before onPostExecute(true), which passes it to the callback.
                            pacJobOptionValueResult = response;
                            onPostExecute(true);
                        }

                        @Override
                        public void OnError(String errMsg) {
                            errorMsg = errMsg;
                            onPostExecute(false);
                        }

                        @Override
                        public void OnFailure(String errMsg, Throwable e) {
                            errorMsg = errMsg;
                            onPostExecute(false);
                        }
                    });

        } catch (Exception ex) {
            // Exceptions while building or sending the request are logged to Crashlytics, and no
            // result is reported for them.
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Null comes from the framework delivering doInBackground's return and is ignored; the
        // listener supplies the real result.
        if (result == null) return;

        if (DialogUtils.isProgressDialogVisible()) DialogUtils.dismissProgressDialog();

        // Success shows no alert of its own; only the optional callback reacts to it.
        if (result) {
            if (onSavedListeners != null) onSavedListeners.onSaved(pacJobOptionValueResult);
        } else {
            DialogUtils.showAlertDialog(context, null, context.getString(R.string.alert_please_try_again));
        }

        super.onPostExecute(result);
    }
}
