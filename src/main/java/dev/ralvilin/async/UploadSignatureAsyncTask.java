/*
 * Saves a signature bitmap for a job, optionally for one zone, as a temporary PNG and uploads it
 * with the job's pac id, a signature type and the zone id. The constructor reads the job's status
 * code once, and uploadSignature later passes it with the job to DataUtils.getSignatureType.
 * doInBackground makes sure the directories exist and writes the image, and the save callback
 * starts the upload. The response listener replaces the job with the server's copy and calls
 * onPostExecute with true or false, while doInBackground returns null. On success the temp file is
 * deleted and OnUploadSignatureSuccess receives the updated job and the zone.
 */
package dev.ralvilin.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.manager.PacJobButtonManager;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadSignatureAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    private Activity activity;
    private Bitmap signature;
    private String errorMsg;
    private PacJob pacJob;
    private PacJobZone pacJobZone;
    /**
     * Taken in the constructor from the job as passed in, so it reflects the status before the
     * upload, not the job the server returns.
     */
    private PacJobStatusCode pacJobStatusCode;
    private PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess;

    /**
     * Set by uploadSignature once the PNG path is known; it stays null if the save callback never
     * ran, and the delete step checks for that.
     */
    private File signatureFile;

    public UploadSignatureAsyncTask(Activity activity,
                                    @NonNull PacJob pacJob,
                                    @NonNull Bitmap signature,
                                    @NonNull PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess) {
        // Passes a null zone, which later makes the zone part null.
        this(activity, pacJob, null, signature, onUploadSignatureSuccess);
    }

    public UploadSignatureAsyncTask(Activity activity,
                                    @NonNull PacJob pacJob,
                                    PacJobZone pacJobZone,
                                    @NonNull Bitmap signature,
                                    @NonNull PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess) {
        this.activity = activity;
        this.signature = signature;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
        this.onUploadSignatureSuccess = onUploadSignatureSuccess;

        // If BeanUtils finds the job empty, the status code stays null and is passed as null to
        // getSignatureType.
        if (BeanUtils.isNotEmpty(this.pacJob)) {
            this.pacJobStatusCode = DataUtils.getPacJobStatusCode(this.pacJob);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(this.activity, null, activity.getString(R.string.uploading), false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The name ends with the pac id, so for id 42 the file is SIGNATURE_IMAGE_TEMP_FILE_NAME +
        // "42" + EXTENSION_PNG under DIR_APP_TMP, and it is reused for each upload of that job.
        String signatureTempTargetPath = AppConstant.DIR_APP_TMP + File.separator + AppConstant.SIGNATURE_IMAGE_TEMP_FILE_NAME + pacJob.getPacId() + AppConstant.EXTENSION_PNG;

        try {
            // Make sure application directory exist
            if (!FilesUtils.isExist(AppConstant.DIR_APP_ROOT)) {
                FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
            }

            // Checked after the root directory, so both exist before the image is written.
            if (!FilesUtils.isExist(AppConstant.DIR_APP_TMP)) {
                FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);
            }

            // The upload starts inside this callback; doInBackground does not wait for it to
            // finish.
            ImageUtils.saveImageFile(this.activity, signatureTempTargetPath, signature, Bitmap.CompressFormat.PNG, new ImageUtils.OnImageGeneratedListeners() {
                @Override
                public void onImageGenerated(String tmpPath) {
                    uploadSignature(tmpPath);
                }
            });
            // Null keeps onPostExecute from acting, so the progress dialog stays until the
            // response listener calls it.
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg = ex.getMessage();
            // A failure while preparing directories or saving the image ends the task with false
            // and the exception message.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if (isSuccess != null) {
            DialogUtils.dismissProgressDialog();
            if (!isSuccess) {
                // An empty message shows no alert, but the dialog is already closed.
                if (!TextUtils.isEmpty(errorMsg)) {
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }
            } else {
                try {
                    if (this.signatureFile != null) {
                        // The temp PNG is deleted only after success, and the result of delete is
                        // ignored.
                        this.signatureFile.delete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if(this.onUploadSignatureSuccess != null) {
                    // Receives the server's job and the zone given to the constructor, which is
                    // null for the four-argument form.
                    this.onUploadSignatureSuccess.uploadSuccess(pacJob, pacJobZone);
                }
            }

            super.onPostExecute(isSuccess);
        }
    }

    /**
     * Builds the multipart request: the image as the "signature" part under the file's name, plus
     * the pac id, the type and an optional zone id.
     */
    private void uploadSignature(String tmpPath) {
        signatureFile = new File(tmpPath);
        RequestBody signatureRequestBody = ApiRequester.createRequestBodyImage(signatureFile);
        MultipartBody.Part signatureBody = ApiRequester.createFormData("signature", signatureFile.getName(), signatureRequestBody);
        RequestBody pacIdRequestBody = ApiRequester.createRequestBodyParam(Integer.toString(pacJob.getPacId()));
        // The type string comes from DataUtils rather than from the caller, derived from the job
        // and the status code read at construction.
        RequestBody typeRequestBody = ApiRequester.createRequestBodyParam(DataUtils.getSignatureType(pacJob, pacJobStatusCode));
        // With no zone the part is null; otherwise the zone's id is sent as text.
        RequestBody zoneIdRequestBody = (pacJobZone != null) ? ApiRequester.createRequestBodyParam(Integer.toString(pacJobZone.getZoneId())) : null;

        ApiRequester.Request(ApiRequester.getService().uploadPacJobSignature(pacIdRequestBody, zoneIdRequestBody, typeRequestBody, signatureBody), PacJob.class, this.responseAsyncListener);
    }

    /**
     * Each outcome stores the returned job or the error message and then calls onPostExecute
     * directly to close the dialog and report.
     */
    private ResponseAsyncListener<PacJob> responseAsyncListener = new ResponseAsyncListener<PacJob>() {
        @Override
        public void OnSuccess(PacJob pacJobResult) {
            pacJob = pacJobResult;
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
    };
}
