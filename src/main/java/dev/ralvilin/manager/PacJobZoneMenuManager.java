/*
 * Builds and runs a pick-list of actions for one zone of a job, shown as an AlertDialog. The
 * constructor works out the job's status, then prepareMenuList fills the items and itemsMatching
 * fields and builds the dialog. It does this only when both the job and the zone are present.
 * showMenuList opens the dialog, and the click handler turns the picked label into a fixed action
 * id from 0 to 3: driving directions, the vehicle weight picture dialog, the signature image
 * fetched from the server, or the driver remark editor. A saved remark updates the zone and job
 * and notifies the data-changed listener, so that listener should be set before the user picks an
 * item.
 */
package dev.ralvilin.manager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.api.model.SignaturePath;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.dialog.InputRemarkDialog;
import dev.ralvilin.dialog.VehicleWeightPictureDialog;
import dev.ralvilin.dialog.ViewImageDialog;
import dev.ralvilin.listeners.OnPacJobDataChangedListener;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class PacJobZoneMenuManager {
    private AppCompatActivity activity;
    private PacJob pacJob;
    private PacJobZone pacJobZone;

    /**
     * Stays null when no job is given, but prepareMenuList then builds nothing, so the null status
     * is never compared.
     */
    private PacJobStatusCode pacJobStatusCode;
    /**
     * The labels in the order they are shown, so a click position indexes straight into this list.
     */
    List<String> items = new ArrayList<>();
    /**
     * Maps each label to its fixed action id, so the click handler does not depend on which
     * optional entries were left out of the list.
     */
    Map<String, Integer> itemsMatching = new HashMap<>();

    /**
     * Only built when both job and zone are non-null; otherwise it stays null and showMenuList
     * does nothing.
     */
    private AlertDialog choiceDialog;
    /**
     * Handed to the vehicle weight dialog when that item is picked, and told about the new job
     * after a remark is saved.
     */
    private OnPacJobDataChangedListener onPacJobDataChangedListener;

    public PacJobZoneMenuManager(AppCompatActivity activity, PacJob pacJob, PacJobZone pacJobZone) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;

        if (this.pacJob != null) {
            this.pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
        }

        // Prepare menu list
        prepareMenuList();
    }

    /**
     * Entries are added in a fixed order, with directions first and the remark last. For example,
     * a shipping user with a multi-destination zone that has a signature date gets [directions,
     * signature, remark]. Positions 0, 1 and 2 then map to ids 0, 2 and 3.
     */
    private void prepareMenuList() {

        if (pacJob != null && pacJobZone != null) {
            items.add(activity.getString(R.string.title_watch_direction));
            itemsMatching.put(activity.getString(R.string.title_watch_direction), 0);
            // The weight picture entry needs both a non-shipping user and a job that is not
            // finished, closed or cancelled.
            if (!UserManager.getInstance().isShipping()) {
                if (pacJobStatusCode != PacJobStatusCode.FINISHED
                        && pacJobStatusCode != PacJobStatusCode.CLOSED
                        && pacJobStatusCode != PacJobStatusCode.CANCELLED) {
                    items.add(activity.getString(R.string.title_vehicle_weight_picture));
                    itemsMatching.put(activity.getString(R.string.title_vehicle_weight_picture), 1);
                }
            }
            // The signature entry only appears for multi-destination jobs whose zone already has a
            // signature date.
            if (pacJob.isMultiDest()
                    && BeanUtils.isNotEmpty(pacJobZone.getZoneSignatureDate())) {
                items.add(activity.getString(R.string.signature_dialog_title));
                itemsMatching.put(activity.getString(R.string.signature_dialog_title), 2);
            }
            // Always add input driver remark menu
            items.add(activity.getString(R.string.title_input_driver_remark));
            itemsMatching.put(activity.getString(R.string.title_input_driver_remark), 3);

            // Create dialog for choice menu
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.AppAlertDialog);
            // The adapter reads the items list that was just filled, so the dialog shows exactly
            // those labels in that order.
            builder.setAdapter(new ArrayAdapter<String>(this.activity,
                    android.R.layout.simple_list_item_1, this.items), this.onItemClickListener);
            this.choiceDialog = builder.create();
        }
    }

    /**
     * Guards against the case where prepareMenuList skipped building the dialog, so calling this
     * is harmless then.
     */
    public void showMenuList() {
        if (this.choiceDialog != null && this.items.size() > 0) {
            this.choiceDialog.show();
        }
    }

    private DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String key = items.get(which);
            // Every label put in items was also put in this map, so the lookup finds an id for any
            // position the dialog reports.
            int menuId = itemsMatching.get(key);

            // The menu is closed before the chosen action opens its own dialog or leaves for the
            // maps app.
            dialog.dismiss();

            switch (menuId) {
                case 0: // Launch Google Map with direction
                    // The current location comes from the tracker held by BaseActivity. If the
                    // tracker or the zone point is missing, an alert is shown instead of the map.
                    LocationTracker locationTracker = BaseActivity.getLocationTracker();
                    if (BeanUtils.isNotNull(locationTracker)
                            && BeanUtils.isNotNull(pacJobZone)
                            && BeanUtils.isNotEmpty(pacJobZone.getZonePoint())) {
                        // Inside the launcher, an empty location string means no map is opened and
                        // no alert is shown either.
                        GoogleMapManager.launchGoogleMapAppWithDirection(
                                activity,
                                locationTracker.getLocation(),
                                pacJobZone.getZonePoint()
                        );
                    } else {
                        DialogUtils.showAlertDialog(
                                activity,
                                null,
                                activity.getString(R.string.error_cannot_get_target_location)
                        );
                    }
                    break;

                case 1: // Show Vehicle Weight Dialog
                    // Job and zone are wrapped with Parceler under the AppConstant keys so the
                    // dialog fragment can restore them from its arguments.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(AppConstant.BUNDLE_KEY_PACJOB, Parcels.wrap(pacJob));
                    bundle.putParcelable(AppConstant.BUNDLE_KEY_PACJOB_ZONE, Parcels.wrap(pacJobZone));
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    VehicleWeightPictureDialog vehicleDialog = new VehicleWeightPictureDialog();
                    vehicleDialog.setArguments(bundle);
                    vehicleDialog.setOnPacJobDataChangedListener(onPacJobDataChangedListener);
                    vehicleDialog.show(ft, getClass().getSimpleName());
                    break;

                case 2: // Show signature image
                    // Checked again here because this id is only reachable when the signature
                    // entry was added, which needed this date.
                    if (BeanUtils.isNotEmpty(pacJobZone.getZoneSignatureDate())) {
                        // The progress dialog opened here is dismissed first in each of the three
                        // callbacks, whatever the outcome.
                        DialogUtils.showProgressDialog(
                                activity,
                                null,
                                activity.getString(R.string.loading),
                                false
                        );
                        // The signature path is looked up by the zone's own job id and zone id.
                        ApiRequester.Request(ApiRequester.getService()
                                .getSignaturePathByZoneId(
                                        pacJobZone.getPacId(),
                                        pacJobZone.getZoneId()
                                ), SignaturePath.class, new ResponseAsyncListener<SignaturePath>() {
                            @Override
                            public void OnSuccess(SignaturePath response) {
                                DialogUtils.dismissProgressDialog();
                                // A response with a null body or an empty path counts as a failed
                                // load and falls to the error alert.
                                if (BeanUtils.isNotNull(response) && !TextUtils.isEmpty(response.getPath())) {
                                    String relativeImgPath = response.getPath();
                                    // The server reply holds a relative path, so the configured
                                    // server base is put in front to build the full image URL.
                                    String imgUrlPath = HttpManager.getInstance().getServer() + relativeImgPath;
                                    // The viewer title shows the zone's signature time, formatted
                                    // as day/month/year and 24-hour time.
                                    String title = activity.getString(R.string.title_signature_time) + ": "
                                            + DateUtils.formatDate(pacJobZone.getZoneSignatureDate(), "dd/MM/yyyy HH:mm");
                                    // Display image
                                    new ViewImageDialog(
                                            activity,
                                            imgUrlPath,
                                            title
                                    ).show();
                                } else {
                                    DialogUtils.showAlertDialog(
                                            activity,
                                            activity.getString(R.string.title_error),
                                            activity.getString(R.string.error_cannot_get_image_please_try_again)
                                    );
                                }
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
                            public void OnFailure(String message, Throwable error) {
                                DialogUtils.dismissProgressDialog();
                                DialogUtils.showAlertDialog(
                                        activity,
                                        activity.getString(R.string.title_error),
                                        message
                                );
                            }
                        });
                    }
                    break;

                case 3: // Input driver remark
                    if (pacJobZone != null) {
                        // Confirming in this dialog calls inputRemarkCallback, which saves the
                        // text on the server.
                        InputRemarkDialog remarkDialog = new InputRemarkDialog(activity, inputRemarkCallback);
                        remarkDialog.setInputRemarkTitle(activity.getString(R.string.title_input_driver_remark));
                        // An existing remark is preloaded so the driver edits it instead of
                        // starting from blank.
                        if (!TextUtils.isEmpty(pacJobZone.getZoneDriverRemark())) {
                            remarkDialog.setExistRemark(pacJobZone.getZoneDriverRemark());
                        }
                        remarkDialog.show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the confirmed remark to the server and keeps the local job and zone in step with it.
     */
    private InputRemarkDialog.InputRemarkCallback inputRemarkCallback = new InputRemarkDialog.InputRemarkCallback() {
        @Override
        public void onConfirmed(String remarkText) {
            DialogUtils.showProgressDialog(
                    activity,
                    null,
                    activity.getString(R.string.loading),
                    false
            );

            // Unlike the signature lookup, this call takes the job id from pacJob rather than from
            // the zone.
            ApiRequester.Request(ApiRequester.getService()
                    .savePacJobZoneDriverRemark(
                            pacJob.getPacId(),
                            pacJobZone.getZoneId(),
                            remarkText
                    ), PacJob.class, new ResponseAsyncListener<PacJob>() {
                @Override
                public void OnSuccess(PacJob response) {
                    DialogUtils.dismissProgressDialog();
                    // Set driver's remark back to zone model
                    pacJobZone.setZoneDriverRemark(remarkText);
                    // Replacing the job means later menu actions, such as the weight dialog, wrap
                    // the server's updated copy.
                    pacJob = response;

                    // Inform the listener for reloading UI
                    if (onPacJobDataChangedListener != null) {
                        // The listener gets the returned job so the screen can reload from it.
                        onPacJobDataChangedListener.onPacJobChanged(response);
                    }
                }

                @Override
                public void OnError(String message) {
                    DialogUtils.dismissProgressDialog();
                    // On error or failure the zone keeps the remark already set below, because
                    // nothing here restores the old text.
                    DialogUtils.showAlertDialog(
                            activity,
                            activity.getString(R.string.title_error),
                            message
                    );
                }

                @Override
                public void OnFailure(String message, Throwable error) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(
                            activity,
                            activity.getString(R.string.title_error),
                            message
                    );
                }
            });

            // Set driver's remark to zone model without waiting for the response
            if (pacJobZone != null) {
                // Runs right after the request is queued, before any callback, so the zone shows
                // the new remark at once.
                pacJobZone.setZoneDriverRemark(remarkText);
            }
        }
    };

    /**
     * Must be called before the user picks the weight picture item, since the listener is passed
     * to that dialog at click time.
     */
    public void setOnPacJobDataChangedListener(OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
    }
}
