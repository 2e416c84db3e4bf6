/*
 * Sends a list of job option values to the server as JSON and reports the outcome with dialogs and
 * a callback. onPreExecute opens a progress dialog, and doInBackground serializes the list and
 * starts the request through ApiRequester. The request's listener later calls onPostExecute itself
 * with true or false. When a request was started, the AsyncTask's own completion passes null, so
 * the outcome is handled only once, by the listener. On success the list the server returns is
 * handed to OnServiceEstimationSaved.
 */
package dev.ralvilin.async;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJobOptionValue;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SavePacJobServiceEstimationAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    private String errorMsg;

    private List<PacJobOptionValue> pacJobOptionValueList = new ArrayList<>();
    /**
     * Holds the list the server sends back on success; it stays empty when nothing was sent, so an
     * empty input reaches onSaved as an empty list.
     */
    private List<PacJobOptionValue> pacJobOptionValueListResult = new ArrayList<>();
    /**
     * Optional; onPostExecute checks it for null before calling it.
     */
    private OnServiceEstimationSaved onServiceEstimationSaved;
    private Context context;

    public SavePacJobServiceEstimationAsyncTask(Context context,
                                                @NonNull List<PacJobOptionValue> pacJobOptionValueList,
                                                OnServiceEstimationSaved onServiceEstimationSaved) {
        this.context = context;
        this.onServiceEstimationSaved = onServiceEstimationSaved;
        this.pacJobOptionValueList = pacJobOptionValueList;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is opened with false as its last argument, and onPostExecute dismisses it
        // only when a non-null result arrives.
        DialogUtils.showProgressDialog(context, null, context.getString(R.string.alert_sending_evaluate_result), false);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if(BeanUtils.isNotEmpty(pacJobOptionValueList)) {
                String pacJobServiceEstimationJson = JsonUtils.toJson(pacJobOptionValueList);
                // RequestList is given the element class so the response is read as a list of
                // PacJobOptionValue; the listener methods below end the task by calling
                // onPostExecute directly instead of returning a value.
                ApiRequester.RequestList(ApiRequester.getService().saveServiceEstimation(pacJobServiceEstimationJson), PacJobOptionValue.class, new ResponseAsyncListener<List<PacJobOptionValue>>() {
                    @Override
                    public void OnSuccess(List<PacJobOptionValue> pacJobOptionValueResultList) {
                        pacJobOptionValueListResult = pacJobOptionValueResultList;
                        // Sends the success down the same path the AsyncTask would use, so all
                        // dialog handling stays in onPostExecute.
                        onPostExecute(true);
                    }

                    @Override
                    public void OnError(String errorMessage) {
                        errorMsg = errorMessage;
                        onPostExecute(false);
                    }

                    @Override
                    public void OnFailure(String errorMessage, Throwable t) {
                        errorMsg = errorMessage;
                        onPostExecute(false);
                    }
                });
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

        // A null result makes the AsyncTask-driven onPostExecute a no-op; the real result arrives
        // through the listener. An empty list has nothing to send and ends as saved. With a thrown
        // exception no callback fires, so the progress dialog stays open.
        return BeanUtils.isNotEmpty(pacJobOptionValueList) ? null : true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        // Null means the request is still pending, so nothing is shown or dismissed yet; true or
        // false comes from the listener or from an empty input list.
        if (isSuccess != null) {
            if (DialogUtils.isProgressDialogVisible()) {
                DialogUtils.dismissProgressDialog();
            }

            // Success, including the empty-list case, shows a thank-you alert and then passes the
            // server's list to the callback.
            if (isSuccess) {
                DialogUtils.showAlertDialog(context, null, context.getString(R.string.alert_thank_you_for_evaluate));
                if (this.onServiceEstimationSaved != null) {
                    this.onServiceEstimationSaved.onSaved(pacJobOptionValueListResult);
                }
            } else {
                // Failure shows a fixed retry message and does not call the callback.
                DialogUtils.showAlertDialog(context, null, context.getString(R.string.alert_please_try_again));
            }
        }

        super.onPostExecute(isSuccess);
    }

    /**
     * Implemented by callers to receive the server's returned option values after a successful
     * save.
     */
    public interface OnServiceEstimationSaved {
        void onSaved(List<PacJobOptionValue> pacJobOptionValueList);
    }
}
