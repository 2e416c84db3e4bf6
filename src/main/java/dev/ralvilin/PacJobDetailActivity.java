/*
 * Shows one transport job in detail and lets the user act on it: photos, signatures, oil tickets,
 * zone menus, breakpoint check-in and the job document. The job comes either as a parcel in the
 * intent or, when the screen opens from a notification, as a bare id that loadPacJob fills from
 * the server. In both cases displayData renders it and stores it, with its derived status, in the
 * shared pacJob and pacJobStatusCode fields. Callbacks from the button manager, async tasks,
 * adapters and dialogs feed updated jobs back into displayData, which rebuilds views, listeners
 * and the button manager each time. onCreate binds every view before onPostCreate first renders,
 * and the back key hands the latest job back to the caller unless the screen came from a
 * notification.
 */
package dev.ralvilin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.google.android.flexbox.FlexboxLayout;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import dev.ralvilin.adapter.BreakPointAdapter;
import dev.ralvilin.adapter.LocationAdapter;
import dev.ralvilin.adapter.table.PacJobProductDetailBodyTableAdapter;
import dev.ralvilin.adapter.table.header.CommonHeaderTableAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.api.model.PacJobCustomer;
import dev.ralvilin.api.model.PacJobDirection;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.api.model.PacJobOilTicket;
import dev.ralvilin.api.model.PacJobOption;
import dev.ralvilin.api.model.PacJobOptionValue;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.api.model.SignaturePath;
import dev.ralvilin.async.ClosePacJobZoneAsyncTask;
import dev.ralvilin.async.SavePacJobServiceEstimationAsyncTask;
import dev.ralvilin.async.UploadOilTicketSignatureAsyncTask;
import dev.ralvilin.async.UploadPacJobPhotoAsyncTask;
import dev.ralvilin.async.UploadSignatureAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.InitialActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.data.PacJobAttachType;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.data.SignatureType;
import dev.ralvilin.dialog.OilTicketDetailDialog;
import dev.ralvilin.dialog.OilTicketListDialog;
import dev.ralvilin.dialog.ServiceEstimationDialog;
import dev.ralvilin.dialog.ViewImageDialog;
import dev.ralvilin.fragment.PacJobAttachSliderDialogFragment;
import dev.ralvilin.listeners.OnPacJobDataChangedListener;
import dev.ralvilin.manager.CameraManager;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.manager.PacJobButtonManager;
import dev.ralvilin.manager.PacJobZoneMenuManager;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.tableview.TableViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Holds the job on screen in pacJob and redraws everything through displayData whenever a callback
 * reports a changed job. Most listeners below are fields, so one instance is shared across every
 * redraw.
 */
public class PacJobDetailActivity extends InitialActivity {

    /**
     * Created in onCreate. It starts the camera, receives the photo result in onActivityResult
     * case 0, and gets every permission result this screen receives.
     */
    private CameraManager cameraManager;
    private UserManager userManager;
    /**
     * One Glide option set shared by every attachment thumbnail: scaled to fit inside the view, a
     * dots placeholder while loading and an explanation icon when loading fails.
     */
    private RequestOptions glideRequestOptions;

    /**
     * Derived from a job by DataUtils.getPacJobStatusCode and overwritten on every displayData. It
     * is read later by the signature-upload comparison, forceCloseJob, the photo delete option and
     * the attachment slider arguments.
     */
    private PacJobStatusCode pacJobStatusCode;
    /**
     * Set in onCreate from the intent extras. When true, onPostCreate fetches the job by id and
     * onBackPressed returns no result.
     */
    private boolean isFromNotification = false;

    private TextView pacjobTransportOrderNo;

    private TextView pacjobShipmentNo;

    private TextView pacjobWorkName;

    private TextView pacjobWorkTypeName;

    private TextView pacjobStatus;
    private TextView pacjobLocationReceive;
    private TextView pacjobTimeReceive;
    private TextView pacjobAddressReceive;
    private TextView pacjobLocationShipping;
    private TextView pacjobTimeShipping;
    private TextView pacjobAddressShipping;

    private TextView pacjobTime;

    private TextView pacjobCustomer;
    private TextView pacjobCustomerAddress;
    private TextView pacjobContract;
    private TextView pacjobTel;

    private LinearLayout driverDataContainer;
    private TextView pacjobDriverEarningEstimated;

    private TextView pacjobLocationReceiveDriverRemark;

    private TextView pacjobLocationShippingDriverRemark;

    private Button btnPacjobActivity;
    private Button btnPacJobBack;
    private Button btnPacJobSignature;
    private Button btnPacJobCheckIn;

    private TextView pacjobVehicle;
    private TextView pacjobDriver;

    private TextView pacjobSigNatureDriverDate;
    private TextView pacjobSigNatureSenderDate;
    private TextView pacjobSigNatureReceiverDate;

    private TextView pacjobDriverDistanceRemain;

    private LinearLayout shippingInfoContainer;
    private LinearLayout driverDistanceRemainContainer;

    private FlexboxLayout photoContainer;

    private ImageButton btnAddPhoto;
    private ImageButton btnPacJobGoToVehicleLocation;

    private LinearLayout locationContainerForOneDest;
    private LinearLayout locationContainerForMultiDest;

    private LinearLayout receiverSignatureContainer;
    private LinearLayout senderSignatureContainer;

    private LinearLayout locationReceiveDriverRemarkContainer;
    private LinearLayout locationShippingDriverRemarkContainer;

    private RecyclerView pacJobLocationList;
    private ImageView pacjobIcon;

    private ImageButton btnMenuPacJobLocationReceive;
    private ImageButton btnMenuPacJobLocationShipping;

    /**
     * The job currently shown. It is replaced by displayData and by a few listeners that update it
     * without redrawing. When opened from a notification, it first holds only an id.
     */
    private PacJob pacJob;

    private TableView pacJobProductListTable;
    private CommonHeaderTableAdapter pacJobProductHeaderTableAdapter;
    private PacJobProductDetailBodyTableAdapter pacJobProductBodyTableAdapter;

    /**
     * Rebuilt for the job on every displayData, so forceCloseJob always acts through the manager
     * of the most recent redraw.
     */
    private PacJobButtonManager pacJobButtonManager;
    private RecyclerView pacJobBreakPointsList;
    /**
     * Replaced only when a job has a non-empty direction list; otherwise the breakpoint list keeps
     * whatever adapter it had.
     */
    private BreakPointAdapter breakPointAdapter;

    private TextView pacjobRemark;
    private LinearLayout pacjobRemarkContainer;

    private ImageButton btnPacJobOilTicket;

    /**
     * Asks the user to confirm before handing a tel: URI to ACTION_VIEW. The number is read from
     * the pacJob field at tap time, and nothing happens when the job or its number is empty.
     */
    private View.OnClickListener onClickTel = new OnOneClickListener() {
        @Override
        public void onOneClick(final View v) {
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getContactTel())) {
                // The confirm_phone_call resource is used as a format string with the phone number
                // as its single argument.
                String message = String.format(getString(R.string.confirm_phone_call), pacJob.getContactTel());
                DialogUtils.showConfirmDialog(PacJobDetailActivity.this, message, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + pacJob.getContactTel()));
                        startActivity(intent);
                    }
                }, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.confirm), getString(R.string.cancel));
            }
        }
    };

    /**
     * Bound only while the add-photo button is visible. The captured image comes back through
     * onActivityResult with request code 0.
     */
    private View.OnClickListener onClickAddPhoto = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // CameraManager starts the capture; upload happens later in savePhotoAndUpload.
            cameraManager.takePhoto();
        }
    };

    private OnOneClickListener onClickMenuBackListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            onBackPressed();
        }
    };

    /**
     * The progress dialog shown here is dismissed by each of loadPacJob's three callbacks, so the
     * two calls must stay paired.
     */
    private OnOneClickListener onClickMenuRefreshListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.loading), false);
            loadPacJob();
        }
    };

    /**
     * Opens the job document in two chained requests. getViewJob returns a string, and if it is
     * not empty it becomes the first argument of getPacJobDoc, whose response is a relative file
     * path. One progress dialog spans both requests and is dismissed in every result branch.
     */
    private OnOneClickListener onClickMenuViewDocListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            try {
                DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.loading), false);

                // The multi-destination flag is sent as an int: 1 for a multi-destination job, 0
                // otherwise.
                ApiRequester.Request(ApiRequester.getService().getViewJob(pacJob.getPacId(), pacJob.isMultiDest() ? 1 : 0), String.class, new ResponseAsyncListener<String>() {
                    @Override
                    public void OnSuccess(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // The request key PACJOB_VIEW_DOC_TYPE_FILE and true are passed as
                            // given; only a non-empty response leads to the viewer.
                            ApiRequester.Request(ApiRequester.getService().getPacJobDoc(response, pacJob.getPacId(), PacJob.PACJOB_VIEW_DOC_TYPE_FILE, true), String.class, new ResponseAsyncListener<String>() {
                                @Override
                                public void OnSuccess(String response) {
                                    DialogUtils.dismissProgressDialog();
                                    if (!TextUtils.isEmpty(response)) {
                                        // The returned path is concatenated directly onto
                                        // HttpManager's file source path, with no separator added
                                        // here, to form the URL the PDF viewer loads.
                                        String fileSrc = HttpManager.getInstance().getFileSrcPath() + response;
                                        AppUtils.logI("OPENNING PDF => " + fileSrc);

                                        Bundle extras = new Bundle();
                                        extras.putString(RemotePDFViewerActivity.BUNDLE_KEY_URL, fileSrc);
                                        extras.putString(RemotePDFViewerActivity.BUNDLE_KEY_TITLE, getString(R.string.title_pac_job));

                                        // The viewer activity receives the URL and a fixed screen
                                        // title through its own bundle keys.
                                        AppUtils.startNewActivity(PacJobDetailActivity.this, RemotePDFViewerActivity.class, extras);
                                    } else {
                                        DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), getString(R.string.error_cannot_download_document_please_try_again));
                                    }
                                }

                                @Override
                                public void OnError(String errorMsg) {
                                    DialogUtils.dismissProgressDialog();
                                    DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
                                }

                                @Override
                                public void OnFailure(String errorMsg, Throwable e) {
                                    DialogUtils.dismissProgressDialog();
                                    DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
                                }
                            });

                        } else {
                            // An empty first response ends the chain here with the same download
                            // error shown when the second response is empty.
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), getString(R.string.error_cannot_download_document_please_try_again));
                        }
                    }

                    @Override
                    public void OnError(String errorMsg) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
                    }

                    @Override
                    public void OnFailure(String errorMsg, Throwable e) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(PacJobDetailActivity.this.getApplicationContext(), e.getMessage());
            }
        }
    };

    /**
     * Given to the button manager. It only swaps in a non-null job, without redrawing and without
     * recomputing pacJobStatusCode.
     */
    private OnPacJobDataChangedListener onPacJobDataChangedListener = new OnPacJobDataChangedListener() {
        @Override
        public void onPacJobChanged(PacJob pacJob) {
            if (pacJob != null) {
                PacJobDetailActivity.this.pacJob = pacJob;
            }
        }
    };

    /**
     * With two or more tickets, a list dialog picks one before its detail opens; with exactly one,
     * the detail opens directly. Both paths attach onOilTicketSignatureUploaded so a signed ticket
     * replaces the held copy.
     */
    private OnOneClickListener onClickOilTicket = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobOilTicketList()) && pacJob.getPacjobOilTicketList().size() > 0) {
                if (pacJob.getPacjobOilTicketList().size() > 1) {
                    new OilTicketListDialog(PacJobDetailActivity.this, pacJob, new OilTicketListDialog.OnOilTicketSelected() {
                        @Override
                        public void onSelected(PacJob pacJob, PacJobOilTicket oilTicket) {
                            OilTicketDetailDialog oilTicketDialog = new OilTicketDetailDialog(PacJobDetailActivity.this, pacJob, oilTicket);
                            oilTicketDialog.setSignatureUploadedListener(onOilTicketSignatureUploaded);
                            oilTicketDialog.show();
                        }
                    }).show();
                } else {
                    // The size check above leaves exactly one ticket here, at index 0.
                    PacJobOilTicket oilTicket = pacJob.getPacjobOilTicketList().get(0);
                    OilTicketDetailDialog oilTicketDialog = new OilTicketDetailDialog(PacJobDetailActivity.this, pacJob, oilTicket);
                    oilTicketDialog.setSignatureUploadedListener(onOilTicketSignatureUploaded);
                    oilTicketDialog.show();
                }
            }
        }
    };

    /**
     * Replaces, in the current job's ticket list, the first ticket whose id equals the updated
     * one. It does not redraw the screen, and an unmatched id leaves the list unchanged.
     */
    private UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded onOilTicketSignatureUploaded = new UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded() {
        @Override
        public void uploadSuccess(PacJobOilTicket updatedOilTicket) {
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobOilTicketList()) && pacJob.getPacjobOilTicketList().size() > 0) {
                for (int i = 0; i < pacJob.getPacjobOilTicketList().size(); i++) {
                    PacJobOilTicket oilTicket = pacJob.getPacjobOilTicketList().get(i);
                    if (oilTicket.getTicketId() == updatedOilTicket.getTicketId()) { // found
                        pacJob.getPacjobOilTicketList().set(i, updatedOilTicket);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Compares the status before the upload, taken from the field, with the status of the returned
     * job. For example, when WAIT_SHIPPING becomes FINISHED and the options ask for an estimation,
     * the job is force-closed only after the thank-you alert is acknowledged; without that option,
     * it is force-closed at once.
     */
    private PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess = new PacJobButtonManager.OnUploadSignatureSuccess() {
        @Override
        public void uploadSuccess(PacJob pacJobMain, PacJobZone updatedPacJobZone) {
            if (BeanUtils.isNotNull(pacJobMain)) {
                PacJobStatusCode beforeStatusCode = PacJobDetailActivity.this.pacJobStatusCode;
                // The field is updated before any branch, so forceCloseJob's FINISHED check below
                // sees the new status.
                PacJobDetailActivity.this.pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJobMain);

                // Any other earlier status skips the estimation dialog and only checks the
                // finish-and-close case below.
                if (beforeStatusCode == PacJobStatusCode.WAIT_RECEIVE || beforeStatusCode == PacJobStatusCode.WAIT_SHIPPING) {

                    // A receive zone asks for an estimation only with the SATISFACTION option. A
                    // shipping zone also asks for one with STANDARD_SHIPPING. The options are read
                    // from the activity's current job, not from pacJobMain.
                    if ((updatedPacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE && DataUtils.checkPacJobOptionEnabled(pacJob, PacJobOption.CONFIG_KEY_SATISFACTION))
                            || (updatedPacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING && (DataUtils.checkPacJobOptionEnabled(pacJob, PacJobOption.CONFIG_KEY_SATISFACTION)
                            || DataUtils.checkPacJobOptionEnabled(pacJob, PacJobOption.CONFIG_KEY_STANDARD_SHIPPING)))) {

                        ServiceEstimationDialog serviceEstimationDialog = new ServiceEstimationDialog(PacJobDetailActivity.this, pacJobMain, updatedPacJobZone, new SavePacJobServiceEstimationAsyncTask.OnServiceEstimationSaved() {
                            @Override
                            public void onSaved(List<PacJobOptionValue> pacJobOptionValueList) {
                                // A null or empty saved list keeps the job's existing option
                                // values.
                                if (pacJobOptionValueList != null && pacJobOptionValueList.size() > 0) {
                                    pacJobMain.setPacjobOptionValueList(pacJobOptionValueList);
                                }

                                DialogUtils.showAlertDialog(PacJobDetailActivity.this, null, PacJobDetailActivity.this.getString(R.string.alert_thank_you_for_evaluate), new DialogUtils.OnOneClickListener() {
                                    @Override
                                    public void onOneClick(DialogInterface dialog, int which) {
                                        // Runs when the alert is tapped, which is after
                                        // displayData below has rebuilt the button manager for
                                        // pacJobMain, so the close goes through that manager.
                                        if (beforeStatusCode == PacJobStatusCode.WAIT_SHIPPING && PacJobDetailActivity.this.pacJobStatusCode == PacJobStatusCode.FINISHED) {
                                            forceCloseJob();
                                        }
                                    }
                                });
                            }
                        });

                        // show() returns at once, so displayData below redraws the screen while
                        // the dialog is still open.
                        serviceEstimationDialog.show();

                    } else {
                        if (beforeStatusCode == PacJobStatusCode.WAIT_SHIPPING && PacJobDetailActivity.this.pacJobStatusCode == PacJobStatusCode.FINISHED) {
                            // This runs before displayData below, so the close goes through the
                            // button manager built for the previous job.
                            forceCloseJob();
                        }
                    }
                } else if (beforeStatusCode == PacJobStatusCode.WAIT_SHIPPING && PacJobDetailActivity.this.pacJobStatusCode == PacJobStatusCode.FINISHED) {
                    forceCloseJob();
                }

                // Renders the uploaded job in every non-null case, whichever branch ran above.
                displayData(pacJobMain);
            } else {
                // A null returned job leaves the screen and the status field unchanged and only
                // asks the user to retry.
                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), getString(R.string.alert_please_try_again));
            }
        }
    };

    /**
     * Keeps one option value per option id, zone id and job id. It removes the first matching
     * entry, then appends the new one. When the job has no list at all, the value is dropped, and
     * the current job is redrawn in every case.
     */
    private ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener onPacJobZoneClosedListener = new ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener() {
        @Override
        public void onClosed(PacJobOptionValue pacJobOptionValue) {
            if (pacJobOptionValue != null) {
                // When option 5 of zone 2 is already in the list, that entry is removed and the
                // new value is appended at the end, so the list length stays the same.
                if (pacJob.getPacjobOptionValueList() != null) { // remove selected from list
                    for (int i = 0; i < pacJob.getPacjobOptionValueList().size(); i++) {
                        PacJobOptionValue selected = pacJob.getPacjobOptionValueList().get(i);
                        if (pacJobOptionValue.getOptionId() == selected.getOptionId()
                                && pacJobOptionValue.getZoneId() == selected.getZoneId()
                                && pacJobOptionValue.getPacId() == selected.getPacId()) {
                            pacJob.getPacjobOptionValueList().remove(i);
                            break;
                        }
                    }
                    pacJob.getPacjobOptionValueList().add(pacJobOptionValue); // append to list
                }
            }

            displayData(pacJob);
        }
    };

    /**
     * Reports a successful breakpoint check-in. A null job is ignored; otherwise the status is
     * recomputed and the screen redrawn from the returned job.
     */
    private PacJobButtonManager.OnCheckedInSuccess onCheckedInSuccess = new PacJobButtonManager.OnCheckedInSuccess() {
        @Override
        public void checkedIn(PacJob updatedPacJob) {
            if (BeanUtils.isNotNull(updatedPacJob)) {
                PacJobDetailActivity.this.pacJobStatusCode = DataUtils.getPacJobStatusCode(updatedPacJob);
                displayData(updatedPacJob);
            }
        }
    };

    /**
     * The status set from the held job is recomputed by displayData from updatedPacJob, so the
     * final value follows updatedPacJob.
     */
    private PacJobButtonManager.OnJobClosedSuccess onJobClosedSuccess = new PacJobButtonManager.OnJobClosedSuccess() {
        @Override
        public void jobClosed(PacJob updatedPacJob) {
            if (BeanUtils.isNotNull(updatedPacJob)) {
                PacJobDetailActivity.this.pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                displayData(updatedPacJob);
            }
        }
    };

    /**
     * Receives the result of UploadPacJobPhotoAsyncTask started by savePhotoAndUpload. As in
     * onJobClosedSuccess, displayData recomputes the status from the uploaded job.
     */
    private UploadPacJobPhotoAsyncTask.OnUploadPhotoListeners onUploadPhotoListeners = new UploadPacJobPhotoAsyncTask.OnUploadPhotoListeners() {
        @Override
        public void onUploadSuccess(PacJob updatedPacJob) {
            if (BeanUtils.isNotNull(updatedPacJob)) {
                PacJobDetailActivity.this.pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                displayData(updatedPacJob);
            }
        }

        @Override
        public void onUploadFailed(String errorMsg) {
            // An upload failure message is shown as an error alert; the held job stays as it was.
            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
        }
    };

    /**
     * Given to LocationAdapter and to each zone menu. Unlike onPacJobDataChangedListener it
     * recomputes the status and redraws the whole screen.
     */
    private OnPacJobDataChangedListener onPacJobDataChangedAndDisplayListener = new OnPacJobDataChangedListener() {
        @Override
        public void onPacJobChanged(PacJob updatedPacJob) {
            if (BeanUtils.isNotNull(updatedPacJob)) {
                PacJobDetailActivity.this.pacJobStatusCode = DataUtils.getPacJobStatusCode(updatedPacJob);
                displayData(updatedPacJob);
            }
        }
    };

    /**
     * Maps an attachment id to true when its thumbnail failed to load, so the save option can
     * refuse images that never arrived. Entries are only added, never cleared.
     */
    private Map<Integer, Boolean> photoErrorId = new HashMap<>();

    /**
     * The progress dialog shown here stays up until onPostCreate dismisses it or one of
     * loadPacJob's callbacks does.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pac_job_detail);
        DialogUtils.showProgressDialog(this, null, getString(R.string.loading), false);

        // get pacJob to show
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The flag is a string compared with FLAG_YES; a missing key defaults to FLAG_NO and
            // counts as not from a notification.
            isFromNotification = AppConstant.FLAG_YES.equals(bundle.getString(AppConstant.BUNDLE_KEY_FROM_NOTIFICATION, AppConstant.FLAG_NO));

            if (isFromNotification) { //found notification
                try {
                    // A non-numeric id throws NumberFormatException. The catch below then skips
                    // marking the notification opened and updating the badge.
                    String notificationTagData = bundle.getString(AppConstant.BUNDLE_KEY_PACJOB_ID);
                    if (!TextUtils.isEmpty(notificationTagData)) { // found pacJob
                        // This job holds only the id; loadPacJob in onPostCreate replaces it with
                        // the full server copy.
                        pacJob = new PacJob();
                        pacJob.setPacId(Integer.parseInt(notificationTagData));
                    }

                    String messageId = bundle.getString(AppConstant.BUNDLE_KEY_NOTIFICATION_MESSAGE_ID);
                    if (!TextUtils.isEmpty(messageId)) {
                        // Marks the notification message as opened in the local database before
                        // the badge count is refreshed.
                        DbQueriesManager.getInstance().updateNotificationOpenedByMessageId(messageId, true);
                    }

                    DataUtils.updateBadgeCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Runs even when the intent has no extras at all, reading the job from the
        // BUNDLE_KEY_PACJOB parcel.
        if (!isFromNotification) {
            pacJob = Parcels.unwrap(getIntent().getParcelableExtra(AppConstant.BUNDLE_KEY_PACJOB));
        }

        userManager = UserManager.getInstance();

        //initialize CameraManager
        cameraManager = new CameraManager(this, 60);

        //initialize RequestOptions
        glideRequestOptions = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.ic_action_three_dot_gray)
                .error(R.drawable.ic_action_explanation_red);

        // Both must run before onPostCreate, because displayData writes to the views and toolbar
        // that these calls bind.
        initToolbar();
        initInstance();
    }

    /**
     * Runs after onCreate, once the views are bound. A notification launch fetches the job first,
     * while a parcel launch is shown at once.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (isFromNotification) {
            loadPacJob();
        } else {
            displayData(pacJob);
            DialogUtils.dismissProgressDialog();
        }
    }

    /**
     * Returns the latest job with RESULT_OK under BUNDLE_KEY_PACJOB, so the calling screen can
     * pick up changes made here. Notification launches take the default back behavior.
     */
    @Override
    public void onBackPressed() {
        if (!isFromNotification) { // if not from notification, send back pacJob to before screen
            Intent intent = new Intent();
            intent.putExtra(AppConstant.BUNDLE_KEY_PACJOB, Parcels.wrap(pacJob));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled camera, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: // photo taken
                    // resultTakePhoto must run first so the bitmap exists when savePhotoAndUpload
                    // reads it. A new photo uses 0 for both attachment id and type.
                    cameraManager.resultTakePhoto(requestCode, resultCode, intent);
                    savePhotoAndUpload(0, 0);
                    break;

                case 153: // signature captured
                    // The extras carry the job, an optional zone and the signature file path read
                    // by processSignatureDataFromActivityResult.
                    processSignatureDataFromActivityResult(intent.getExtras());
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission,
                                           int[] grantResult) {
        // Every permission result on this screen is forwarded to the camera manager.
        cameraManager.resultPermissionRequest(requestCode, permission, grantResult);
    }

    /**
     * Binds the three toolbar buttons to back, refresh and view-document listeners that are shared
     * for the life of the activity.
     */
    private void initToolbar() {
        ImageButton btnProductToolbarBack = (ImageButton) findViewById(R.id.btnToolbarBack);
        ImageButton btnProductToolbarRefresh = (ImageButton) findViewById(R.id.btnToolbarRefresh);
        ImageButton btnProductToolbarViewDoc = (ImageButton) findViewById(R.id.btnToolbarViewDoc);

        btnProductToolbarBack.setOnClickListener(onClickMenuBackListeners);
        btnProductToolbarRefresh.setOnClickListener(onClickMenuRefreshListeners);
        btnProductToolbarViewDoc.setOnClickListener(onClickMenuViewDocListeners);
    }

    /**
     * Binds every view field once. displayData later only writes to these views, so a view missing
     * from the layout would fail there, not here.
     */
    private void initInstance() {
        pacjobTransportOrderNo = (TextView) findViewById(R.id.pacjobTransportOrderNo);
        pacjobShipmentNo = (TextView) findViewById(R.id.pacjobShipmentNo);
        pacjobWorkName = (TextView) findViewById(R.id.pacjobWorkName);
        pacjobWorkTypeName = (TextView) findViewById(R.id.pacjobWorkTypeName);
        pacjobStatus = (TextView) findViewById(R.id.pacjobStatus);
        pacjobLocationReceive = (TextView) findViewById(R.id.pacjobLocationReceive);
        pacjobLocationShipping = (TextView) findViewById(R.id.pacjobLocationShipping);
        pacjobAddressReceive = (TextView) findViewById(R.id.pacjobAddressReceive);
        pacjobAddressShipping = (TextView) findViewById(R.id.pacjobAddressShipping);
        pacjobTimeReceive = (TextView) findViewById(R.id.pacjobTimeReceive);
        pacjobTimeShipping = (TextView) findViewById(R.id.pacjobTimeShipping);
        pacjobTime = (TextView) findViewById(R.id.pacjobTime);
        pacjobCustomer = (TextView) findViewById(R.id.pacjobCustomer);
        pacjobCustomerAddress = (TextView) findViewById(R.id.pacjobCustomerAddress);
        pacjobContract = (TextView) findViewById(R.id.pacjobContract);
        pacjobTel = (TextView) findViewById(R.id.pacjobTel);
        driverDataContainer = (LinearLayout) findViewById(R.id.driverDataContainer);
        pacjobDriverEarningEstimated = (TextView) findViewById(R.id.pacjobDriverEarningEstimated);
        pacjobLocationReceiveDriverRemark = (TextView) findViewById(R.id.pacjobLocationReceiveDriverRemark);
        pacjobLocationShippingDriverRemark = (TextView) findViewById(R.id.pacjobLocationShippingDriverRemark);
        pacJobBreakPointsList = (RecyclerView) findViewById(R.id.pacJobBreakPointsList);
        btnPacjobActivity = (Button) findViewById(R.id.btnPacjobActivity);
        btnPacJobBack = (Button) findViewById(R.id.btnPacJobBack);
        btnPacJobSignature = (Button) findViewById(R.id.btnPacJobSignature);
        btnPacJobCheckIn = (Button) findViewById(R.id.btnPacJobCheckIn);
        pacjobVehicle = (TextView) findViewById(R.id.pacjobVehicle);
        pacjobDriver = (TextView) findViewById(R.id.pacjobDriver);
        pacjobSigNatureDriverDate = (TextView) findViewById(R.id.pacjobSigNatureDriverDate);
        pacjobSigNatureSenderDate = (TextView) findViewById(R.id.pacjobSigNatureSenderDate);
        pacjobSigNatureReceiverDate = (TextView) findViewById(R.id.pacjobSigNatureReceiverDate);
        pacjobDriverDistanceRemain = (TextView) findViewById(R.id.pacjobDriverDistanceRemain);
        shippingInfoContainer = (LinearLayout) findViewById(R.id.shippingInfoContainer);
        driverDistanceRemainContainer = (LinearLayout) findViewById(R.id.driverDistanceRemainContainer);

        photoContainer = (FlexboxLayout) findViewById(R.id.photoContainer);

        btnAddPhoto = (ImageButton) findViewById(R.id.btnAddPhoto);
        btnPacJobGoToVehicleLocation = (ImageButton) findViewById(R.id.btnPacJobGoToVehicleLocation);
        locationContainerForOneDest = (LinearLayout) findViewById(R.id.locationContainerForOneDest);
        locationContainerForMultiDest = (LinearLayout) findViewById(R.id.locationContainerForMultiDest);

        receiverSignatureContainer = (LinearLayout) findViewById(R.id.receiverSignatureContainer);
        senderSignatureContainer = (LinearLayout) findViewById(R.id.senderSignatureContainer);

        locationReceiveDriverRemarkContainer = (LinearLayout) findViewById(R.id.locationReceiveDriverRemarkContainer);
        locationShippingDriverRemarkContainer = (LinearLayout) findViewById(R.id.locationShippingDriverRemarkContainer);

        pacJobLocationList = (RecyclerView) findViewById(R.id.pacJobLocationList);
        pacjobIcon = (ImageView) findViewById(R.id.pacjobIcon);
        btnMenuPacJobLocationReceive = (ImageButton) findViewById(R.id.btnMenuPacJobLocationReceive);
        btnMenuPacJobLocationShipping = (ImageButton) findViewById(R.id.btnMenuPacJobLocationShipping);

        btnPacJobOilTicket = (ImageButton) findViewById(R.id.btnPacJobOilTicket);

        pacjobRemark = (TextView) findViewById(R.id.pacjobRemark);
        pacjobRemarkContainer = (LinearLayout) findViewById(R.id.pacjobRemarkContainer);

        // Sets up the table header and column weights; the body is attached per job in
        // displayData.
        setupProductListTable();

        // Tints the job icon and the theme-colored buttons once. Later icon swaps in displayData
        // use setImageDrawable and keep this color filter.
        pacjobIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        DataUtils.applyDrawableToThemeColorPrimary(this, btnMenuPacJobLocationReceive.getDrawable());
        DataUtils.applyDrawableToThemeColorPrimary(this, btnMenuPacJobLocationShipping.getDrawable());
        DataUtils.applyDrawableToThemeColorPrimary(this, btnAddPhoto.getDrawable());
        DataUtils.applyDrawableToThemeColorPrimary(this, btnPacJobGoToVehicleLocation.getDrawable());
        DataUtils.applyDrawableToThemeColorPrimary(this, btnPacJobOilTicket.getDrawable());

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // Only the location list gets its layout manager here; the breakpoint list gets one in
        // displayData when it has rows.
        pacJobLocationList.setLayoutManager(manager);
    }

    /**
     * Does nothing when the layout has no table view. The header adapter set here stays for the
     * life of the activity.
     */
    private void setupProductListTable() {
        this.pacJobProductListTable = (TableView) findViewById(R.id.pacJobProductListTable);
        if (pacJobProductListTable != null) {
            //column header
            List<String> columnHeaderList = new ArrayList<>();
            columnHeaderList.add("#");
            columnHeaderList.add(getString(R.string.title_product));
            columnHeaderList.add(getString(R.string.title_brand));
            columnHeaderList.add(getString(R.string.title_model));
            columnHeaderList.add(getString(R.string.title_product_code));
            columnHeaderList.add(getString(R.string.title_amount));
            columnHeaderList.add(getString(R.string.title_free_gift));

            // The model is sized from the header list, so indexes 0 to 6 follow the header order
            // above, and a new header needs a new weight line.
            TableColumnWeightModel columnModel = new TableColumnWeightModel(columnHeaderList.size());
            columnModel.setColumnWeight(0, 1); //column no.
            columnModel.setColumnWeight(1, 3); //column product
            columnModel.setColumnWeight(2, 3); //column brand
            columnModel.setColumnWeight(3, 3); //column model
            columnModel.setColumnWeight(4, 2); //column pro-code
            columnModel.setColumnWeight(5, 2); //column amount
            columnModel.setColumnWeight(6, 2); //column free-gift

            pacJobProductListTable.setWeightSum(20);
            pacJobProductListTable.setColumnCount(columnHeaderList.size());
            pacJobProductListTable.setDividerPadding(1);
            pacJobProductListTable.setColumnModel(columnModel);

            pacJobProductHeaderTableAdapter = new CommonHeaderTableAdapter(PacJobDetailActivity.this, columnHeaderList);
            pacJobProductListTable.setHeaderAdapter(pacJobProductHeaderTableAdapter);
            pacJobProductListTable.setHeaderBackgroundColor(getResources().getColor(R.color.grayLight));
        }
    }

    /**
     * Central renderer. It first stores the job and its status, then rewrites each section from
     * this job, rebuilds the button manager and finally the photo strip. A null or empty job shows
     * an error alert whose OK closes the screen.
     */
    private void displayData(final PacJob pacJob) {
        this.pacJob = pacJob;
        if (BeanUtils.isNotEmpty(pacJob)) {
            String zonePointReceive = null;
            String zonePointShipping = null;

            pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);

            // Each text field falls back to "-" whenever its value is empty.
            pacjobTransportOrderNo.setText(BeanUtils.isNotEmpty(pacJob.getTransportOrderNo()) ? pacJob.getTransportOrderNo() : "-");
            pacjobShipmentNo.setText(BeanUtils.isNotEmpty(pacJob.getShipmentNo()) ? pacJob.getShipmentNo() : "-");
            pacjobWorkName.setText(BeanUtils.isNotEmpty(pacJob.getWorkName()) ? pacJob.getWorkName() : "-");
            pacjobWorkTypeName.setText(BeanUtils.isNotEmpty(pacJob.getWorkTypeName()) ? pacJob.getWorkTypeName() : "-");
            DataUtils.setPacJobStatusTextViewStyle(this, pacjobStatus, pacJob);
            pacjobTime.setText(BeanUtils.isNotEmpty(pacJob.getPacjobAddDate()) ? DateUtils.formatDate(pacJob.getPacjobAddDate(), AppConstant.APP_DATE_FORMAT) : "-");

            // A multi-destination job hides the single-destination blocks and the sender and
            // receiver signature rows. It then lists its zones through LocationAdapter, whose
            // changes redraw the whole screen.
            if (pacJob.isMultiDest()) { // if multi-dest

                pacjobIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_markers_2_dark_gray));

                locationContainerForOneDest.setVisibility(View.GONE);
                senderSignatureContainer.setVisibility(View.GONE);
                receiverSignatureContainer.setVisibility(View.GONE);

                locationContainerForMultiDest.setVisibility(View.VISIBLE);

                LocationAdapter adapter = new LocationAdapter(PacJobDetailActivity.this, pacJob);
                adapter.setOnPacJobDataChangedListener(onPacJobDataChangedAndDisplayListener);
                pacJobLocationList.setAdapter(adapter);

            } else { // if one-dest

                pacjobIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_marker_dark_gray));

                locationContainerForOneDest.setVisibility(View.VISIBLE);
                senderSignatureContainer.setVisibility(View.VISIBLE);
                receiverSignatureContainer.setVisibility(View.VISIBLE);

                locationContainerForMultiDest.setVisibility(View.GONE);

                // For a single-destination job, receive and shipping zones fill their own blocks,
                // and zones of any other type are skipped. If two zones share a type, the later
                // one wins. A missing type leaves that block's views as a previous redraw set
                // them.
                if (BeanUtils.isNotEmpty(pacJob.getPacjobZone())) {
                    for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {
                        if (BeanUtils.isNotEmpty(pacJobZone)) {
                            if (pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE) { // if found receive zone
                                pacjobLocationReceive.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : "-");
                                pacjobTimeReceive.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDate()) ? DateUtils.formatDate(pacJobZone.getZoneDate(), AppConstant.APP_DATE_FORMAT) : "-");
                                pacjobAddressReceive.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDetail()) ? pacJobZone.getZoneDetail() : "-");

                                // Kept for the distance shown below, which is measured to this
                                // zone point.
                                zonePointReceive = pacJobZone.getZonePoint();

                                // The menu listener captures this job and zone, so it is rebound
                                // on every redraw to follow the newest copy.
                                btnMenuPacJobLocationReceive.setOnClickListener(new OnClickPacJobZoneMenu(pacJob, pacJobZone, onPacJobDataChangedAndDisplayListener));


                                // The driver remark block is shown only for non-empty remark text
                                // and is cleared and hidden otherwise.
                                if (!TextUtils.isEmpty(pacJobZone.getZoneDriverRemark())) {
                                    pacjobLocationReceiveDriverRemark.setText(pacJobZone.getZoneDriverRemark());
                                    locationReceiveDriverRemarkContainer.setVisibility(View.VISIBLE);
                                } else {
                                    pacjobLocationReceiveDriverRemark.setText(null);
                                    locationReceiveDriverRemarkContainer.setVisibility(View.GONE);
                                }

                            } else if (pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING) { // if found shipping zone
                                pacjobLocationShipping.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : "-");
                                pacjobTimeShipping.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDate()) ? DateUtils.formatDate(pacJobZone.getZoneDate(), AppConstant.APP_DATE_FORMAT) : "-");
                                pacjobAddressShipping.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDetail()) ? pacJobZone.getZoneDetail() : "-");

                                zonePointShipping = pacJobZone.getZonePoint();

                                btnMenuPacJobLocationShipping.setOnClickListener(new OnClickPacJobZoneMenu(pacJob, pacJobZone, onPacJobDataChangedAndDisplayListener));


                                if (!TextUtils.isEmpty(pacJobZone.getZoneDriverRemark())) {
                                    pacjobLocationShippingDriverRemark.setText(pacJobZone.getZoneDriverRemark());
                                    locationShippingDriverRemarkContainer.setVisibility(View.VISIBLE);
                                } else {
                                    pacjobLocationShippingDriverRemark.setText(null);
                                    locationShippingDriverRemarkContainer.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }
            }

            // Users who are not shipping users see estimated earnings. Double.toString gives, for
            // example, 1500.0, followed by a space and the currency title.
            if (!userManager.isShipping()) { // ถ้าไม่ใช่ผู้ใช้ลูกค้า
                driverDataContainer.setVisibility(View.VISIBLE);

                String pacjobDriverEarningEstimatedStr = Double.toString(pacJob.getDriverEarningsEstimate()) + " " + getString(R.string.title_baht);
                pacjobDriverEarningEstimated.setText(pacjobDriverEarningEstimatedStr);
            } else {
                driverDataContainer.setVisibility(View.GONE);
            }

            // The vehicle and driver block is shown to shipping users and to users for whom
            // isPacJobUser is false.
            if (userManager.isShipping() || !userManager.isPacJobUser()) { // ถ้าเป็นลูกค้า หรือ ไม่ใช่ผู้ใช้ใบงาน

                pacjobVehicle.setText(BeanUtils.isNotEmpty(pacJob.getObjectName()) ? pacJob.getObjectName() : "-");
                pacjobDriver.setText(BeanUtils.isNotEmpty(pacJob.getObjectDriverName()) ? pacJob.getObjectDriverName() : "-");

                shippingInfoContainer.setVisibility(View.VISIBLE);

                // The distance target depends on the status: the receive zone point for
                // WAIT_RECEIVE, the shipping point for WAIT_SHIPPING. On multi-destination jobs
                // both points stay null, because the zone loop above runs only for
                // single-destination jobs.
                if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE || pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) { // ถ้ารอรับ หรือ รอจัดส่ง
                    driverDistanceRemainContainer.setVisibility(View.VISIBLE);

                    String distanceRemainStr;
                    String toZoneNameStr;
                    if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {
                        distanceRemainStr = DataUtils.calculateDistanceBetweenPoint(this, pacJob.getObjectLastPosition(), zonePointReceive);
                        // The zone name is read back from the text view filled above, so it may be
                        // "-".
                        toZoneNameStr = getString(R.string.location_receive) + " " + pacjobLocationReceive.getText().toString();
                    } else { //pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING
                        distanceRemainStr = DataUtils.calculateDistanceBetweenPoint(this, pacJob.getObjectLastPosition(), zonePointShipping);
                        toZoneNameStr = getString(R.string.location_shipping) + " " + pacjobLocationShipping.getText().toString();
                    }

                    // Failure is detected by comparing the result with the
                    // error_cannot_find_address text, so calculateDistanceBetweenPoint must return
                    // exactly that string when it cannot place the vehicle.
                    if (distanceRemainStr.equals(getString(R.string.error_cannot_find_address))) { // ไม่สามารถหาตำแหน่งได้ (ตำแหน่งเฉย)
                        pacjobDriverDistanceRemain.setText(distanceRemainStr);

                        btnPacJobGoToVehicleLocation.setOnClickListener(null);
                        btnPacJobGoToVehicleLocation.setVisibility(View.GONE);
                    } else { // ถ้าหาตำแหน่งเจอ
                        // On success the text reads as the distance, the "to" title and the zone
                        // label, with an optional last-update line in parentheses below.
                        distanceRemainStr += " " + getString(R.string.title_to) + " " + toZoneNameStr;
                        try {
                            // A date formatting failure only drops the last-update line; the
                            // distance text is still shown.
                            if (BeanUtils.isNotNull(pacJob.getObjectLastTime()))
                                distanceRemainStr += "\n(" + getString(R.string.title_last_update) + " " + DateUtils.formatDate(pacJob.getObjectLastTime(), AppConstant.APP_DATETIME_FORMAT) + ") ";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        pacjobDriverDistanceRemain.setText(distanceRemainStr);

                        btnPacJobGoToVehicleLocation.setVisibility(View.VISIBLE);
                        btnPacJobGoToVehicleLocation.setOnClickListener(new OnClickGotoVehicleLocation(pacJob.getObjectLastPosition()));
                    }
                } else {
                    driverDistanceRemainContainer.setVisibility(View.GONE);
                }
            } else { // ถ้าไม่ใช่ลูกค้า
                shippingInfoContainer.setVisibility(View.GONE);
            }

            // do reset pacJobProductBodyTableAdapter
            pacJobProductBodyTableAdapter = new PacJobProductDetailBodyTableAdapter(this, pacJob.getPacjobProductList());
            pacJobProductListTable.setDataAdapter(pacJobProductBodyTableAdapter);

            // Posting defers the height fix until the table has been laid out. An empty product
            // list skips it.
            pacJobProductListTable.post(new Runnable() {
                @Override
                public void run() {
                    if (pacJob.getPacjobProductList() != null && pacJob.getPacjobProductList().size() > 0) {
                        TableViewUtils.setTableViewHeight(pacJobProductListTable);
                    }
                }
            });

            // The first and last names are joined with one space only when both exist, so a last
            // name alone shows with no leading space. When neither exists, "-" is shown.
            if (BeanUtils.isNotEmpty(pacJob.getPacjobCustomer())) {
                PacJobCustomer customer = pacJob.getPacjobCustomer();
                StringBuilder fullName = new StringBuilder();
                if (BeanUtils.isNotEmpty(customer.getCustomerFirstName()))
                    fullName.append(customer.getCustomerFirstName());

                if (BeanUtils.isNotEmpty(customer.getCustomerLastName())) {
                    if (fullName.length() > 0) fullName.append(" ");
                    fullName.append(customer.getCustomerLastName());
                }

                pacjobCustomer.setText(fullName.length() > 0 ? fullName.toString() : "-");
            } else {
                pacjobCustomer.setText("-");
            }

            pacjobContract.setText(BeanUtils.isNotEmpty(pacJob.getContactName()) ? pacJob.getContactName() : "-");
            pacjobCustomerAddress.setText(BeanUtils.isNotEmpty(pacJob.getCustomerSendDocs()) ? pacJob.getCustomerSendDocs() : "-");

            // The underline marks the number as tappable, and the tap listener is removed when
            // there is no number.
            if (!TextUtils.isEmpty(pacJob.getContactTel())) {
                SpannableString tel = new SpannableString(pacJob.getContactTel());
                tel.setSpan(new UnderlineSpan(), 0, tel.length(), 0);
                pacjobTel.setText(tel);

                pacjobTel.setOnClickListener(onClickTel);
            } else {
                pacjobTel.setText("-");
                pacjobTel.setOnClickListener(null);
            }

            // Display driver, sender and receiver signature times
            if (BeanUtils.isNotEmpty(pacJob.getSignatureDriverDate())) {
                SpannableString signatureDriverDateSpanTime = new SpannableString(DateUtils.formatDate(pacJob.getSignatureDriverDate(), AppConstant.APP_DATE_FORMAT));
                signatureDriverDateSpanTime.setSpan(new UnderlineSpan(), 0, signatureDriverDateSpanTime.length(), 0);
                pacjobSigNatureDriverDate.setText(signatureDriverDateSpanTime);
                pacjobSigNatureDriverDate.setOnClickListener(new OnClickSignatureTimeListeners(pacJob.getPacId(), SignatureType.DRIVER));
            } else {
                pacjobSigNatureDriverDate.setText("-");
            }

            if (BeanUtils.isNotEmpty(pacJob.getSignatureSenderDate())) {
                SpannableString signatureSenderDateSpanTime = new SpannableString(DateUtils.formatDate(pacJob.getSignatureSenderDate(), AppConstant.APP_DATE_FORMAT));
                signatureSenderDateSpanTime.setSpan(new UnderlineSpan(), 0, signatureSenderDateSpanTime.length(), 0);
                pacjobSigNatureSenderDate.setText(signatureSenderDateSpanTime);
                pacjobSigNatureSenderDate.setOnClickListener(new OnClickSignatureTimeListeners(pacJob.getPacId(), SignatureType.SENDER));
            } else {
                pacjobSigNatureSenderDate.setText("-");
            }

            if (BeanUtils.isNotEmpty(pacJob.getSignatureReceiverDate())) {
                SpannableString signatureReceiverDateSpanTime = new SpannableString(DateUtils.formatDate(pacJob.getSignatureReceiverDate(), AppConstant.APP_DATE_FORMAT));
                signatureReceiverDateSpanTime.setSpan(new UnderlineSpan(), 0, signatureReceiverDateSpanTime.length(), 0);
                pacjobSigNatureReceiverDate.setText(signatureReceiverDateSpanTime);
                pacjobSigNatureReceiverDate.setOnClickListener(new OnClickSignatureTimeListeners(pacJob.getPacId(), SignatureType.RECEIVER));
            } else {
                pacjobSigNatureReceiverDate.setText("-");
            }

            // Display Break Points
            if (BeanUtils.isNotEmpty(pacJob.getPacjobDirection()) && pacJob.getPacjobDirection().size() > 0) {
                PacJobDirection pacJobDirection = pacJob.getPacjobDirection().get(0);
                if (BeanUtils.isNotEmpty(pacJobDirection)) {
                    List<PacJobDirectionList> directionList = pacJobDirection.getDirectionList();
                    if (BeanUtils.isNotEmpty(directionList) && directionList.size() > 0) {
                        LinearLayoutManager manager = new LinearLayoutManager(this);
                        manager.setOrientation(LinearLayoutManager.VERTICAL);

                        // initial breakPointAdapter
                        breakPointAdapter = new BreakPointAdapter(PacJobDetailActivity.this, directionList);
                        pacJobBreakPointsList.setLayoutManager(manager);
                        pacJobBreakPointsList.setAdapter(breakPointAdapter);
                    }
                }
            }

            // Adding photos is offered only to users who are not shipping users, while the job is
            // not finished, closed or cancelled.
            if (!userManager.isShipping() && pacJobStatusCode != PacJobStatusCode.FINISHED && pacJobStatusCode != PacJobStatusCode.CLOSED && pacJobStatusCode != PacJobStatusCode.CANCELLED) {
                btnAddPhoto.setOnClickListener(onClickAddPhoto);
                btnAddPhoto.setVisibility(View.VISIBLE);

                btnPacJobOilTicket.setVisibility(View.VISIBLE);
            } else {
                btnAddPhoto.setVisibility(View.GONE);

                btnPacJobOilTicket.setVisibility(View.GONE);
            }

            // This check decides the oil-ticket button's final visibility by whether the job has
            // tickets, replacing what the block above set.
            if (pacJob.getPacjobOilTicketList() != null && pacJob.getPacjobOilTicketList().size() > 0) {
                btnPacJobOilTicket.setVisibility(View.VISIBLE);

                btnPacJobOilTicket.setOnClickListener(onClickOilTicket);
            } else {
                btnPacJobOilTicket.setVisibility(View.GONE);
            }

            // The remark is shown only when the confirm flag equals 1 and the text is non-empty.
            if (pacJob.getRemarkConfirm() == 1 && !TextUtils.isEmpty(pacJob.getRemark())) {
                pacjobRemarkContainer.setVisibility(View.VISIBLE);
                pacjobRemark.setText(pacJob.getRemark());
            } else {
                pacjobRemarkContainer.setVisibility(View.GONE);
            }

            // A new manager is bound to this job on every redraw. Its callbacks route back to the
            // listeners above, and manipulate() runs last, after the check-in breakpoint is
            // chosen.
            pacJobButtonManager = new PacJobButtonManager(this, pacJob);
            pacJobButtonManager.setBtnAction(btnPacjobActivity);
            pacJobButtonManager.setBtnBack(btnPacJobBack);
            pacJobButtonManager.setBtnSignature(btnPacJobSignature, onUploadSignatureSuccess);
            pacJobButtonManager.setBtnCheckIn(btnPacJobCheckIn);
            pacJobButtonManager.setOnCheckedInSuccess(onCheckedInSuccess);
            pacJobButtonManager.setOnJobClosedSuccess(onJobClosedSuccess);
            pacJobButtonManager.setOnPacJobZoneClosedListener(onPacJobZoneClosedListener);
            pacJobButtonManager.setOnPacJobDataChangedListener(onPacJobDataChangedListener);

            // In WAIT_SHIPPING, the check-in button appears only when DataUtils finds a nearest
            // breakpoint not yet checked in. Other statuses leave its visibility untouched here.
            if (pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {
                if (BeanUtils.isNotEmpty(pacJob.getPacjobDirection()) && BeanUtils.isNotEmpty(pacJob.getPacjobDirection().get(0))) {
                    PacJobDirectionList nearestUnCheckInBreakPoint = DataUtils.findNearestUnCheckInBreakPoint(pacJob.getPacjobDirection().get(0).getDirectionList());

                    if (BeanUtils.isNotNull(nearestUnCheckInBreakPoint)) {
                        pacJobButtonManager.setBreakpointToCheckIn(nearestUnCheckInBreakPoint);
                        btnPacJobCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        btnPacJobCheckIn.setVisibility(View.GONE);
                    }
                } else {
                    btnPacJobCheckIn.setVisibility(View.GONE);
                }
            }

            pacJobButtonManager.manipulate();

            // The photo strip is rebuilt from this job's attachments after all other sections.
            addPhotoToContainer(pacJob.getPacjobAttach());
        } else {
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), getString(R.string.error_loading_detail), this.getString(R.string.ok), new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    PacJobDetailActivity.this.finish();
                }
            });
        }
    }

    /**
     * Fetches the full job by the held job's id, so pacJob must be set first. Every callback
     * dismisses the progress dialog, and a null response leaves the screen as it was.
     */
    private void loadPacJob() {
        ApiRequester.Request(ApiRequester.getService().getPacJobDetail(pacJob.getPacId()), PacJob.class, new ResponseAsyncListener<PacJob>() {
            @Override
            public void OnSuccess(PacJob response) {
                DialogUtils.dismissProgressDialog();
                if (BeanUtils.isNotNull(response)) {
                    // displayData recomputes the status from response, so the final value follows
                    // the fetched job.
                    pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                    displayData(response);
                }
            }

            @Override
            public void OnError(String errorMsg) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
            }

            @Override
            public void OnFailure(String errorMsg, Throwable e) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
            }
        });
    }

    /**
     * Does nothing when the camera holds no bitmap. Otherwise it compresses the photo into a
     * temporary file and uploads it on the thread-pool executor, with the result going to
     * onUploadPhotoListeners. Local failures dismiss the progress dialog and show a toast.
     */
    private void savePhotoAndUpload(int jobAttachId, int jobAttachType) {
        if (BeanUtils.isNotEmpty(cameraManager.getPhotoAsBitmap())) {

            DialogUtils.showProgressDialog(this, null, getString(R.string.saving), false);

            try {
                // The format, quality and size arguments are passed to CameraManager as given; an
                // empty returned path counts as a failed save.
                String photoPath = cameraManager.savePhotoWithCompress(AppConstant.TEMP_FILE_NAME, AppConstant.DIR_APP_TMP, MagicalCamera.JPEG, 50, 720, 480);

                if (!TextUtils.isEmpty(photoPath)) {
                    UploadPacJobPhotoAsyncTask uploadPacJobPhotoAsyncTask = new UploadPacJobPhotoAsyncTask(this, pacJob, jobAttachType, jobAttachId, photoPath, onUploadPhotoListeners);
                    uploadPacJobPhotoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    DialogUtils.dismissProgressDialog();
                    AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.error_cannot_save_photo));
                }
            } catch (Exception e) {
                DialogUtils.dismissProgressDialog();
                e.printStackTrace();
                AppUtils.showToast(PacJobDetailActivity.this, e.getMessage());
            }
        }
    }

    /**
     * Child 0 of the container is the add-photo button, so every later child is removed before
     * rebuilding. For example, 4 children lead to removing 3 views starting at index 1. Any
     * exception is only logged, which can leave the strip partly built.
     */
    private void addPhotoToContainer(List<PacJobAttach> pacJobAttachList) {
        try {
            if (photoContainer.getChildCount() > 1) {
                photoContainer.removeViews(1, photoContainer.getChildCount() - 1); //1 = start-index, position of added-photo-button
            }

            if (BeanUtils.isNotEmpty(pacJobAttachList)) {

                int imageHW = AppUtils.convertDpToPx(this, 72);
                int imagePadding = AppUtils.convertDpToPx(this, 5);

                // One LayoutParams instance is shared by every photo view. Its size is a square of
                // 72, and its margins are 5 on the left, right and bottom, both passed through
                // convertDpToPx.
                FlexboxLayout.LayoutParams photoParams = new FlexboxLayout.LayoutParams(imageHW, imageHW);
                photoParams.leftMargin = imagePadding;
                photoParams.rightMargin = imagePadding;
                photoParams.bottomMargin = imagePadding;

                // Only NORMAL attachments are shown. Within those, only entries whose type is
                // outside 1 to 4 get a view.
                List<PacJobAttach> filteredPacJobAttachList = DataUtils.filterPacJobAttachByType(pacJobAttachList, PacJobAttachType.NORMAL);

                for (int i = 0; i < filteredPacJobAttachList.size(); i++) {
                    final PacJobAttach pacJobAttach = filteredPacJobAttachList.get(i);
                    if (pacJobAttach.getType() < 1 || pacJobAttach.getType() > 4) {
                        ImageView pacJobAttachImage = new ImageView(this);
                        pacJobAttachImage.setBackground(getResources().getDrawable(R.drawable.button_theme_inverse));
                        // The padding is in raw pixels, unlike the size and margins above, which
                        // are converted from dp.
                        pacJobAttachImage.setPadding(5, 5, 5, 5);
                        pacJobAttachImage.setLayoutParams(photoParams);
                        pacJobAttachImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        pacJobAttachImage.setOnLongClickListener(new OnLongClickJobAttachListener(pacJobAttach, pacJobAttachImage));
                        // The tap passes the whole filtered list and index i, so the slider opens
                        // on this photo even when entries before it were skipped.
                        pacJobAttachImage.setOnClickListener(new OnClickPacJobAttachListener(filteredPacJobAttachList, i)); // pacJobAttachImage onClickListener

                        String url = DataUtils.generatePacJobAttachURL(pacJobAttach);

                        // Glide loads with the application context. A failed load is recorded in
                        // photoErrorId through the listener, and the error drawable from
                        // glideRequestOptions is shown.
                        Glide.with(getApplicationContext())
                                .load(url)
                                .apply(glideRequestOptions)
                                .listener(new GlideRequestListener(pacJobAttach.getAttachId()))
                                .into(pacJobAttachImage);

                        photoContainer.addView(pacJobAttachImage);
                    }
                }

                photoContainer.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a photo is deleted, either from the slider or from the long-press menu. A null
     * or empty list becomes a new empty list, so the strip clears. Only the photos are redrawn.
     */
    public void updatePacJobAttachList(List<PacJobAttach> pacJobAttachList) {
        if (BeanUtils.isEmpty(pacJobAttachList)) {
            pacJobAttachList = new ArrayList<>();
        }

        this.pacJob.setPacjobAttach(pacJobAttachList);

        //refresh photos container
        addPhotoToContainer(this.pacJob.getPacjobAttach());
    }

    /**
     * Uses the job from the extras, not the pacJob field, and derives its status from that job.
     * Nothing happens without a job parcel or a signature path.
     */
    public void processSignatureDataFromActivityResult(Bundle extras) {
        if (extras != null && !extras.isEmpty() && extras.getParcelable(AppConstant.BUNDLE_KEY_PACJOB) != null) {
            PacJob pacJob = Parcels.unwrap(extras.getParcelable(AppConstant.BUNDLE_KEY_PACJOB));
            PacJobStatusCode pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);

            String signaturePath = extras.getString("SignatureDialog.SIGNATURE_FILE_PATH");
            if (!TextUtils.isEmpty(signaturePath)) {
                try {
                    File signatureFile = FilesUtils.getFile(signaturePath);
                    Bitmap signatureBitmap = ImageUtils.getBitmapFromFilePath(this, signatureFile);
                    // The bitmap is scaled down with 90 passed as given before upload.
                    signatureBitmap = ImageUtils.scaleDownBitmap(this, signatureBitmap, 90);
                    // The signature file is deleted right after loading, whether or not a bitmap
                    // came out of it.
                    signatureFile.delete();

                    if (signatureBitmap != null) {
                        // A multi-destination job that is not waiting for confirmation signs for a
                        // particular zone taken from "PACJOB_ZONE", and a missing zone skips the
                        // upload. Every other case uploads for the job's next unsigned zone of its
                        // status (none while waiting for confirmation), as the signature button does.
                        if (pacJob.isMultiDest() && pacJobStatusCode != PacJobStatusCode.WAIT_CONFIRM) {
                            PacJobZone pacJobZone = Parcels.unwrap(extras.getParcelable(AppConstant.BUNDLE_KEY_PACJOB_ZONE));

                            if (BeanUtils.isNotEmpty(pacJobZone)) {
                                UploadSignatureAsyncTask uploadSignatureAsyncTask = new UploadSignatureAsyncTask(this, pacJob, pacJobZone, signatureBitmap, onUploadSignatureSuccess);
                                uploadSignatureAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            UploadSignatureAsyncTask uploadSignatureAsyncTask = new UploadSignatureAsyncTask(this, pacJob, DataUtils.getNextUnSignaturedPacJobZoneByPacJobStatusCode(pacJob.getPacjobZone(), pacJobStatusCode), signatureBitmap, onUploadSignatureSuccess);
                            uploadSignatureAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), e.getMessage());
                }
            }
        }
    }

    private void forceCloseJob() {
        // Acts only when a manager exists and the status field is FINISHED.
        if (pacJobButtonManager != null && pacJobStatusCode == PacJobStatusCode.FINISHED) {
            pacJobButtonManager.triggerCloseJob();
        }
    }

    /**
     * Each instance is bound to one job id and one signature type. A tap asks the server for that
     * signature's image path and shows the image in a dialog.
     */
    private class OnClickSignatureTimeListeners extends OnOneClickListener {

        private int pacId;
        private SignatureType signatureType;

        public OnClickSignatureTimeListeners(int pacId, SignatureType signatureType) {
            this.signatureType = signatureType;
            this.pacId = pacId;
        }

        @Override
        public void onOneClick(View v) {
            DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.loading), false);

            ApiRequester.Request(ApiRequester.getService().getSignaturePath(pacId, signatureType.getType()), SignaturePath.class, new ResponseAsyncListener<SignaturePath>() {
                @Override
                public void OnSuccess(SignaturePath response) {
                    DialogUtils.dismissProgressDialog();
                    if (BeanUtils.isNotNull(response) && !TextUtils.isEmpty(response.getPath())) {
                        String path = response.getPath();
                        // Unlike the document path, this path is prefixed with the server base
                        // from HttpManager, not the file source path.
                        String fullPath = HttpManager.getInstance().getServer() + path;
                        new ViewImageDialog(PacJobDetailActivity.this, fullPath).show();
                    } else {
                        DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), getString(R.string.error_cannot_get_image_please_try_again));
                    }
                }

                @Override
                public void OnError(String errorMsg) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
                }

                @Override
                public void OnFailure(String errorMsg, Throwable e) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
                }
            });
        }
    }

    /**
     * Opens the map app at the vehicle's last position string, exactly as the job reported it.
     */
    class OnClickGotoVehicleLocation extends OnOneClickListener {

        String location;

        public OnClickGotoVehicleLocation(String location) {
            this.location = location;
        }

        @Override
        public void onOneClick(View v) {
            GoogleMapManager.launchGoogleMapAppWithLocation(PacJobDetailActivity.this, location);
        }
    }

    /**
     * Captures the job and zone at bind time. Because displayData rebinds the menus on every
     * redraw, a tap always uses the copy from the latest redraw.
     */
    class OnClickPacJobZoneMenu extends OnOneClickListener {

        private PacJob pacJob;
        private PacJobZone pacJobZone;
        private OnPacJobDataChangedListener onPacJobDataChangedListener;

        public OnClickPacJobZoneMenu(PacJob pacJob, PacJobZone pacJobZone, OnPacJobDataChangedListener onPacJobDataChangedListener) {
            this.pacJob = pacJob;
            this.pacJobZone = pacJobZone;
            this.onPacJobDataChangedListener = onPacJobDataChangedListener;
        }

        @Override
        public void onOneClick(View v) {
            PacJobZoneMenuManager pacJobZoneMenuManager = new PacJobZoneMenuManager(PacJobDetailActivity.this, pacJob, pacJobZone);
            pacJobZoneMenuManager.setOnPacJobDataChangedListener(onPacJobDataChangedListener);
            pacJobZoneMenuManager.showMenuList();
        }
    }

    /**
     * Opens the attachment slider at the tapped position. If a photo is deleted there, the
     * attachment list is replaced through updatePacJobAttachList.
     */
    private class OnClickPacJobAttachListener extends OnOneClickListener {

        private List<PacJobAttach> pacJobAttachList = new ArrayList<>();
        private int position = 0;

        private PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener onDeletePacJobAttachListener = new PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener() {
            @Override
            public void onDeleted(PacJob pacJob) {
                updatePacJobAttachList(pacJob.getPacjobAttach());
            }
        };

        public OnClickPacJobAttachListener(List<PacJobAttach> pacJobAttachList, int position) {
            this.pacJobAttachList = pacJobAttachList;
            this.position = position;
        }

        @Override
        public void onOneClick(View v) {
            Bundle extras = new Bundle();
            extras.putParcelable(AppConstant.BUNDLE_KEY_PACJOB_ATTACH_LIST, Parcels.wrap(pacJobAttachList));
            extras.putInt(AppConstant.BUNDLE_KEY_PACJOB_ATTACH_POSITION, position);
            extras.putInt(AppConstant.BUNDLE_KEY_PACJOB_ATTACH_TYPE_FILTER, PacJobAttachType.NORMAL.getValue());
            // Reads pacJobStatusCode at tap time and passes its enum name to the slider.
            extras.putString(AppConstant.BUNDLE_KEY_PACJOB_STATUS_CODE, pacJobStatusCode.name());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            PacJobAttachSliderDialogFragment photoSlider = PacJobAttachSliderDialogFragment.newInstance();
            photoSlider.setArguments(extras);
            photoSlider.setOnDeletePacJobAttachListener(onDeletePacJobAttachListener);
            photoSlider.show(ft, "PACJOB_ATTACH_SLIDER");
        }
    }

    /**
     * Builds the choice dialog once, when the photo view is created. The item list is fixed then,
     * and rebuilt only when the strip is rebuilt.
     */
    private class OnLongClickJobAttachListener implements View.OnLongClickListener {

        private PacJobAttach pacJobAttach;
        private ImageView imageView;
        private AlertDialog choiceDialog;

        List<String> items = new ArrayList<>();

        /**
         * The delete option exists only under the same user and status rules as adding photos.
         * Choice 1 means delete only because it is the second item, after save.
         */
        public OnLongClickJobAttachListener(PacJobAttach pacJobAttach, ImageView imageView) {
            this.pacJobAttach = pacJobAttach;
            this.imageView = imageView;

            items.add(getString(R.string.title_save_picture));

            if (!userManager.isShipping() && BeanUtils.isNotNull(pacJobStatusCode) && pacJobStatusCode != PacJobStatusCode.FINISHED && pacJobStatusCode != PacJobStatusCode.CLOSED && pacJobStatusCode != PacJobStatusCode.CANCELLED) {
                items.add(getString(R.string.delete));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(PacJobDetailActivity.this, R.style.AppAlertDialog);
            builder.setAdapter(new ArrayAdapter<>(PacJobDetailActivity.this, android.R.layout.simple_list_item_1, items), onItemClickListener);
            choiceDialog = builder.create();
        }

        /**
         * Consumed, so the click does not also open the slider.
         */
        @Override
        public boolean onLongClick(View v) {
            choiceDialog.show();
            return true;
        }

        private DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                switch (which) {
                    case 0: // บันทึกรูปภาพ
                        if (BeanUtils.isNotEmpty(pacJobAttach) && BeanUtils.isNotEmpty(imageView)) {
                            try {
                                // The map returns null for attachments that never failed, and the
                                // emptiness check guards the unboxing of that Boolean.
                                if (BeanUtils.isNotEmpty(photoErrorId.get(pacJobAttach.getAttachId())) && photoErrorId.get(pacJobAttach.getAttachId())) { // found image error
                                    AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.error_cannot_save_picture_please_try_again));
                                } else {
                                    // If the view's drawable is not a BitmapDrawable, the cast
                                    // throws and the catch below shows the save error toast.
                                    Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                    DataUtils.downloadPhoto(PacJobDetailActivity.this, image, Bitmap.CompressFormat.JPEG, new ImageUtils.OnImageGeneratedListeners() {
                                        @Override
                                        public void onImageGenerated(String imagePath) {
                                            AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.info_picture_saved));
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.error_cannot_save_picture_please_try_again));
                            }
                        }
                        break;

                    // This case exists only when the constructor added the delete item.
                    case 1: // ลบรูปภาพ
                        if (BeanUtils.isNotEmpty(pacJobAttach)) {
                            DialogUtils.showConfirmDialog(PacJobDetailActivity.this, getString(R.string.confirm_delete_photo), new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialog, int which) {
                                    DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.deleting), false);

                                    // The result replaces the attachment list through
                                    // updatePacJobAttachList.
                                    ApiRequester.Request(ApiRequester.getService().deletePacJobPhoto(pacJobAttach.getPacId(), pacJobAttach.getAttachId()), PacJob.class, new ResponseAsyncListener<PacJob>() {
                                        @Override
                                        public void OnSuccess(PacJob response) {
                                            DialogUtils.dismissProgressDialog();

                                            try {
                                                // A null response throws here, and the catch turns
                                                // it into an error alert.
                                                updatePacJobAttachList(response.getPacjobAttach());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), e.getMessage());
                                            }
                                        }

                                        @Override
                                        public void OnError(String errorMsg) {
                                            DialogUtils.dismissProgressDialog();
                                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
                                        }

                                        @Override
                                        public void OnFailure(String errorMsg, Throwable e) {
                                            DialogUtils.dismissProgressDialog();
                                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), errorMsg);
                                        }
                                    });
                                }
                            }, new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, getString(R.string.confirm), getString(R.string.cancel));
                        }
                        break;
                }
            }
        };
    }

    /**
     * Records thumbnail load failures per attachment id.
     */
    class GlideRequestListener implements RequestListener<Drawable> {

        private int attachId;

        public GlideRequestListener(int attachId) {
            this.attachId = attachId;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false lets Glide continue and show the error drawable; the entry set here
            // makes the save option refuse this image.
            photoErrorId.put(attachId, true);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide set the loaded drawable on the view as usual.
            return false;
        }
    }
}
