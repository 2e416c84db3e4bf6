/*
 * Builds a filter dialog for pac jobs whose choices are kept in shared preferences: a free-text
 * filter, a multi-select of statuses, and a receive-date range chosen through two date pickers.
 * The constructor inflates the layout, wires the buttons and loads the status list once. Each show
 * first runs displayData, which reads the stored filter into the views and rebuilds both pickers.
 * Close runs saveFilter, which writes the views back to preferences and then calls onConfirm,
 * before dismissing. Clear removes the stored keys and redisplays the defaults without notifying
 * the callback.
 */
package dev.ralvilin.dialog;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import dev.ralvilin.R;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.view.MultiSelectionSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterPacJobDialog implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private FilterPacJobDialog.FilterPacJobCallback filterPacJobCallback;
    /**
     * Maps status code to display text, as returned by DataUtils. It is replaced wholesale in
     * preparePacJobStatusData.
     */
    private Map<String, String> pacjobStatusMap = new HashMap<>();
    /**
     * Reverse of pacjobStatusMap, from display text to status code. saveFilter uses it to store
     * codes for the texts chosen in the spinner.
     */
    private Map<String, String> pacjobStatusMapping = new HashMap<>();
    /**
     * Holds every display text in the map's iteration order, which a HashMap does not fix. Its
     * size is the "all selected" count in saveFilter.
     */
    private List<String> pacjobStatusTextListForShow = new ArrayList<>();


    // View
    private EditText filterText;
    private MultiSelectionSpinner statusListSpinner;
    private Button btnClose;
    private Button btnClear;
    private EditText receiveDateFrom;
    private EditText receiveDateTo;

    /**
     * Created afresh by each displayData call, so it stays null until the dialog is first shown.
     * onClick and saveFilter skip it while it is null.
     */
    private DatePickerDialog receiveDateFromDialog;

    private DatePickerDialog receiveDateToDialog;

    public FilterPacJobDialog(AppCompatActivity activity, FilterPacJobDialog.FilterPacJobCallback filterPacJobCallback) {
        this.activity = activity;
        this.filterPacJobCallback = filterPacJobCallback;
        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_filter_pacjob, null);
        initInstance(dialogView);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * The spinner must be looked up here before preparePacJobStatusData, which fills it, runs at
     * the end.
     */
    private void initInstance(View dialogView) {
        // get views
        filterText = (EditText) dialogView.findViewById(R.id.filterText);
        statusListSpinner = (MultiSelectionSpinner) dialogView.findViewById(R.id.statusListSpinner);
        btnClose = (Button) dialogView.findViewById(R.id.btnClose);
        btnClear = (Button) dialogView.findViewById(R.id.btnClear);

        // set listeners
        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                saveFilter();
                dismiss();
            }
        });
        btnClear.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Clear also removes the shipping-date keys, which this dialog neither shows nor
                // saves, then redisplays the defaults. It does not save or call onConfirm, so the
                // cleared state reaches the caller only through preferences.
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_PACJOB_TEXT);
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_PACJOB_STATUS);
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_FROM);
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_TO);
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_PACJOB_SHIPPING_DATE_FROM);
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_PACJOB_SHIPPING_DATE_TO);

                displayData();
            }
        });

        receiveDateFrom = (EditText) dialogView.findViewById(R.id.receiveDateFrom);
        receiveDateTo = (EditText) dialogView.findViewById(R.id.receiveDateTo);
        // Not focusable, so a tap goes to the click listener and opens a date picker instead of
        // the keyboard. The text is set only by code.
        receiveDateFrom.setFocusable(false);
        receiveDateTo.setFocusable(false);
        receiveDateFrom.setOnClickListener(this);
        receiveDateTo.setOnClickListener(this);

        preparePacJobStatusData();
    }

    /**
     * One pass over the entries builds both the reverse map and the display list. With a null or
     * empty map both stay empty and setItems is never called.
     */
    private void preparePacJobStatusData() {
        pacjobStatusMap = DataUtils.getPacJobStatusListForSpinner(activity);
        if (pacjobStatusMap != null && pacjobStatusMap.size() > 0) {
            for (Map.Entry entry : pacjobStatusMap.entrySet()) {
                pacjobStatusMapping.put((String) entry.getValue(), (String) entry.getKey());
                pacjobStatusTextListForShow.add((String) entry.getValue());
            }

            if (statusListSpinner != null) {
                statusListSpinner.setItems(pacjobStatusTextListForShow);
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Identity comparison tells which of the two fields was tapped, since both use this
            // object as their listener.
            if (view == receiveDateFrom) {
                if (receiveDateFromDialog != null)
                    receiveDateFromDialog.show(activity.getFragmentManager(), "receiveDateFromDialog");
            } else if (view == receiveDateTo) {
                if (receiveDateToDialog != null)
                    receiveDateToDialog.show(activity.getFragmentManager(), "receiveDateToDialog");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(activity, ex.getMessage());
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The picker's month is passed straight to Calendar.set, which counts months from 0.
            // The time of day keeps the current time.
            calendar.set(year, monthOfYear, dayOfMonth);
            // Both pickers share this listener, so the picker's identity decides which field gets
            // the date. Only the text changes here, while saveFilter reads the picker's own
            // selected day.
            if (view == receiveDateFromDialog) {
                if (receiveDateFrom != null)
                    receiveDateFrom.setText(DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
            } else if (view == receiveDateToDialog) {
                if (receiveDateTo != null)
                    receiveDateTo.setText(DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(activity, ex.getMessage());
        }
    }

    /**
     * Implemented by the caller to react once saveFilter has stored the new filter. It is called
     * only from the Close path.
     */
    public interface FilterPacJobCallback {
        void onConfirm();
    }


    private void displayData() {
        try {
            // mapping data with views
            if (filterText != null) {
                String filterTextValue = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_FILTER_PACJOB_TEXT);
                filterText.setText(filterTextValue);
            }
            if (statusListSpinner != null) {
                String pacJobStatusFilter = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_FILTER_PACJOB_STATUS);
                if (!TextUtils.isEmpty(pacJobStatusFilter)) {
                    // A stored value is a comma-separated list of status codes, as written by
                    // saveFilter. Each code is turned back into its display text for selection.
                    String[] pacJobStatusFilterList = pacJobStatusFilter.split(",");
                    if (pacJobStatusFilterList.length > 0) {
                        List<String> selectedItems = new ArrayList<>();
                        for (String status : pacJobStatusFilterList) {
                            selectedItems.add(pacjobStatusMap.get(status));
                        }
                        statusListSpinner.setSelection(selectedItems);
                    }
                } else {
                    // No stored status filter means every status is selected. This matches
                    // saveFilter, which stores nothing when all or none are chosen.
                    statusListSpinner.setSelection(pacjobStatusTextListForShow);
                }
            }
            if (receiveDateFrom != null) {
                String receiveDateFromValue = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_FROM);
                Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(receiveDateFromValue)) {
                    calendar.setTime(DateUtils.parseDate(receiveDateFromValue, AppConstant.APP_DATE_FORMAT_2));
                } else {
                    // The default start is the first day of the current month moved back five
                    // days. For example, any day in March of a non-leap year gives 1 March, then
                    // 24 February.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    calendar.add(Calendar.DAY_OF_MONTH, -5);
                }

                // A new picker is made on every display, so it opens on the date just written to
                // the field.
                receiveDateFromDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                receiveDateFromDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));

                receiveDateFrom.setText(DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
            }
            if (receiveDateTo != null) {
                String receiveDateToValue = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_TO);
                Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(receiveDateToValue)) {
                    calendar.setTime(DateUtils.parseDate(receiveDateToValue, AppConstant.APP_DATE_FORMAT_2));
                } else {
                    // The default end is the last day of the current month, for example 30 for any
                    // day in April.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }

                receiveDateToDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                receiveDateToDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));

                receiveDateTo.setText(DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(activity, ex.getMessage());
        }
    }

    /**
     * Writes the current view state to preferences: the filter text, the status codes, and each
     * date taken from its picker rather than its text field. onConfirm runs last, after every key
     * is written.
     */
    private void saveFilter() {
        String filterTextValue = filterText != null ? filterText.getText().toString() : null;
        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_FILTER_PACJOB_TEXT, filterTextValue);

        List<String> statusSelectedList = statusListSpinner != null ? statusListSpinner.getSelectedStrings() : Collections.<String>emptyList();
        String statusSelectedCodeValue = null;
        // Selecting every status (or none) stores no status filter
        if (statusSelectedList.size() > 0 && statusSelectedList.size() != pacjobStatusTextListForShow.size()) {
            List<String> selectedStatus = new ArrayList<>();
            for (String status : statusSelectedList) {
                selectedStatus.add(pacjobStatusMapping.get(status));
            }
            // For example, with five statuses and two picked, the two texts map to their codes and
            // are stored as one comma-joined string. Picking all five stores null.
            statusSelectedCodeValue = TextUtils.join(",", selectedStatus);
        }
        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_FILTER_PACJOB_STATUS, statusSelectedCodeValue);

        if (receiveDateFromDialog != null) {
            MonthAdapter.CalendarDay calendarDay = receiveDateFromDialog.getSelectedDay();
            Calendar calendar = Calendar.getInstance();
            // The picker's day is rebuilt into a Calendar and stored in the same format
            // displayData parses, so the next show reopens on it.
            calendar.set(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay());
            SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_FROM, DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
        }

        if (receiveDateToDialog != null) {
            MonthAdapter.CalendarDay calendarDay = receiveDateToDialog.getSelectedDay();
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay());
            SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_TO, DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
        }

        if (filterPacJobCallback != null) {
            filterPacJobCallback.onConfirm();
        }
    }

    /**
     * displayData runs first so the views and both pickers reflect the stored filter. Each call to
     * show rebuilds the pickers again.
     */
    public void show() {
        displayData();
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
}
