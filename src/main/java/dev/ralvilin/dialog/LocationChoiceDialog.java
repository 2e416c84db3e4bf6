/*
 * Shows a job's zones as a list in an alert dialog and passes the zone the user taps to a
 * callback. Nothing is built until the first show(), which inflates the layout, fills an adapter
 * with either every zone or only the unsigned ones, and wires a tap to call the callback and then
 * dismiss. The zones are chosen once, at that first build, and later show() calls reopen the same
 * dialog. dismiss() and cancel() do nothing before the first show().
 */
package dev.ralvilin.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dev.ralvilin.R;
import dev.ralvilin.adapter.LocationChoiceAdapter;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationChoiceDialog {

    private Activity activity;
    private AlertDialog alertDialog;

    private ListView choiceList;

    private PacJob pacJob;
    private LocationChoiceAdapter locationChoiceAdapter;
    private OnLocationSelected onLocationSelected;
    /**
     * When true, only zones whose signature date is null are listed. The three-argument
     * constructor leaves it false.
     */
    private boolean onlyNotSignatured = false;

    public LocationChoiceDialog(Activity activity, PacJob pacJob, OnLocationSelected onLocationSelected) {
        this(activity, pacJob, onLocationSelected, false);
    }

    public LocationChoiceDialog(Activity activity, PacJob pacJob, OnLocationSelected onLocationSelected, boolean onlyNotSignatured) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.onLocationSelected = onLocationSelected;
        this.onlyNotSignatured = onlyNotSignatured;
    }

    /**
     * Runs once, from the first show(), and sets alertDialog before any list tap can happen.
     */
    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams")
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_choice_list, null);
        initInstance(v);
        builder.setView(v);
        // Close cancels the dialog without reporting any zone to the callback.
        builder.setPositiveButton(activity.getString(R.string.close), new DialogUtils.OnOneClickListener() {
            @Override
            public void onOneClick(DialogInterface dialogInterface, int buttonIndex) {
                dialogInterface.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setTitle(activity.getString(R.string.title_select_location));
    }

    private void initInstance(View v) {
        choiceList = (ListView) v.findViewById(R.id.choiceList);
        List<PacJobZone> data = new ArrayList<>();
        // With no job or no zones, data stays an empty list, so the dialog still opens with an
        // empty list.
        if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobZone()) && pacJob.getPacjobZone().size() > 0) {
            if (onlyNotSignatured) {
                for (PacJobZone item : pacJob.getPacjobZone()) {
                    if (BeanUtils.isNull(item.getZoneSignatureDate())) {
                        data.add(item);
                    }
                }
            } else {
                // Unfiltered, the job's own list object is handed to the adapter rather than a
                // copy made here.
                data = pacJob.getPacjobZone();
            }
        }

        locationChoiceAdapter = new LocationChoiceAdapter(activity, data);
        choiceList.setAdapter(locationChoiceAdapter);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onLocationSelected != null) {
                    onLocationSelected.onSelected(locationChoiceAdapter.getItem(position));
                }
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    public void show() {
        if (alertDialog == null) {
            initialDialog();
        }

        alertDialog.show();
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

    /**
     * Receives the tapped zone, and is called before the dialog is dismissed.
     */
    public interface OnLocationSelected {
        void onSelected(PacJobZone pacJobZone);
    }
}
