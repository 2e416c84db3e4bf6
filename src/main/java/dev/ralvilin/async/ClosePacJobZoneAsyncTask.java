/*
 * Closes a PAC job zone on the server for a given job, zone and option while a progress dialog is
 * shown. onPreExecute shows the dialog, and doInBackground validates the three model objects and
 * sends the close request. The request listener then calls onPostExecute with true or false; the
 * framework's own call with doInBackground's null return is ignored. On success, the option value
 * kept in pacJobOptionValueResult goes to the optional OnPacJobZoneClosedListener after a
 * confirmation alert.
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
import dev.ralvilin.data.PacJobStatusCode;

public class ClosePacJobZoneAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    private Context context;
    private PacJob pacJob;
    private PacJobZone pacJobZone;
    private PacJobOption pacJobOption;
    private PacJobStatusCode pacJobStatusCode;

    private String errorMsg;
    private PacJobOptionValue pacJobOptionValueResult;


    /**
     * Callback that receives the option value returned by the close request. It is invoked only on
     * success.
     */
    public interface OnPacJobZoneClosedListener {
        void onClosed(PacJobOptionValue pacJobOptionValue);
    }

    private OnPacJobZoneClosedListener onClosedListener;

    public ClosePacJobZoneAsyncTask(Context context, PacJob pacJob, PacJobZone pacJobZone, PacJobOption pacJobOption, PacJobStatusCode pacJobStatusCode, OnPacJobZoneClosedListener onClosedListener) {
        this.context = context;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
        this.pacJobOption = pacJobOption;
        this.pacJobStatusCode = pacJobStatusCode;
        this.onClosedListener = onClosedListener;
    }

    @Override
    protected void onPreExecute() {
        String zoneTitle;
        // WAIT_RECEIVE_CLOSE names the receive zone in the message. Any other status code,
        // including null, names the shipping zone.
        if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE_CLOSE) {
            zoneTitle = context.getString(R.string.title_zone_receive);
        } else {
            zoneTitle = context.getString(R.string.title_zone_shipping);
        }
        String alert = String.format(context.getString(R.string.alert_closing_zone), zoneTitle);
        DialogUtils.showProgressDialog(context, null, alert, false);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            // If BeanUtils.isNotEmpty rejects the job, zone or option, failure is reported
            // directly without a request, and the null return below is then ignored by
            // onPostExecute.
            if (!BeanUtils.isNotEmpty(pacJob) || !BeanUtils.isNotEmpty(pacJobZone) || !BeanUtils.isNotEmpty(pacJobOption)) {
                onPostExecute(false);
                return null;
            }

            ApiRequester.Request(ApiRequester.getService().closePacJobZone(pacJob.getPacId(), pacJobZone.getZoneId(), pacJobOption.getId()),
                    PacJobOptionValue.class, new ResponseAsyncListener<PacJobOptionValue>() {
                        @Override
                        public void OnSuccess(PacJobOptionValue response) {
                            // Stored before onPostExecute(true), because onPostExecute passes it
                            // to the listener.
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
            // Exceptions thrown while building or sending the request are logged to Crashlytics,
            // and no result is reported for them.
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Null comes from the framework delivering doInBackground's return. The real result comes
        // from the validation path or the listener.
        if (result == null) return;

        // Dismissal is guarded by a visibility check, so it is skipped when no progress dialog is
        // showing.
        if (DialogUtils.isProgressDialogVisible()) DialogUtils.dismissProgressDialog();

        if (result) {
            String zoneTitle;
            // Uses the same title rule as onPreExecute, so the closing and closed messages name
            // the same zone.
            if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE_CLOSE) {
                zoneTitle = context.getString(R.string.title_zone_receive);
            } else {
                zoneTitle = context.getString(R.string.title_zone_shipping);
            }
            String alert = String.format(context.getString(R.string.alert_zone_closed), zoneTitle);
            DialogUtils.showAlertDialog(context, null, alert);
            if (onClosedListener != null) onClosedListener.onClosed(pacJobOptionValueResult);
        } else {
            // Every failure path shows the same try-again alert, whatever text was stored in
            // errorMsg.
            DialogUtils.showAlertDialog(context, null, context.getString(R.string.alert_please_try_again));
        }
        super.onPostExecute(result);
    }
}
