/*
 * Sets the labels, visibility and click handlers of up to five buttons on a job screen, based on
 * the job's derived status and on whether the current user is a shipping user, and runs the flows
 * those buttons start. A caller first supplies the job, through the constructor or setPacJob, then
 * the buttons, breakpoint and callbacks, and only then calls manipulate(), which reads all of them
 * once. The handlers share the job, its status, one reusable SignatureDialog and one accept
 * listener that remembers which zone the next signature belongs to. Every signature flow stores
 * that zone, may pass through a distance warning, and ends in showSignatureDialog. Each network
 * step shows a progress dialog first and dismisses it in every response callback before notifying
 * the caller or showing an alert.
 */
package dev.ralvilin.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import dev.ralvilin.PacJobDetailActivity;
import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.CurrentAddress;
import dev.ralvilin.api.model.ObjectLocation;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.api.model.PacJobOption;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.async.ClosePacJobZoneAsyncTask;
import dev.ralvilin.async.UploadSignatureAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.dialog.CheckedInDialog;
import dev.ralvilin.dialog.InputMileageDialog;
import dev.ralvilin.dialog.LocationChoiceDialog;
import dev.ralvilin.listeners.OnPacJobDataChangedListener;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;
import dev.ralvilin.plugin.signature.OnAcceptSignatureListeners;
import dev.ralvilin.plugin.signature.SignatureDialog;

import java.util.List;

import org.parceler.Parcels;

/**
 * Holds the host activity and the job for one screen; the activity serves as the context for every
 * dialog, string lookup, result and navigation launch.
 */
public class PacJobButtonManager {

    /**
     * Host screen; the back handler sets its result and finishes it, and every dialog built here
     * is attached to it.
     */
    private AppCompatActivity activity;

    /**
     * Taken from UserManager.getInstance() in the constructor; its isShipping() switches the
     * action button to showing the vehicle's location and hides the signature and check-in
     * buttons.
     */
    private UserManager userManager;

    /**
     * May be null when the one-argument constructor is used; several handlers dereference it
     * without a check, so a job must be set before manipulate() runs or a button is clicked.
     */
    private PacJob pacJob;
    /**
     * Computed by DataUtils.getPacJobStatusCode only when the job is non-empty; otherwise it keeps
     * its earlier value, which starts as null. manipulate() and most handlers branch on it.
     */
    private PacJobStatusCode pacJobStatusCode;

    /**
     * Each button is optional; manipulate() skips any button that was never set.
     */
    private Button btnAction;
    private Button btnBack;
    private Button btnDetail;
    private Button btnCheckIn;
    private Button btnSignature;

    /**
     * One dialog is reused by every signature flow; its title, and in the multi-destination flow
     * its extra bundle, are overwritten before each show, so the previous flow's title stays until
     * something replaces it.
     */
    private SignatureDialog signatureDialog;

    /**
     * Passed to UploadSignatureAsyncTask when a signature is accepted.
     */
    private OnUploadSignatureSuccess onUploadSignatureSuccess;
    /**
     * Called with the locally updated job after a check-in succeeds on the server.
     */
    private OnCheckedInSuccess onCheckedInSuccess;
    /**
     * Called with the job returned by the server after a close succeeds; in the FINISHED state
     * manipulate() also shows the close button only when this callback is set.
     */
    private OnJobClosedSuccess onJobClosedSuccess;

    /**
     * Created once in the constructor and handed to the signature dialog; every signature flow
     * must store its target zone here before the dialog is shown, because acceptance uploads
     * against that stored zone.
     */
    private OnAcceptPacJobSignatureListeners onAcceptPacJobSignatureListeners;

    /**
     * Passed to ClosePacJobZoneAsyncTask when the user confirms closing a zone.
     */
    private ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener onPacJobZoneClosedListener;

    /**
     * Notified only after a zone's location update has replaced that zone in the job's zone list.
     */
    private OnPacJobDataChangedListener onPacJobDataChangedListener;

    /**
     * Direction-list entry that the check-in button targets; when it is null, a click shows an
     * error and manipulate() hides the check-in button in WAIT_SHIPPING.
     */
    private PacJobDirectionList breakpointToCheckIn;

    /**
     * Receives the job and the zone whose signature was uploaded.
     */
    public interface OnUploadSignatureSuccess {
        void uploadSuccess(PacJob pacJob, PacJobZone pacJobZone);
    }

    /**
     * Receives the job after its matching direction entry has been flagged as checked in.
     */
    public interface OnCheckedInSuccess {
        void checkedIn(PacJob pacJob);
    }

    /**
     * Receives the job object returned by the close request, not the manager's own field.
     */
    public interface OnJobClosedSuccess {
        void jobClosed(PacJob pacJob);
    }

    /**
     * Returns the current job to the caller with RESULT_OK, so local changes such as a check-in
     * flag travel back, then finishes the screen.
     */
    private OnOneClickListener onClickBackListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(AppConstant.BUNDLE_KEY_PACJOB, Parcels.wrap(pacJob));
            activity.setResult(Activity.RESULT_OK, returnIntent);

            activity.finish();
        }
    };

    /**
     * Opens the detail screen with the current job wrapped as a Parcelable in the bundle.
     */
    private OnOneClickListener onClickDetailListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(AppConstant.BUNDLE_KEY_PACJOB, Parcels.wrap(pacJob));

            // The opening activity receives this request code back in onActivityResult.
            AppUtils.startNewActivityWithResult(activity, PacJobDetailActivity.class, bundle, AppConstant.REQUEST_CODE_DETAIL);
        }
    };

    /**
     * Multi-destination signature entry point; the user picks a zone in LocationChoiceDialog,
     * which reports it to onLocationSelectedForSignature.
     */
    private OnOneClickListener onClickSignatureForMultiDest = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            new LocationChoiceDialog(activity, pacJob, onLocationSelectedForSignature, true).show();
        }
    };

    /**
     * An empty selection is ignored. Otherwise the zone is stored for the upload and placed in the
     * dialog's bundle, the title gets a receiver or sender suffix from the zone type, and the
     * distance check decides whether a warning comes before the signature dialog.
     */
    private LocationChoiceDialog.OnLocationSelected onLocationSelectedForSignature = new LocationChoiceDialog.OnLocationSelected() {
        @Override
        public void onSelected(PacJobZone pacJobZone) {
            if (BeanUtils.isNotEmpty(pacJobZone)) {
                // Must happen before the distance check, because the check may show the signature
                // dialog straight away, and acceptance uploads against the stored zone.
                onAcceptPacJobSignatureListeners.setPacJobZone(pacJobZone);

                Bundle bundle = new Bundle();
                bundle.putParcelable(AppConstant.BUNDLE_KEY_PACJOB_ZONE, Parcels.wrap(pacJobZone));

                signatureDialog.putExtraBundle(bundle);

                // zone type 1 is a shipping zone, signed by the receiver
                signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title)
                        + (pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING ? activity.getString(R.string.receiver) : activity.getString(R.string.sender)));

                checkDistanceBetweenUserAndPacJobZone(pacJobZone);
            }
        }
    };

    /**
     * Single-destination signature: the next unsigned zone for the current status is looked up and
     * stored for the upload. The title gets a sender suffix in WAIT_RECEIVE and a receiver suffix
     * in WAIT_SHIPPING; any other status keeps the previous title.
     */
    private OnOneClickListener onClickSignature = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            PacJobZone pacJobZone = DataUtils.getNextUnSignaturedPacJobZoneByPacJobStatusCode(pacJob.getPacjobZone(), pacJobStatusCode);
            onAcceptPacJobSignatureListeners.setPacJobZone(pacJobZone);

            switch (pacJobStatusCode) {
                case WAIT_RECEIVE:
                    signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title) + activity.getString(R.string.sender));
                    break;
                case WAIT_SHIPPING:
                    signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title) + activity.getString(R.string.receiver));
                    break;
            }

            // Only the shipping-side signature is checked against the zone's distance; the
            // receive-side signature opens the dialog at once.
            if (pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {
                checkDistanceBetweenUserAndPacJobZone(pacJobZone);
            } else {
                showSignatureDialog();
            }
        }
    };

    /**
     * Shipping users always get the vehicle's current location, whatever the status. For other
     * users, WAIT_CONFIRM opens a confirmer signature, WAIT_RECEIVE and WAIT_SHIPPING offer
     * navigation, and the two closing statuses offer to close the last signed zone. Any other
     * status does nothing on click.
     */
    private OnOneClickListener onClickAction = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (userManager.isShipping()) {
                if (BeanUtils.isNotEmpty(pacJob)) {
                    showVehicleCurrentLocation(pacJob.getObjectId());
                }
            } else {
                switch (pacJobStatusCode) {
                    case WAIT_CONFIRM:
                        // The accept listener's zone is not set in this branch, so the upload
                        // receives whatever zone it last held, or null if none was stored.
                        signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title) + activity.getString(R.string.job_confirmer));
                        showSignatureDialog();
                        break;
                    case WAIT_RECEIVE:
                    case WAIT_SHIPPING:
                        showConfirmNavigation();
                        break;
                    case WAIT_RECEIVE_CLOSE:
                    case WAIT_SHIPPING_CLOSE:
                        // Each closing status maps back to the status whose zone was last signed.
                        // This pairs the closing step with the zone it closes and picks the
                        // matching CONFIRM_CLOSING option flag.
                        PacJobStatusCode expectPacJobStatusCode = pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE_CLOSE ? PacJobStatusCode.WAIT_RECEIVE : PacJobStatusCode.WAIT_SHIPPING;
                        // Picks the CONFIRM_CLOSING flag that matches the closing phase, for
                        // example the after-receive flag when the status is WAIT_RECEIVE_CLOSE.
                        String configFlag = pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE_CLOSE ? PacJobOption.CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_RECEIVE : PacJobOption.CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_SHIPPING;

                        // Finds the zone most recently signed in the phase being closed; this is
                        // the zone that the close request will target.
                        PacJobZone signaturedZone = DataUtils.getLastSignaturedPacJobZoneByPacJobStatusCode(pacJob, expectPacJobStatusCode);
                        PacJobOption pacJobOption = DataUtils.getPacjobOptionByConfigKey(pacJob, PacJobOption.CONFIG_KEY_CONFIRM_CLOSING_ZONE, configFlag);

                        // Both the option and the signed zone must exist; if either lookup returns
                        // null, the click produces no dialog and no feedback.
                        if (pacJobOption != null && signaturedZone != null) {
                            String title = pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE_CLOSE ? activity.getString(R.string.title_zone_receive) : activity.getString(R.string.title_zone_shipping);
                            // The zone name fills the second placeholder; an empty name becomes an
                            // empty string, so the message never shows the text "null".
                            String alert = String.format(activity.getString(R.string.confirm_close_pacjob_zone), title, !TextUtils.isEmpty(signaturedZone.getZoneName()) ? signaturedZone.getZoneName() : "");

                            DialogUtils.showConfirmDialog(
                                    activity,
                                    alert,
                                    new DialogUtils.OnOneClickListener() {
                                        @Override
                                        public void onOneClick(DialogInterface dialog, int which) {
                                            // Closes the zone in the background on the thread
                                            // pool; the result reaches the caller through
                                            // onPacJobZoneClosedListener.
                                            new ClosePacJobZoneAsyncTask(
                                                    activity,
                                                    pacJob,
                                                    signaturedZone,
                                                    pacJobOption,
                                                    pacJobStatusCode,
                                                    onPacJobZoneClosedListener
                                            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    },
                                    new DialogUtils.OnOneClickListener() {
                                        @Override
                                        public void onOneClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },
                                    activity.getString(R.string.confirm),
                                    activity.getString(R.string.cancel)
                            );
                        }
                        break;
                }
            }
        }
    };

    /**
     * Multi-destination navigation: the user picks a zone, and onLocationSelectedForNavigator asks
     * for confirmation before launching the map.
     */
    private OnOneClickListener onClickActionForMultiDest = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            new LocationChoiceDialog(activity, pacJob, onLocationSelectedForNavigator).show();
        }
    };

    /**
     * An empty selection is ignored. The zone's name, or its detail when the name is empty, fills
     * a confirmation that uses the shipping or receive wording according to the zone type.
     */
    private LocationChoiceDialog.OnLocationSelected onLocationSelectedForNavigator = new LocationChoiceDialog.OnLocationSelected() {
        @Override
        public void onSelected(PacJobZone pacJobZone) {
            if (BeanUtils.isNotEmpty(pacJobZone)) {
                String zoneName = !TextUtils.isEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : pacJobZone.getZoneDetail();
                String message = pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING
                        ? String.format(activity.getString(R.string.confirm_navigate_to_location_shipping_2), zoneName)
                        : String.format(activity.getString(R.string.confirm_navigate_to_location_receive_2), zoneName);

                DialogUtils.showConfirmDialog(
                        activity,
                        message,
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                // The origin is whatever the shared tracker reports when Yes is
                                // tapped; only the destination is checked for emptiness.
                                String originLatLng = BaseActivity.getLocationTracker().getLocation();
                                String destinationLatLng = pacJobZone.getZonePoint();

                                // A zone with no stored point cannot be navigated to, so an error
                                // alert is shown instead of launching the map.
                                if (!TextUtils.isEmpty(destinationLatLng)) {
                                    GoogleMapManager.launchGoogleMapAppWithNavigation(activity, originLatLng, destinationLatLng);
                                } else {
                                    DialogUtils.showAlertDialog(
                                            activity,
                                            activity.getString(R.string.title_error),
                                            activity.getString(R.string.error_cannot_get_target_location)
                                    );
                                }
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        activity.getString(R.string.yes),
                        activity.getString(R.string.no)
                );
            }
        }
    };

    /**
     * The check-in flow needs a target breakpoint and a current location. After the user confirms,
     * it sends the breakpoint's direction id, list order and current position to the server. On
     * success it flags the matching local entry, notifies the caller and shows where the check-in
     * happened; on error or failure it only shows an alert.
     */
    private OnOneClickListener onClickCheckIn = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (BeanUtils.isNotNull(breakpointToCheckIn)) {
                final String currentLatlng = BaseActivity.getLocationTracker().getLocation();

                // Without a tracker location there is nothing to send, so the user gets an error
                // alert instead of the confirmation.
                if (BeanUtils.isNotNull(currentLatlng)) {
                    LocationTracker.calculateDistance(currentLatlng, breakpointToCheckIn.getDirectionLatLng());
                    // The confirmation names the breakpoint by its address and falls back to its
                    // raw coordinates when the address is empty.
                    final String destination = !TextUtils.isEmpty(breakpointToCheckIn.getDirectionAddress()) ? breakpointToCheckIn.getDirectionAddress() : breakpointToCheckIn.getDirectionLatLng();

                    String message = String.format(activity.getString(R.string.confirm_check_in), destination);

                    DialogUtils.showConfirmDialog(
                            activity,
                            message,
                            new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialog, int which) {
                                    // The progress dialog opened here is dismissed in each of the
                                    // three response callbacks below.
                                    DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.checking_in), false);

                                    ApiRequester.Request(ApiRequester
                                            .getService()
                                            .checkInBreakPoint(breakpointToCheckIn.getDirectionId(), breakpointToCheckIn.getDirectionListOrder(), currentLatlng),
                                            CurrentAddress.Address.class, new ResponseAsyncListener<CurrentAddress.Address>() {
                                        @Override
                                        public void OnSuccess(CurrentAddress.Address address) {
                                            // Only the first direction's list is searched. An
                                            // entry matches when both its direction id and its
                                            // list order equal the breakpoint's; the first match
                                            // is flagged with 1 and the loop stops. If nothing
                                            // matches, the job is unchanged but the callback and
                                            // dialog still run.
                                            if (BeanUtils.isNotNull(pacJob.getPacjobDirection())
                                                    && BeanUtils.isNotNull(pacJob.getPacjobDirection().get(0))
                                                    && BeanUtils.isNotNull(pacJob.getPacjobDirection().get(0).getDirectionList())) {
                                                for (int i = 0; i < pacJob.getPacjobDirection().get(0).getDirectionList().size(); i++) {
                                                    if (pacJob.getPacjobDirection().get(0).getDirectionList().get(i).getDirectionId() == breakpointToCheckIn.getDirectionId()
                                                            && pacJob.getPacjobDirection().get(0).getDirectionList().get(i).getDirectionListOrder() == breakpointToCheckIn.getDirectionListOrder()) {

                                                        pacJob.getPacjobDirection().get(0).getDirectionList().get(i).setDirectionCheckIn(1);
                                                        break;
                                                    }
                                                }
                                            }

                                            // The caller receives the same job object that was
                                            // just mutated, not a server copy.
                                            if (onCheckedInSuccess != null) {
                                                onCheckedInSuccess.checkedIn(pacJob);
                                            }

                                            DialogUtils.dismissProgressDialog();

                                            // The check-in location is the server's short address
                                            // when one came back, otherwise the coordinates that
                                            // were sent. The target is the breakpoint's address,
                                            // or its coordinates when the address is empty.
                                            new CheckedInDialog(
                                                    activity,
                                                    BeanUtils.isNotEmpty(address) ? address.getShortAddress() : currentLatlng,
                                                    BeanUtils.isNotEmpty(breakpointToCheckIn.getDirectionAddress()) ? breakpointToCheckIn.getDirectionAddress() : breakpointToCheckIn.getDirectionLatLng()
                                            ).show();
                                        }

                                        @Override
                                        public void OnError(String message) {
                                            DialogUtils.dismissProgressDialog();

                                            DialogUtils.showAlertDialog(
                                                    activity,
                                                    activity.getString(R.string.title_error),
                                                    message
                                            );
                                        }

                                        @Override
                                        public void OnFailure(String message, Throwable t) {
                                            DialogUtils.dismissProgressDialog();

                                            DialogUtils.showAlertDialog(
                                                    activity,
                                                    activity.getString(R.string.title_error),
                                                    message
                                            );
                                        }
                                    });
                                }
                            },
                            new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            activity.getString(R.string.confirm),
                            activity.getString(R.string.cancel)
                    );
                } else {
                    DialogUtils.showAlertDialog(
                            activity,
                            null,
                            activity.getString(R.string.error_cannot_check_in_user_location_not_found)
                    );
                }
            } else {
                DialogUtils.showAlertDialog(
                        activity,
                        activity.getString(R.string.title_error),
                        activity.getString(R.string.error_cannot_check_in_next_breakpoint_not_found)
                );
            }
        }
    };

    /**
     * Asks the user to confirm closing the job, naming it by transport order number, and on
     * confirm runs triggerCloseJob(). When there is no job, nothing happens.
     */
    private OnOneClickListener onClickPacJobClose = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (pacJob != null) {
                String message = String.format(activity.getString(R.string.confirm_close_job), pacJob.getTransportOrderNo());

                DialogUtils.showConfirmDialog(
                        activity,
                        message,
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                triggerCloseJob();
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        activity.getString(R.string.confirm),
                        activity.getString(R.string.cancel)
                );
            }
        }
    };

    /**
     * Starts without a job: the status stays null and the signature dialog's bundle wraps null
     * until a job is supplied.
     */
    public PacJobButtonManager(AppCompatActivity activity) {
        this(activity, null);
    }

    /**
     * The accept listener is created before the dialog because the dialog is built around it. The
     * status is derived only for a non-empty job.
     */
    public PacJobButtonManager(AppCompatActivity activity, PacJob pacJob) {
        this.activity = activity;
        this.pacJob = pacJob;

        this.onAcceptPacJobSignatureListeners = new OnAcceptPacJobSignatureListeners();

        if (BeanUtils.isNotEmpty(this.pacJob)) {
            this.pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
        }

        Bundle bundle = new Bundle();
        // The bundle is built once here; a later setPacJob does not rebuild it.
        bundle.putParcelable(AppConstant.BUNDLE_KEY_PACJOB, Parcels.wrap(this.pacJob));

        // The dialog cannot be dismissed by touching outside it, and it neither shows nor requires
        // a signer name.
        signatureDialog = new SignatureDialog(activity, onAcceptPacJobSignatureListeners, bundle);
        signatureDialog.setCanceledOnTouchOutside(false);
        signatureDialog.setSignatureNameEnabled(false);
        signatureDialog.setSignatureNameRequired(false);

        this.userManager = UserManager.getInstance();
    }

    /**
     * A null or empty job is stored but leaves the previous status in place. Button state is not
     * refreshed; call manipulate() again afterwards.
     */
    public void setPacJob(PacJob pacJob) {
        this.pacJob = pacJob;

        if (BeanUtils.isNotEmpty(this.pacJob)) {
            this.pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
        }
    }

    public PacJob getPacJob() {
        return pacJob;
    }

    public PacJobStatusCode getPacJobStatusCode() {
        return pacJobStatusCode;
    }

    public Button getBtnAction() {
        return btnAction;
    }

    public void setBtnAction(Button btnAction) {
        this.btnAction = btnAction;
    }

    public Button getBtnBack() {
        return btnBack;
    }

    public void setBtnBack(Button btnBack) {
        this.btnBack = btnBack;
    }

    public Button getBtnDetail() {
        return btnDetail;
    }

    public void setBtnDetail(Button btnDetail) {
        this.btnDetail = btnDetail;
    }

    public Button getBtnCheckIn() {
        return btnCheckIn;
    }

    public void setBtnCheckIn(Button btnCheckIn) {
        this.btnCheckIn = btnCheckIn;
    }

    /**
     * Sets the check-in target together with the button; manipulate() reads the target to decide
     * visibility, so call this before it.
     */
    public void setBtnCheckIn(Button btnCheckIn, PacJobDirectionList nextBreakpointToCheckin) {
        this.btnCheckIn = btnCheckIn;
        this.breakpointToCheckIn = nextBreakpointToCheckin;
    }

    public Button getBtnSignature() {
        return btnSignature;
    }

    public void setBtnSignature(Button btnSignature) {
        this.btnSignature = btnSignature;
    }

    /**
     * Stores the upload callback together with the button; the accept listener reads the field
     * when a signature is accepted, so it can also be set later.
     */
    public void setBtnSignature(Button btnSignature, OnUploadSignatureSuccess onUploadSignatureSuccess) {
        this.btnSignature = btnSignature;
        this.onUploadSignatureSuccess = onUploadSignatureSuccess;
    }

    /**
     * Besides being the close callback, a non-null value is one of the conditions for showing the
     * close button in the FINISHED state, so set it before manipulate().
     */
    public void setOnJobClosedSuccess(OnJobClosedSuccess onJobClosedSuccess) {
        this.onJobClosedSuccess = onJobClosedSuccess;
    }

    public OnUploadSignatureSuccess getOnUploadSignatureSuccess() {
        return onUploadSignatureSuccess;
    }

    public void setOnUploadSignatureSuccess(OnUploadSignatureSuccess onUploadSignatureSuccess) {
        this.onUploadSignatureSuccess = onUploadSignatureSuccess;
    }

    public OnCheckedInSuccess getOnCheckedInSuccess() {
        return onCheckedInSuccess;
    }

    public void setOnCheckedInSuccess(OnCheckedInSuccess onCheckedInSuccess) {
        this.onCheckedInSuccess = onCheckedInSuccess;
    }

    public ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener getOnPacJobZoneClosedListener() {
        return onPacJobZoneClosedListener;
    }

    /**
     * Forwarded to ClosePacJobZoneAsyncTask only when a zone close is confirmed, so it can be set
     * at any time before that click.
     */
    public void setOnPacJobZoneClosedListener(ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener onPacJobZoneClosedListener) {
        this.onPacJobZoneClosedListener = onPacJobZoneClosedListener;
    }

    public OnPacJobDataChangedListener getOnPacJobDataChangedListener() {
        return onPacJobDataChangedListener;
    }

    /**
     * Notified after a zone's location is updated on the server and replaced in the job's list.
     */
    public void setOnPacJobDataChangedListener(OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
    }

    /**
     * Back, detail and check-in listeners are attached whenever those buttons exist. The status
     * branch then sets the label, visibility and listener of the action, signature and check-in
     * buttons. Buttons a branch does not touch keep their earlier state, so repeated calls only
     * overwrite what the new branch sets.
     */
    public void manipulate() {
        if (btnBack != null) {
            btnBack.setOnClickListener(onClickBackListeners);
        }

        if (btnDetail != null) {
            btnDetail.setOnClickListener(onClickDetailListeners);
        }

        if (btnCheckIn != null) {
            btnCheckIn.setOnClickListener(onClickCheckIn);
        }

        // Switching on a null status throws, so a non-empty job must have been supplied before
        // this call.
        switch (pacJobStatusCode) {
            case WAIT_RECEIVE:
            case WAIT_SHIPPING:
                if (btnAction != null) {
                    btnAction.setVisibility(View.VISIBLE);

                    // Shipping users get the location-watch label and the same listener as in
                    // WAIT_CONFIRM, whose shipping path shows the vehicle's current location.
                    if (userManager.isShipping()) {
                        btnAction.setOnClickListener(onClickAction);
                        btnAction.setText(activity.getString(R.string.title_watch_vehicle_location));
                    } else {
                        // Multi-destination jobs let the user choose among several zones, so the
                        // button opens the zone picker instead of navigating to a single zone.
                        if (pacJob.isMultiDest()) {
                            btnAction.setOnClickListener(onClickActionForMultiDest);
                            btnAction.setText(activity.getString(R.string.navigator));
                        } else {
                            btnAction.setOnClickListener(onClickAction);

                            // Single-destination wording follows the phase: receive location in
                            // WAIT_RECEIVE, shipping location in WAIT_SHIPPING.
                            if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {
                                btnAction.setText(activity.getString(R.string.title_go_to_location_receive));
                            } else {
                                btnAction.setText(activity.getString(R.string.title_go_to_location_shipping));

                            }
                        }
                    }
                }

                // Shipping users never sign; others get either the zone picker or the direct
                // sender or receiver signature, depending on whether the job has multiple
                // destinations.
                if (btnSignature != null) {
                    if (userManager.isShipping()) {
                        btnSignature.setVisibility(View.GONE);
                    } else {
                        btnSignature.setVisibility(View.VISIBLE);

                        if (pacJob.isMultiDest()) {
                            btnSignature.setOnClickListener(onClickSignatureForMultiDest);
                            btnSignature.setText(activity.getString(R.string.title_fill_signature));
                        } else {

                            btnSignature.setOnClickListener(onClickSignature);

                            if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {
                                btnSignature.setText(activity.getString(R.string.title_signature_sender));
                            } else {
                                btnSignature.setText(activity.getString(R.string.title_signature_receiver));
                            }
                        }
                    }
                }

                // Check-in ends up visible only for a non-shipping user in WAIT_SHIPPING with a
                // non-empty breakpoint; in WAIT_RECEIVE and in every other case it is hidden.
                if (btnCheckIn != null) {
                    btnCheckIn.setVisibility(View.VISIBLE);

                    if (userManager.isShipping()) {
                        btnCheckIn.setVisibility(View.GONE);
                    } else if (pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING && BeanUtils.isNotEmpty(breakpointToCheckIn)) {
                        btnCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        btnCheckIn.setVisibility(View.GONE);
                    }
                }

                break;

            // Both closing statuses route the action button to onClickAction, whose closing branch
            // confirms and closes the last signed zone; for shipping users the same listener takes
            // its vehicle-location branch.
            case WAIT_SHIPPING_CLOSE:
            case WAIT_RECEIVE_CLOSE:
                if (btnAction != null) {
                    btnAction.setVisibility(View.VISIBLE);
                    btnAction.setOnClickListener(onClickAction);

                    if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE_CLOSE) {
                        btnAction.setText(activity.getString(R.string.title_pacjob_close_receive));
                    } else {
                        btnAction.setText(activity.getString(R.string.title_pacjob_close_shipping));
                    }
                }

                if (btnCheckIn != null) {
                    btnCheckIn.setVisibility(View.GONE);
                }

                if (btnSignature != null) {
                    btnSignature.setVisibility(View.GONE);
                }
                break;

            // Outside the FINISHED state the mileage check is not used; here it matters as one of
            // the close-button conditions below.
            case FINISHED:
                if (btnAction != null) {
                    btnAction.setText(activity.getString(R.string.title_pacjob_close));

                    // The close button appears only when a close callback is set, the user is not
                    // a shipping user, the job is non-empty and its mileage check-out is empty.
                    if (onJobClosedSuccess != null && !UserManager.getInstance().isShipping() && BeanUtils.isNotEmpty(pacJob) && TextUtils.isEmpty(pacJob.getMileageCheckOut())) {
                        btnAction.setVisibility(View.VISIBLE);
                        btnAction.setOnClickListener(onClickPacJobClose);
                    } else {
                        btnAction.setVisibility(View.GONE);
                        // Clearing the listener means a hidden button left over from an earlier
                        // call cannot start a close.
                        btnAction.setOnClickListener(null);
                    }
                }

                if (btnSignature != null) {
                    btnSignature.setVisibility(View.GONE);
                }

                if (btnCheckIn != null) {
                    btnCheckIn.setVisibility(View.GONE);
                }

                break;

            // Closed and cancelled jobs offer no actions; only back and detail keep their
            // listeners.
            case CLOSED:
            case CANCELLED:
                if (btnAction != null) {
                    btnAction.setText(null);
                    btnAction.setVisibility(View.GONE);
                }

                if (btnSignature != null) {
                    btnSignature.setVisibility(View.GONE);
                }

                if (btnCheckIn != null) {
                    btnCheckIn.setVisibility(View.GONE);
                }

                break;

            // Shipping users see the vehicle-location label; others confirm the job, which opens
            // the confirmer signature.
            case WAIT_CONFIRM:
                if (btnAction != null) {
                    btnAction.setOnClickListener(onClickAction);
                    btnAction.setVisibility(View.VISIBLE);

                    if (userManager.isShipping()) {
                        btnAction.setText(activity.getString(R.string.title_watch_vehicle_location));
                    } else {
                        btnAction.setText(activity.getString(R.string.confirm_job));
                    }
                }

                if (btnSignature != null) {
                    btnSignature.setVisibility(View.GONE);
                }

                if (btnCheckIn != null) {
                    btnCheckIn.setVisibility(View.GONE);
                }

                break;

            // The only branch that also hides the detail button.
            default:
                if (btnAction != null) {
                    btnAction.setVisibility(View.GONE);
                }

                if (btnSignature != null) {
                    btnSignature.setVisibility(View.GONE);
                }

                if (btnCheckIn != null) {
                    btnCheckIn.setVisibility(View.GONE);
                }

                if (btnDetail != null) {
                    btnDetail.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Bridges the signature dialog to the upload. The zone is stored by whichever flow opens the
     * dialog, and onAccept starts the upload with the manager's current job, that zone, the drawn
     * bitmap and the upload callback.
     */
    private class OnAcceptPacJobSignatureListeners implements OnAcceptSignatureListeners {

        private PacJobZone pacJobZone;

        public OnAcceptPacJobSignatureListeners() {

        }

        public PacJobZone getPacJobZone() {
            return pacJobZone;
        }

        public void setPacJobZone(PacJobZone pacJobZone) {
            this.pacJobZone = pacJobZone;
        }

        /**
         * Runs on the thread pool so several uploads can proceed in parallel; progress and errors
         * are handled inside UploadSignatureAsyncTask.
         */
        @Override
        public void onAccept(Bitmap signaturedBitmap, String extraData, Bundle dataBundle) {
            new UploadSignatureAsyncTask(
                    activity,
                    pacJob,
                    pacJobZone,
                    signaturedBitmap,
                    onUploadSignatureSuccess
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * No-op when no listener is registered.
     */
    private void notifyPacJobDataChanged() {
        if (onPacJobDataChangedListener != null) {
            onPacJobDataChangedListener.onPacJobChanged(pacJob);
        }
    }

    /**
     * A zone with no stored point skips the check and opens the signature dialog. Otherwise the
     * tracker location is compared with the zone point, and a distance strictly greater than
     * AppConstant.DEFAULT_DISTANCE_FOR_SIGNATURE triggers the caution dialog; a distance equal to
     * the limit proceeds straight to signing.
     */
    private void checkDistanceBetweenUserAndPacJobZone(PacJobZone pacJobZone) {
        String zoneLatLng = pacJobZone.getZonePoint();

        if (!TextUtils.isEmpty(zoneLatLng)) {
            String currentLatLng = BaseActivity.getLocationTracker().getLocation();
            float distance = LocationTracker.calculateDistance(currentLatLng, zoneLatLng);

            // warn when the user is more than 300 meters away from the zone
            if (distance > AppConstant.DEFAULT_DISTANCE_FOR_SIGNATURE) {
                showCautionFarFromPacJobZoneLocation(pacJobZone, distance);
            } else {
                showSignatureDialog();
            }
        } else {
            showSignatureDialog();
        }
    }

    /**
     * The warning names the zone, by its name or else its detail, and shows the distance divided
     * by 1000 with 2 as the digit argument; for example 1250 becomes 1.25. On confirm, a shipping
     * zone with the POI-update option enabled is offered a location update, and every other case
     * opens the signature dialog. Cancel closes the warning without signing.
     */
    private void showCautionFarFromPacJobZoneLocation(final PacJobZone pacJobZone, final float distance) {
        String zoneName = !TextUtils.isEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : pacJobZone.getZoneDetail();
        String message = String.format(
                activity.getString(R.string.confirm_signature_when_far_from_location),
                zoneName,
                DataUtils.convertNumberToCommaFormat(distance / 1000f, 2)
        );

        DialogUtils.showConfirmDialog(
                activity,
                activity.getString(R.string.title_caution) + "\n\n" + message,
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        if (pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING) {
                            if (!DataUtils.checkPacJobOptionEnabled(pacJob, PacJobOption.CONFIG_KEY_UPDATE_POI_SHIPPING)) {
                                showSignatureDialog();
                            } else {
                                showConfirmChangeZoneLocation(pacJobZone);
                            }
                        } else {
                            showSignatureDialog();
                        }
                    }
                },
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                },
                activity.getString(R.string.confirm),
                activity.getString(R.string.cancel)
        );
    }

    /**
     * Both answers lead to signing: Not update opens the signature dialog directly, while Update
     * sends the tracker's position as the zone's new location and opens the signature dialog once
     * the success alert is acknowledged. On an error or failure the user only sees an alert and no
     * signature dialog.
     */
    private void showConfirmChangeZoneLocation(final PacJobZone pacJobZone) {
        String message = String.format(
                activity.getString(R.string.confirm_update_pacjob_zone_location),
                (pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING ? activity.getString(R.string.title_zone_shipping) : activity.getString(R.string.title_zone_receive)),
                !TextUtils.isEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : pacJobZone.getZoneDetail()
        );

        DialogUtils.showConfirmDialog(
                activity,
                message,
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.updating), false);

                        String locationString = BaseActivity.getLocationTracker().getLocation();

                        ApiRequester.Request(ApiRequester.getService().updatePacJobZoneLocation(
                                pacJob.getPacId(),
                                pacJobZone.getZoneId(),
                                locationString
                        ), PacJobZone.class, new ResponseAsyncListener<PacJobZone>() {
                            @Override
                            public void OnSuccess(PacJobZone pacJobZone) {
                                DialogUtils.dismissProgressDialog();

                                // The local zone with the same id is replaced by the server's
                                // copy, first match only, and listeners are notified. If the
                                // response or the local list is empty, nothing is replaced but the
                                // success alert is still shown.
                                if (BeanUtils.isNotEmpty(pacJobZone) && BeanUtils.isNotEmpty(pacJob.getPacjobZone())) {
                                    for (int i = 0; i < pacJob.getPacjobZone().size(); i++) {
                                        PacJobZone jobZone = pacJob.getPacjobZone().get(i);

                                        if (jobZone != null) {
                                            if (jobZone.getZoneId() == pacJobZone.getZoneId()) {
                                                pacJob.getPacjobZone().set(i, pacJobZone);
                                                break;
                                            }
                                        }
                                    }

                                    notifyPacJobDataChanged();
                                }

                                DialogUtils.showAlertDialog(
                                        activity,
                                        null,
                                        activity.getString(R.string.alert_location_updated),
                                        new DialogUtils.OnOneClickListener() {
                                            @Override
                                            public void onOneClick(DialogInterface dialog, int which) {
                                                showSignatureDialog();
                                            }
                                        }
                                );
                            }

                            @Override
                            public void OnError(String error) {
                                DialogUtils.dismissProgressDialog();

                                DialogUtils.showAlertDialog(
                                        activity,
                                        activity.getString(R.string.title_error),
                                        error
                                );
                            }

                            @Override
                            public void OnFailure(String error, Throwable t) {
                                DialogUtils.dismissProgressDialog();

                                DialogUtils.showAlertDialog(
                                        activity,
                                        activity.getString(R.string.title_error),
                                        error
                                );
                            }
                        });
                    }
                },
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        showSignatureDialog();
                    }
                },
                activity.getString(R.string.title_update),
                activity.getString(R.string.title_not_update)
        );
    }

    /**
     * Single-destination navigation: the wording follows the status, and on Yes the first zone
     * whose type matches the phase (a shipping zone in WAIT_SHIPPING, a receive zone in
     * WAIT_RECEIVE) becomes the destination. With no matching zone or an empty point, an error
     * alert is shown instead of the map.
     */
    private void showConfirmNavigation() {
        String message = pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING
                ? activity.getString(R.string.confirm_navigate_to_location_shipping)
                : activity.getString(R.string.confirm_navigate_to_location_receive);

        DialogUtils.showConfirmDialog(
                activity,
                message,
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        String originLatLng = BaseActivity.getLocationTracker().getLocation();
                        // Stays empty when no zone matches, which routes to the error alert below.
                        String destinationLatLng = "";

                        List<PacJobZone> pacJobZoneList = pacJob.getPacjobZone();

                        if (BeanUtils.isNotNull(pacJobZoneList) && pacJobZoneList.size() > 0) {
                            // zone type 1 is shipping, 0 is receive
                            for (PacJobZone zone : pacJobZoneList) {
                                if (BeanUtils.isNotNull(zone)
                                        && ((zone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING && pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING)
                                        || (zone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE && pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE))) {
                                    destinationLatLng = zone.getZonePoint();
                                    break;
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(destinationLatLng)) {
                            GoogleMapManager.launchGoogleMapAppWithNavigation(activity, originLatLng, destinationLatLng);
                        } else {
                            DialogUtils.showAlertDialog(
                                    activity,
                                    activity.getString(R.string.title_error),
                                    activity.getString(R.string.error_cannot_get_target_location)
                            );
                        }
                    }
                },
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getString(R.string.yes),
                activity.getString(R.string.no)
        );
    }

    /**
     * Public so a screen can close the job without the confirmation dialog. On success the
     * server's job goes to the close callback and the manager's own field is not replaced. An
     * error of LOG_NOT_FOUND or OBJECT_NOT_FOUND, compared case-insensitively, asks for a mileage
     * and retries through inputCloseJobMileageCallback; any other error or failure shows an alert.
     */
    public void triggerCloseJob() {
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.closing_job), false);

        ApiRequester.Request(ApiRequester.getService().checkoutJob(pacJob.getPacId()), PacJob.class, new ResponseAsyncListener<PacJob>() {
            @Override
            public void OnSuccess(PacJob pacJob) {
                DialogUtils.dismissProgressDialog();

                if (onJobClosedSuccess != null) {
                    onJobClosedSuccess.jobClosed(pacJob);
                }
            }

            @Override
            public void OnError(String error) {
                DialogUtils.dismissProgressDialog();

                // The null check is needed because equalsIgnoreCase is called on the error string
                // itself.
                if (error != null && (error.equalsIgnoreCase("LOG_NOT_FOUND") ||  error.equalsIgnoreCase("OBJECT_NOT_FOUND"))) {
                    new InputMileageDialog(
                            activity,
                            inputCloseJobMileageCallback
                    ).show();
                } else {
                    DialogUtils.showAlertDialog(
                            activity,
                            activity.getString(R.string.title_error),
                            error
                    );
                }
            }

            @Override
            public void OnFailure(String error, Throwable t) {
                DialogUtils.dismissProgressDialog();

                DialogUtils.showAlertDialog(
                        activity,
                        activity.getString(R.string.title_error),
                        error
                );
            }
        });
    }

    /**
     * Retry path after the first close attempt reports one of the two not-found codes: it sends
     * the entered mileage and the tracker's position with the close request, then reports like
     * triggerCloseJob except that it never asks for mileage again.
     */
    private InputMileageDialog.InputMileageCallback inputCloseJobMileageCallback = new InputMileageDialog.InputMileageCallback() {
        @Override
        public void onConfirm(int mileage) {
            DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.closing_job), false);

            String latLng = BaseActivity.getLocationTracker().getLocation();

            ApiRequester.Request(ApiRequester.getService().saveMileageAndCheckOutJob(pacJob.getPacId(), mileage, latLng), PacJob.class, new ResponseAsyncListener<PacJob>() {
                @Override
                public void OnSuccess(PacJob pacJob) {
                    DialogUtils.dismissProgressDialog();

                    if (onJobClosedSuccess != null) {
                        onJobClosedSuccess.jobClosed(pacJob);
                    }
                }

                @Override
                public void OnError(String error) {
                    DialogUtils.dismissProgressDialog();

                    DialogUtils.showAlertDialog(
                            activity,
                            activity.getString(R.string.title_error),
                            error
                    );
                }

                @Override
                public void OnFailure(String error, Throwable t) {
                    DialogUtils.dismissProgressDialog();

                    DialogUtils.showAlertDialog(
                            activity,
                            activity.getString(R.string.title_error),
                            error
                    );
                }
            });
        }
    };

    public PacJobDirectionList getBreakpointToCheckIn() {
        return breakpointToCheckIn;
    }

    /**
     * Changing the target does not update the button's visibility until manipulate() runs again.
     */
    public void setBreakpointToCheckIn(PacJobDirectionList breakpointToCheckIn) {
        this.breakpointToCheckIn = breakpointToCheckIn;
    }

    /**
     * Asks the server for the object's current location and opens the map at it; a missing or
     * empty location string shows an error alert instead.
     */
    private void showVehicleCurrentLocation(int objId) {
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.title_loading_vehicle_location), false);

        ApiRequester.Request(ApiRequester.getService().getCurrentLocationByObject(objId), ObjectLocation.class, new ResponseAsyncListener<ObjectLocation>() {
            @Override
            public void OnSuccess(ObjectLocation location) {
                DialogUtils.dismissProgressDialog();

                if (BeanUtils.isNotEmpty(location) && BeanUtils.isNotEmpty(location.getLocation())) {
                    GoogleMapManager.launchGoogleMapAppWithLocation(activity, location.getLocation());
                } else {
                    DialogUtils.showAlertDialog(
                            activity,
                            activity.getString(R.string.title_error),
                            activity.getString(R.string.error_current_location_not_found)
                    );
                }
            }

            @Override
            public void OnError(String error) {
                DialogUtils.dismissProgressDialog();

                DialogUtils.showAlertDialog(
                        activity,
                        activity.getString(R.string.title_error),
                        error
                );
            }

            @Override
            public void OnFailure(String error, Throwable t) {
                DialogUtils.dismissProgressDialog();

                DialogUtils.showAlertDialog(
                        activity,
                        activity.getString(R.string.title_error),
                        error
                );
            }
        });
    }

    /**
     * Every signature flow ends here. When the job's getRemarkConfirm() equals 1 and the remark is
     * non-empty, the remark is shown first, and only its signature button opens the signature
     * dialog; otherwise the dialog opens directly.
     */
    private void showSignatureDialog() {
        if (pacJob != null && pacJob.getRemarkConfirm() == 1 && !TextUtils.isEmpty(pacJob.getRemark())) {
            DialogUtils.showConfirmDialog(
                    activity,
                    activity.getString(R.string.title_pacjob_remark),
                    pacJob.getRemark(),
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            signatureDialog.show();
                        }
                    },
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    },
                    activity.getString(R.string.gesture_signature),
                    activity.getString(R.string.cancel)
            );
        } else {
            signatureDialog.show();
        }
    }

}
