/*
 * Turns a click into showing the vehicle weight picture dialog for a single job zone. The job and
 * zone given at construction are wrapped with Parceler into a fresh argument Bundle on every
 * click, and the optional data-changed listener is handed straight to the dialog, so changes made
 * in the dialog can be reported back to whoever set it.
 */
package dev.ralvilin.listeners;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.dialog.VehicleWeightPictureDialog;

import org.parceler.Parcels;

public class OnClickVehicleWeightPictureForOneDest extends OnOneClickListener {
    private AppCompatActivity activity;
    private PacJob pacJob;
    private PacJobZone pacJobZone;
    /**
     * May be null when the three-argument constructor is used; the setter only affects dialogs
     * opened by later clicks.
     */
    private OnPacJobDataChangedListener onPacJobDataChangedListener;

    public OnClickVehicleWeightPictureForOneDest(AppCompatActivity activity, PacJob pacJob, PacJobZone pacJobZone) {
        this(activity, pacJob, pacJobZone, null);
    }

    public OnClickVehicleWeightPictureForOneDest(AppCompatActivity activity, PacJob pacJob, PacJobZone pacJobZone,
                                                 OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
    }

    public void setOnPacJobDataChangedListener(OnPacJobDataChangedListener onPacJobDataChangedListener) {
        this.onPacJobDataChangedListener = onPacJobDataChangedListener;
    }

    @Override
    public void onOneClick(View view) {
        Bundle arguments = new Bundle();
        // Parcels.wrap makes the Parceler models Parcelable so the dialog can read them back from
        // its arguments under the same AppConstant keys.
        arguments.putParcelable(AppConstant.BUNDLE_KEY_PACJOB, Parcels.wrap(pacJob));
        arguments.putParcelable(AppConstant.BUNDLE_KEY_PACJOB_ZONE, Parcels.wrap(pacJobZone));

        VehicleWeightPictureDialog vehicleWeightPictureDialog = new VehicleWeightPictureDialog();
        vehicleWeightPictureDialog.setArguments(arguments);
        vehicleWeightPictureDialog.setOnPacJobDataChangedListener(onPacJobDataChangedListener);
        // The class simple name is the fragment tag, so every dialog opened by this listener
        // shares one tag.
        vehicleWeightPictureDialog.show(activity.getSupportFragmentManager(), this.getClass().getSimpleName());
    }
}
