/*
 * Uploads a photo file for a job as a multipart request, with the job's pac id, a photo type and
 * an optional zone id, and reports the result through OnUploadPhotoListeners. onPreExecute reuses
 * a visible progress dialog by changing its message, or opens a new one. doInBackground builds the
 * request and starts it, and the response listener stores the returned job and calls onPostExecute
 * with true or false. doInBackground returns null in that case, so the normal completion does
 * nothing. Failures found before sending return false directly.
 */
package dev.ralvilin.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.common.util.DialogUtils;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadPacJobPhotoAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    private Activity activity;
    private String photoPath;
    private String errorMsg;
    private PacJob pacJob;
    private int photoType;
    /**
     * Nullable; null, zero or a negative value sends a null zone part.
     */
    private Integer zoneId;
    private OnUploadPhotoListeners onUploadPhotoListeners;

    public UploadPacJobPhotoAsyncTask(Activity activity,
                                      @NonNull PacJob pacJob,
                                      @NonNull int photoType,
                                      Integer zoneId,
                                      @NonNull String photoPath,
                                      OnUploadPhotoListeners onUploadPhotoListeners) {
        this.activity = activity;
        this.photoPath = photoPath;
        this.pacJob = pacJob;
        this.photoType = photoType;
        this.zoneId = zoneId;
        this.onUploadPhotoListeners = onUploadPhotoListeners;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Lets this task follow another one that left the dialog open, changing its text instead
        // of opening another dialog.
        if (DialogUtils.isProgressDialogVisible()) {
            DialogUtils.setProgressDialogMessage(this.activity.getString(R.string.uploading));
        } else {
            DialogUtils.showProgressDialog(this.activity, null, this.activity.getString(R.string.uploading), false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            File photoFile = new File(photoPath);
            RequestBody photoRequestBody = ApiRequester.createRequestBodyImage(photoFile);

            // If createRequestBodyImage returns null, no request is sent and the task fails with
            // the fixed message EMPTY_PHOTO.
            if (photoRequestBody != null) {
                MultipartBody.Part photoBody = ApiRequester.createFormData("photo", photoFile.getName(), photoRequestBody);
                RequestBody pacIdRequestBody = ApiRequester.createRequestBodyParam(Integer.toString(pacJob.getPacId()));
                RequestBody photoTypeRequestBody = ApiRequester.createRequestBodyParam(Integer.toString(photoType));
                // For example, zoneId 3 sends "3", while zoneId 0 or null passes null as the zone
                // part.
                RequestBody zoneIdRequestBody = (zoneId != null && zoneId > 0) ? ApiRequester.createRequestBodyParam(Integer.toString(zoneId)) : null;

                ApiRequester.Request(ApiRequester.getService().uploadPacJobPhoto(pacIdRequestBody, zoneIdRequestBody, photoTypeRequestBody, photoBody), PacJob.class, new ResponseAsyncListener<PacJob>() {
                    @Override
                    public void OnSuccess(PacJob pacJobData) {
                        // The job returned by the server replaces the input, and onUploadSuccess
                        // receives it.
                        pacJob = pacJobData;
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
            } else {
                this.errorMsg = "EMPTY_PHOTO";
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg = ex.getMessage();
            return false;
        }

        // Reached only after the request was started; the real result arrives later through the
        // listener.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if (isSuccess != null) {
            // Dismissed for both outcomes before the listener is told.
            DialogUtils.dismissProgressDialog();
            // Without a listener, the only visible effect is that the dialog closes.
            if (this.onUploadPhotoListeners != null) {
                if (!isSuccess) {
                    this.onUploadPhotoListeners.onUploadFailed(errorMsg);
                } else {
                    this.onUploadPhotoListeners.onUploadSuccess(pacJob);
                }
            }
            super.onPostExecute(isSuccess);
        }
    }

    public interface OnUploadPhotoListeners {
        void onUploadSuccess(PacJob pacJob);

        void onUploadFailed(String errorMsg);
    }
}
