/*
 * Shows one oil ticket of a job in a dialog and lets the driver and the gas station staff each
 * sign it. The dialog is inflated on the first show(), and every show() then calls displayData to
 * fill the views from the held ticket. For each signature, displayData offers a sign button while
 * it is unsigned; once signed, it shows the date underlined, and tapping it fetches and opens the
 * stored signature image. Signing opens a SignatureDialog tagged 1 for the driver or 2 for the
 * staff, and the accepted bitmap is uploaded in an AsyncTask. On success the returned ticket
 * replaces the held one, the views are refilled and an optional outside listener is told. A map
 * button opens the zone's location when the ticket has coordinates.
 */
package dev.ralvilin.dialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobOilTicket;
import dev.ralvilin.api.model.SignaturePath;
import dev.ralvilin.async.UploadOilTicketSignatureAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.signature.OnAcceptSignatureListeners;
import dev.ralvilin.plugin.signature.SignatureDialog;

public class OilTicketDetailDialog {
    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private PacJobOilTicket pacJobOilTicket;
    private PacJob pacJob;

    /**
     * Looked up once in initInstance and rewritten by each displayData call.
     */
    private TextView ticketNo, ticketDetail, ticketLitre, ticketRemark, ticketStationName, ticketSignatureDriverDate, ticketSignatureGasStationStaffDate;
    private ImageButton btnGoToStation, btnSignatureDriver, btnSignatureGasStationStaff;
    private Button btnClose;
    /**
     * Optional outside listener. It is told of an upload only after this dialog has refreshed
     * itself.
     */
    private UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded signatureUploadedListener;

    public OilTicketDetailDialog(AppCompatActivity activity, PacJob pacJob, PacJobOilTicket pacJobOilTicket) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJobOilTicket = pacJobOilTicket;
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams")
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_oil_ticket_detail, null);
        initInstance(v);
        builder.setView(v);
        alertDialog = builder.create();
        // Only the Close button or the back key close the dialog; a tap outside it does not.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View v) {
        ticketNo = (TextView) v.findViewById(R.id.ticketNo);
        ticketDetail = (TextView) v.findViewById(R.id.ticketDetail);
        ticketLitre = (TextView) v.findViewById(R.id.ticketLitre);
        ticketRemark = (TextView) v.findViewById(R.id.ticketRemark);
        ticketStationName = (TextView) v.findViewById(R.id.ticketStationName);
        ticketSignatureDriverDate = (TextView) v.findViewById(R.id.ticketSignatureDriverDate);
        ticketSignatureGasStationStaffDate = (TextView) v.findViewById(R.id.ticketSignatureGasStationStaffDate);

        btnGoToStation = (ImageButton) v.findViewById(R.id.btnGoToStation);
        btnSignatureDriver = (ImageButton) v.findViewById(R.id.btnSignatureDriver);
        btnSignatureGasStationStaff = (ImageButton) v.findViewById(R.id.btnSignatureGasStationStaff);
        btnClose = (Button) v.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Reads only pacJobOilTicket. If the ticket is null, the views keep their layout defaults. Any
     * exception is shown in an alert and its stack trace printed, and views set before the failure
     * keep their new text.
     */
    private void displayData() {
        try {
            if (BeanUtils.isNotEmpty(pacJobOilTicket)) {
                this.ticketNo.setText((!TextUtils.isEmpty(pacJobOilTicket.getTicketNumber())) ? pacJobOilTicket.getTicketNumber() : "-");
                this.ticketDetail.setText((!TextUtils.isEmpty(pacJobOilTicket.getTicketDetail())) ? pacJobOilTicket.getTicketDetail() : "-");
                // A value of zero or less shows "-". For example, 25 shows as "25 " followed by
                // the litre label.
                this.ticketLitre.setText((pacJobOilTicket.getTicketLiter() > 0) ? pacJobOilTicket.getTicketLiter() + " " + activity.getString(R.string.title_litre) : "-");
                this.ticketRemark.setText((!TextUtils.isEmpty(pacJobOilTicket.getTicketRemark())) ? pacJobOilTicket.getTicketRemark() : "-");

                /**
                 * Get station name with priority to the ticket name, falling back to the zone name
                 */
                String stationName;
                // For example, with an empty ticket name and a zone name of "North", "North" is
                // shown; if both are empty, "-" is shown.
                if (!TextUtils.isEmpty(pacJobOilTicket.getTicketName())) {
                    stationName = pacJobOilTicket.getTicketName();
                } else {
                    stationName = pacJobOilTicket.getTicketZoneName();
                }

                stationName = (!TextUtils.isEmpty(stationName)) ? stationName : "-";

                this.ticketStationName.setText(stationName);
                // Once a driver signature date exists, the sign button is hidden and the
                // underlined date becomes the way to view the signature.
                if (BeanUtils.isNotEmpty(pacJobOilTicket.getTicketSignatureDriverDate())) {
                    this.btnSignatureDriver.setVisibility(View.GONE);
                    SpannableString content = new SpannableString(DateUtils.formatDate(pacJobOilTicket.getTicketSignatureDriverDate(), AppConstant.APP_DATE_FORMAT));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    this.ticketSignatureDriverDate.setText(content);
                    // Type 1 is the driver here, matching the type that onClickSignatureDriver
                    // passes to the upload.
                    this.ticketSignatureDriverDate.setOnClickListener(new OnClickSignatureTimeListeners(pacJobOilTicket.getTicketId(), 1));
                } else {
                    // While unsigned, the button opens the signature pad and the date reads "-".
                    this.btnSignatureDriver.setOnClickListener(onClickSignatureDriver);
                    this.ticketSignatureDriverDate.setText("-");
                }

                // Same handling as the driver signature, using the issuer date and type 2 for the
                // gas station staff.
                if (BeanUtils.isNotEmpty(pacJobOilTicket.getTicketSignatureIssuerDate())) {
                    this.btnSignatureGasStationStaff.setVisibility(View.GONE);
                    SpannableString content = new SpannableString(DateUtils.formatDate(pacJobOilTicket.getTicketSignatureIssuerDate(), AppConstant.APP_DATE_FORMAT));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    this.ticketSignatureGasStationStaffDate.setText(content);
                    this.ticketSignatureGasStationStaffDate.setOnClickListener(new OnClickSignatureTimeListeners(pacJobOilTicket.getTicketId(), 2));
                } else {
                    this.btnSignatureGasStationStaff.setOnClickListener(onClickSignatureGasStationStaff);
                    this.ticketSignatureGasStationStaffDate.setText("-");
                }

                // The coordinates are passed to GoogleMapManager exactly as the ticket stores
                // them.
                if (BeanUtils.isNotEmpty(pacJobOilTicket.getTicketZoneLatLng())) {
                    btnGoToStation.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            GoogleMapManager.launchGoogleMapAppWithLocation(activity, pacJobOilTicket.getTicketZoneLatLng());
                        }
                    });
                } else {
                    // Without coordinates the navigation button is hidden.
                    btnGoToStation.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens the signature pad for the driver. The name field is disabled and not required, so only
     * the drawing is collected.
     */
    private OnOneClickListener onClickSignatureDriver = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            final SignatureDialog signatureDialog = new SignatureDialog(activity, new OnAcceptOilTicketSignatureListeners(1));
            signatureDialog.setCanceledOnTouchOutside(false);
            signatureDialog.setSignatureNameEnabled(false);
            signatureDialog.setSignatureNameRequired(false);
            signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title) + "\n" + activity.getString(R.string.title_driver));
            signatureDialog.show();
        }
    };

    /**
     * Same as the driver pad except for type 2 and the staff title.
     */
    private OnOneClickListener onClickSignatureGasStationStaff = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            final SignatureDialog signatureDialog = new SignatureDialog(activity, new OnAcceptOilTicketSignatureListeners(2));
            signatureDialog.setCanceledOnTouchOutside(false);
            signatureDialog.setSignatureNameEnabled(false);
            signatureDialog.setSignatureNameRequired(false);
            signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title) + "\n" + activity.getString(R.string.title_gas_station_staff));
            signatureDialog.show();
        }
    };

    /**
     * Carries the signature type, so one class serves both signers.
     */
    private class OnAcceptOilTicketSignatureListeners implements OnAcceptSignatureListeners {
        private int type;

        public OnAcceptOilTicketSignatureListeners(int type) {
            this.type = type;
        }

        @Override
        public void onAccept(Bitmap bitmap, String name, Bundle bundle) {
            // Name and bundle are ignored; only the bitmap is uploaded, with the job and the
            // current ticket. THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
            // instead of queuing behind them on the default serial executor.
            new UploadOilTicketSignatureAsyncTask(activity, pacJob, pacJobOilTicket, type, bitmap, onOilTicketSignatureUploaded)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Replacing the ticket before displayData lets a signature date in the returned ticket swap
     * the sign button for the clickable date.
     */
    private UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded onOilTicketSignatureUploaded = new UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded() {
        @Override
        public void uploadSuccess(PacJobOilTicket pacJobOilTicket) {
            OilTicketDetailDialog.this.pacJobOilTicket = pacJobOilTicket;
            displayData();
            if (signatureUploadedListener != null) {
                signatureUploadedListener.uploadSuccess(pacJobOilTicket);
            }
        }
    };

    /**
     * The id passed in and sent to the server as ticket_id is the ticket's own id.
     */
    private class OnClickSignatureTimeListeners extends OnOneClickListener {

        /**
         * Sent to the server together with the signature type to fetch the stored signature image.
         */
        private int ticketId;
        private int signatureType;

        public OnClickSignatureTimeListeners(int ticketId, int signatureType) {
            this.signatureType = signatureType;
            this.ticketId = ticketId;
        }

        /**
         * A progress dialog covers the request, and each of the three outcomes dismisses it before
         * showing anything else.
         */
        @Override
        public void onOneClick(View v) {
            DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.loading), false);
            // The signature type travels as a string, "1" or "2".
            ApiRequester.Request(ApiRequester.getService().getPacJobOilTicketSignaturePath(ticketId, Integer.toString(signatureType)), SignaturePath.class, new ResponseAsyncListener<SignaturePath>() {
                @Override
                public void OnSuccess(SignaturePath signaturePath) {
                    DialogUtils.dismissProgressDialog();
                    // A null response or an empty path is reported like an error, with a retry
                    // message.
                    if (BeanUtils.isNotNull(signaturePath) && !TextUtils.isEmpty(signaturePath.getPath())) {
                        // The returned path is relative and is appended to the server base address
                        // to form the image URL.
                        String imageUrl = HttpManager.getInstance().getServer() + signaturePath.getPath();
                        new ViewImageDialog(activity, imageUrl).show();
                    } else {
                        DialogUtils.showAlertDialog(
                                activity, activity.getString(R.string.title_error),
                                activity.getString(R.string.error_cannot_get_image_please_try_again));
                    }
                }

                @Override
                public void OnError(String errorMsg) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }

                @Override
                public void OnFailure(String errorMsg, Throwable throwable) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }
            });
        }
    }

    /**
     * displayData runs on every show(), so reopening reflects whichever ticket is held, including
     * one returned by an upload.
     */
    public void show() {
        if (alertDialog == null) {
            initialDialog();
        }

        alertDialog.show();
        displayData();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    public UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded getSignatureUploadedListener() {
        return signatureUploadedListener;
    }

    /**
     * Can be set or replaced at any time; an upload that finishes reads whatever listener is set
     * at that moment.
     */
    public void setSignatureUploadedListener(UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded signatureUploadedListener) {
        this.signatureUploadedListener = signatureUploadedListener;
    }
}
