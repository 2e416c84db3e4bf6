/*
 * Saves a signature bitmap as a temporary PNG and uploads it as a multipart request, together with
 * the oil ticket's pac and ticket ids and a signer type. doInBackground makes sure the app and
 * temp directories exist, then ImageUtils.saveImageFile writes the image and its callback calls
 * uploadSignature. The response listener stores the returned ticket and calls onPostExecute with
 * true or false. doInBackground itself returns null after starting the save, so the normal
 * AsyncTask completion does nothing. On success the temp file is deleted and the updated ticket
 * goes to OnOilTicketSignatureUploaded.
 */
package dev.ralvilin.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobOilTicket;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.ImageUtils;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadOilTicketSignatureAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    /**
     * Values for the signature type form field; the constructor accepts any int, and these two are
     * the named choices.
     */
    public static final int OIL_TICKET_TYPE_DRIVER = 1;
    public static final int OIL_TICKET_TYPE_GAS_STATION_STAFF = 2;

    private Activity activity;
    private Bitmap signature;
    private String errorMsg;
    private PacJob pacJob;
    /**
     * Replaced by the server's ticket on success, so the callback receives the updated ticket.
     */
    private PacJobOilTicket pacJobOilTicket;
    private OnOilTicketSignatureUploaded onOilTicketSignatureUploaded;
    private int signatureType;

    /**
     * Set by uploadSignature once the PNG path is known; it stays null if the save callback never
     * ran, and the delete step checks for that.
     */
    private File signatureFile;

    public UploadOilTicketSignatureAsyncTask(Activity activity,
                                             PacJob pacJob,
                                             PacJobOilTicket pacJobOilTicket,
                                             int signatureType,
                                             Bitmap signature,
                                             OnOilTicketSignatureUploaded onOilTicketSignatureUploaded) {
        this.activity = activity;
        this.signature = signature;
        this.pacJob = pacJob;
        this.pacJobOilTicket = pacJobOilTicket;
        this.signatureType = signatureType;
        this.onOilTicketSignatureUploaded = onOilTicketSignatureUploaded;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(this.activity, null, activity.getString(R.string.uploading), false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The name ends with the job's pac id. For example, id 42 gives DIR_APP_TMP + separator +
        // SIGNATURE_IMAGE_TEMP_FILE_NAME + "42" + EXTENSION_PNG, so a second upload for the same
        // job writes to the same path.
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

            // The upload starts from this callback, not after the call returns; when and on which
            // thread the callback runs depends on ImageUtils.
            ImageUtils.saveImageFile(this.activity, signatureTempTargetPath, signature, Bitmap.CompressFormat.PNG, new ImageUtils.OnImageGeneratedListeners() {
                @Override
                public void onImageGenerated(String tmpPath) {
                    uploadSignature(tmpPath);
                }
            });
            // Null tells onPostExecute to do nothing, which leaves the dialog open until the
            // response listener reports.
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg = ex.getMessage();
            // An exception while preparing directories or writing the image returns false, so
            // onPostExecute closes the dialog and shows the exception message.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if (isSuccess != null) {
            DialogUtils.dismissProgressDialog();
            if (!isSuccess) {
                // With an empty message no alert is shown, but the dialog is still closed.
                if (!TextUtils.isEmpty(errorMsg)) {
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }
            } else {
                try {
                    if (this.signatureFile != null) {
                        // The temp PNG is removed only after success and stays on disk after a
                        // failure; the result of delete is ignored.
                        this.signatureFile.delete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if(this.onOilTicketSignatureUploaded != null) {
                    this.onOilTicketSignatureUploaded.uploadSuccess(pacJobOilTicket);
                }
            }

            // super is reached only for true or false, never for the null pending result.
            super.onPostExecute(isSuccess);
        }
    }

    /**
     * Builds the multipart request: the image as the "signature" part under the file's own name,
     * plus the ticket pac id, ticket id and signatureType as plain values.
     */
    private void uploadSignature(String tmpPath) {
        signatureFile = new File(tmpPath);
        RequestBody signatureRequestBody = ApiRequester.createRequestBodyImage(signatureFile);
        MultipartBody.Part signatureBody = ApiRequester.createFormData("signature", signatureFile.getName(), signatureRequestBody);
        // Uses the ticket's pac id, while the temp file name above uses pacJob's pac id.
        RequestBody pacIdRequestBody = ApiRequester.createRequestBodyParam(Integer.toString(pacJobOilTicket.getTicketPacId()));
        RequestBody ticketIdRequestBody = ApiRequester.createRequestBodyParam(Integer.toString(pacJobOilTicket.getTicketId()));
        RequestBody typeRequestBody = ApiRequester.createRequestBodyParam(Integer.toString(signatureType));

        ApiRequester.Request(ApiRequester.getService().uploadPacJobOilTicketSignature(pacIdRequestBody, ticketIdRequestBody, typeRequestBody, signatureBody), PacJobOilTicket.class, this.responseAsyncListener);
    }

    /**
     * Each outcome first stores its result or message in the task's fields and then calls
     * onPostExecute directly, which closes the dialog and reports.
     */
    private ResponseAsyncListener<PacJobOilTicket> responseAsyncListener = new ResponseAsyncListener<PacJobOilTicket>() {
        @Override
        public void OnSuccess(PacJobOilTicket pacJobOilTicketResult) {
            pacJobOilTicket = pacJobOilTicketResult;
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

    /**
     * Implemented by callers to receive the ticket returned by the server after the signature is
     * stored.
     */
    public interface OnOilTicketSignatureUploaded {
        void uploadSuccess(PacJobOilTicket pacJobOilTicket);
    }
}
