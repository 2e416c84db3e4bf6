/*
 * Collects a service estimation for one job zone, made of an optional standard check list and an
 * optional satisfaction rating, saves it in the background and reports the saved values. The
 * dialog is built once in the constructor and cannot be closed by the user. Each show() reruns
 * displayData, which decides from the job's options and the zone type which sections appear, and
 * seeds the check-list adapter and rating bar from stored values. The confirm listener reads what
 * displayData left in optionStandardShipping, optionSatisfaction and the adapter, and builds the
 * values to save. It then runs the save task, whose onSaved callback dismisses the dialog and
 * forwards the result.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import dev.ralvilin.R;
import dev.ralvilin.adapter.PacJobStandardCheckListAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobOption;
import dev.ralvilin.api.model.PacJobOptionValue;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.async.SavePacJobServiceEstimationAsyncTask;
import dev.ralvilin.common.listeners.OnOneClickListener;

import java.util.ArrayList;
import java.util.List;

public class ServiceEstimationDialog {

    private Activity activity;
    private PacJob pacjob;
    private PacJobZone pacJobZone;
    /**
     * Both option fields double as flags telling the confirm listener which sections were shown
     * and must be saved.
     */
    private PacJobOption optionStandardShipping;
    private PacJobOption optionSatisfaction;
    private AlertDialog alertDialog;
    /**
     * Holds the check-list answers edited in the dialog; null when the check list is hidden.
     */
    private PacJobStandardCheckListAdapter pacJobStandardCheckListAdapter;
    private SavePacJobServiceEstimationAsyncTask.OnServiceEstimationSaved onServiceEstimatedSaved;

    private LinearLayout standardCheckListContainer;
    private RecyclerView standardCheckListList;
    private LinearLayout satisfactionContainer;
    private RatingBar satisfactionRatingBar;
    private Button btnConfirm;

    public ServiceEstimationDialog(Activity activity, PacJob pacjob, PacJobZone pacJobZone, SavePacJobServiceEstimationAsyncTask.OnServiceEstimationSaved onServiceEstimatedSaved) {
        this.activity = activity;
        this.pacjob = pacjob;
        this.pacJobZone = pacJobZone;
        this.onServiceEstimatedSaved = onServiceEstimatedSaved;
        initialDialog();
    }

    private void initialDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_service_estimation, null);
        initInstance(view);
        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // With both flags off, neither back nor outside touch closes the dialog, leaving confirm,
        // or a caller using dismiss or cancel, as the way out.
        alertDialog.setCancelable(false);

    }

    private void initInstance(View view) {

        standardCheckListContainer = (LinearLayout) view.findViewById(R.id.standardCheckListContainer);
        satisfactionContainer = (LinearLayout) view.findViewById(R.id.satisfactionContainer);
        standardCheckListList = (RecyclerView) view.findViewById(R.id.standardCheckListList);
        satisfactionRatingBar = (RatingBar) view.findViewById(R.id.satisfactionRatingBar);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        // onClickConfirm is a field initializer, so it is already assigned when the constructor
        // reaches this call.
        btnConfirm.setOnClickListener(onClickConfirm);

        // The layout manager is set once, while displayData swaps in a fresh adapter on each show.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        standardCheckListList.setLayoutManager(linearLayoutManager);

    }

    /**
     * With a null job or zone nothing runs, so the option fields, the adapter and the section
     * visibility keep whatever an earlier show left.
     */
    private void displayData() {
        if (pacjob != null && pacJobZone != null) {
            // A section hidden on this show saves nothing from an earlier show.
            optionStandardShipping = null;
            optionSatisfaction = null;
            pacJobStandardCheckListAdapter = null;

            // The check list is only shown for shipping zones that have standard shipping enabled
            // and at least one standard item.
            if (DataUtils.checkPacJobOptionEnabled(pacjob, PacJobOption.CONFIG_KEY_STANDARD_SHIPPING) &&
                    pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING) {

                optionStandardShipping = DataUtils.getPacjobOptionByConfigKey(pacjob, PacJobOption.CONFIG_KEY_STANDARD_SHIPPING);
                // An enabled option whose config entry cannot be found also hides the section.
                if (optionStandardShipping != null) {
                    if (pacjob.getPacjobStandardList() != null && pacjob.getPacjobStandardList().size() > 0) {

                        standardCheckListContainer.setVisibility(View.VISIBLE);

                        // Values are filtered by pac id, zone id and the standard-shipping option
                        // id, so the adapter starts only from answers stored for this zone and
                        // option.
                        final List<PacJobOptionValue> pacJobOptionValueList =
                                DataUtils.filterPacJobOptionValueList(
                                        pacjob.getPacId(),
                                        pacJobZone.getZoneId(),
                                        optionStandardShipping.getId(),
                                        pacjob.getPacjobOptionValueList()
                                );

                        pacJobStandardCheckListAdapter =
                                new PacJobStandardCheckListAdapter(
                                        activity,
                                        pacJobZone,
                                        optionStandardShipping,
                                        pacjob.getPacjobStandardList(),
                                        pacJobOptionValueList
                                );

                        standardCheckListList.setAdapter(pacJobStandardCheckListAdapter);
                    } else {
                        standardCheckListContainer.setVisibility(View.GONE);
                    }
                } else {
                    standardCheckListContainer.setVisibility(View.GONE);
                }
            } else {
                standardCheckListContainer.setVisibility(View.GONE);
            }

            // Unlike the check list, the satisfaction section does not depend on the zone type.
            if (DataUtils.checkPacJobOptionEnabled(pacjob, PacJobOption.CONFIG_KEY_SATISFACTION)) {
                optionSatisfaction = DataUtils.getPacjobOptionByConfigKey(pacjob, PacJobOption.CONFIG_KEY_SATISFACTION);
                if (optionSatisfaction != null) {
                    satisfactionContainer.setVisibility(View.VISIBLE);
                    if (satisfactionRatingBar != null) {
                        if (pacjob.getPacjobOptionValueList() != null && pacjob.getPacjobOptionValueList().size() > 0) {
                            String ratingValue = null;
                            // The first stored value whose pac id, zone id and option id all match
                            // is used, and the loop stops there.
                            for (PacJobOptionValue pacJobOptionValue : pacjob.getPacjobOptionValueList()) {
                                if (pacJobOptionValue != null &&
                                        pacJobOptionValue.getPacId() == optionSatisfaction.getPacId() &&
                                        pacJobOptionValue.getZoneId() == pacJobZone.getZoneId() &&
                                        pacJobOptionValue.getOptionId() == optionSatisfaction.getId()) {
                                    ratingValue = pacJobOptionValue.getOptionValue();
                                    break;
                                }
                            }
                            // Without a match or with empty text, the bar keeps its current value,
                            // such as one from an earlier show. A stored "4" sets four stars,
                            // while non-numeric text makes parseFloat throw.
                            if (!TextUtils.isEmpty(ratingValue)) {
                                float rating = Float.parseFloat(ratingValue);
                                satisfactionRatingBar.setRating(rating);
                            }
                        }
                    }
                } else {
                    satisfactionContainer.setVisibility(View.GONE);
                }
            } else {
                satisfactionContainer.setVisibility(View.GONE);
            }

        }
    }

    private OnOneClickListener onClickConfirm = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // Starts empty, so with both sections hidden an empty list is still passed to the save
            // task.
            final List<PacJobOptionValue> pacJobOptionValueList = new ArrayList<>();

            // COLLECT STANDARD CHECK LIST
            if (optionStandardShipping != null && pacJobStandardCheckListAdapter != null) {
                pacJobOptionValueList.addAll(pacJobStandardCheckListAdapter.getPacJobStandardValueList());
            }

            // COLLECT SATISFACTION
            if (optionSatisfaction != null && satisfactionRatingBar != null) {
                double rating = Double.valueOf(satisfactionRatingBar.getRating());
                PacJobOptionValue pacJobOptionValue = new PacJobOptionValue();
                pacJobOptionValue.setOptionId(optionSatisfaction.getId());
                pacJobOptionValue.setPacId(optionSatisfaction.getPacId());
                // The zone id comes from the current zone, while the pac id and option id come
                // from the satisfaction option.
                pacJobOptionValue.setZoneId(pacJobZone.getZoneId());
                // The rating is truncated to an integer string, so 4.5 stars is saved as "4".
                pacJobOptionValue.setOptionValue(Integer.toString(Double.valueOf(rating).intValue()));
                pacJobOptionValueList.add(pacJobOptionValue);
            }

            // The thread-pool executor lets this save run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new SavePacJobServiceEstimationAsyncTask(activity, pacJobOptionValueList, new SavePacJobServiceEstimationAsyncTask.OnServiceEstimationSaved() {
                @Override
                public void onSaved(List<PacJobOptionValue> updatedPacJobOptionValueList) {
                    // The dialog is closed before the caller sees the updated values.
                    dismiss();
                    if(onServiceEstimatedSaved != null){
                        onServiceEstimatedSaved.onSaved(updatedPacJobOptionValueList);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    };

    public void show() {
        // alertDialog is always set by the constructor, so in practice only a null job prevents
        // showing.
        if (pacjob != null && alertDialog != null) {
            displayData();
            alertDialog.show();
        }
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

}
