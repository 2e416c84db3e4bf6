/*
 * Lets the user pick a from/to created-date range for refuel records in a modal AlertDialog and
 * stores the range as two formatted strings in shared preferences. The constructor builds the
 * dialog once. Each show() runs displayData, which reads the saved strings, fills both fields and
 * creates fresh date pickers seeded with those dates. Tapping a field opens its picker, and
 * onDateSet writes the chosen date back into that field. Close copies each picker's selected day
 * into preferences, notifies the Listener and dismisses; clear removes both keys and reloads the
 * defaults.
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
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

import java.util.Calendar;

/**
 * Serves as the click listener for both date fields and the date-set listener for both pickers,
 * and tells the fields and pickers apart by reference.
 */
public class FilterRefuelDialog implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private Listener listener;
    private Button btnClose;
    private Button btnClear;

    private EditText createdDateFrom;
    private EditText createdDateTo;

    /**
     * Null until the first show and replaced on every displayData, so a choice made in a picker
     * lasts only until the next show or clear.
     */
    private DatePickerDialog createdDateFromDialog;
    private DatePickerDialog createdDateToDialog;

    public FilterRefuelDialog(AppCompatActivity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;

        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_filter_refuel, null);

        initInstance(dialogView);

        builder.setView(dialogView);
        this.alertDialog = builder.create();
        // A touch outside the dialog does not close it.
        this.alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View dialogView) {
        btnClose = (Button) dialogView.findViewById(R.id.btnClose);
        btnClear = (Button) dialogView.findViewById(R.id.btnClear);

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
                // Clearing does not notify the listener; displayData then rebuilds both pickers
                // and fields from the defaults, and nothing is stored until close is pressed.
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_REFUEL_CREATED_DATE_FROM);
                SharedPreferenceUtils.getInstance().removePreferencesByKey(AppConstant.PREF_KEY_FILTER_REFUEL_CREATED_DATE_TO);

                displayData();
            }
        });

        createdDateFrom = (EditText) dialogView.findViewById(R.id.createdDateFrom);
        createdDateTo = (EditText) dialogView.findViewById(R.id.createdDateTo);

        // The fields cannot take focus, so they open no keyboard and get dates only from the
        // pickers through onClick.
        createdDateFrom.setFocusable(false);
        createdDateTo.setFocusable(false);

        createdDateFrom.setOnClickListener(this);
        createdDateTo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The pickers are created in displayData; if it has not run, or failed before creating
        // one, tapping that field does nothing.
        try {
            if (view == createdDateFrom) {
                if (this.createdDateFromDialog != null) {
                    this.createdDateFromDialog.show(activity.getFragmentManager(), "receiveDateFromDialog");
                }
            } else if (view == createdDateTo) {
                if (this.createdDateToDialog != null) {
                    this.createdDateToDialog.show(activity.getFragmentManager(), "receiveDateToDialog");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils.showToast(activity, e.getMessage());
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            Calendar cal = Calendar.getInstance();
            // The picker reports the month in the same numbering it was given from Calendar.MONTH,
            // so it passes straight into Calendar.set; the time of day stays at the current time.
            cal.set(year, monthOfYear, dayOfMonth);

            if (view == this.createdDateFromDialog) {
                if (this.createdDateFrom != null) {
                    this.createdDateFrom.setText(DateUtils.formatDate(cal.getTime(), AppConstant.APP_DATE_FORMAT_2));
                }
            } else if (view == this.createdDateToDialog) {
                if (this.createdDateTo != null) {
                    this.createdDateTo.setText(DateUtils.formatDate(cal.getTime(), AppConstant.APP_DATE_FORMAT_2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * An exception while reading or parsing ends the whole method, so a bad 'from' value also
     * leaves the 'to' field and picker untouched, and a toast shows the message.
     */
    private void displayData() {
        try {
            if (this.createdDateFrom != null) {
                String savedFilterFrom = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_FILTER_REFUEL_CREATED_DATE_FROM);
                Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(savedFilterFrom)) {
                    calendar.setTime(DateUtils.parseDate(savedFilterFrom, AppConstant.APP_DATE_FORMAT_2));
                } else {
                    // With no saved value the start is five days before the first of the current
                    // month: on 15 March in a year with a 28-day February, day 1 gives 1 March,
                    // and adding -5 gives 24 February.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    calendar.add(Calendar.DAY_OF_MONTH, -5);
                }

                this.createdDateFromDialog = DatePickerDialog.newInstance(this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                this.createdDateFromDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                this.createdDateFrom.setText(DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
            }

            if (this.createdDateTo != null) {
                String savedFilterTo = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_FILTER_REFUEL_CREATED_DATE_TO);
                Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(savedFilterTo)) {
                    calendar.setTime(DateUtils.parseDate(savedFilterTo, AppConstant.APP_DATE_FORMAT_2));
                } else {
                    // With no saved value the end is the last day of the current month, such as 31
                    // March or 30 April.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }

                this.createdDateToDialog = DatePickerDialog.newInstance(this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                this.createdDateToDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                this.createdDateTo.setText(DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
            }
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * The stored values come from each picker's selected day, not from the field text; onDateSet
     * and displayData write the same date into the field, so the two match.
     */
    private void saveFilter() {
        if (this.createdDateFromDialog != null) {
            MonthAdapter.CalendarDay savedDate = this.createdDateFromDialog.getSelectedDay();
            Calendar calendar = Calendar.getInstance();
            calendar.set(savedDate.getYear(), savedDate.getMonth(), savedDate.getDay());

            SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_FILTER_REFUEL_CREATED_DATE_FROM,
                    DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
        }

        if (this.createdDateToDialog != null) {
            MonthAdapter.CalendarDay savedDate = this.createdDateToDialog.getSelectedDay();
            Calendar calendar = Calendar.getInstance();
            calendar.set(savedDate.getYear(), savedDate.getMonth(), savedDate.getDay());

            SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_FILTER_REFUEL_CREATED_DATE_TO,
                    DateUtils.formatDate(calendar.getTime(), AppConstant.APP_DATE_FORMAT_2));
        }

        if (listener != null) {
            // Called only after both keys are written, so the listener can read the new range from
            // preferences.
            listener.onConfirm();
        }
    }

    public void show() {
        // Fields and pickers are rebuilt from preferences on each show, so picks that were not
        // saved before an earlier dismiss are discarded.
        displayData();

        this.alertDialog.show();
    }

    public void dismiss() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (this.alertDialog != null) {
            this.alertDialog.cancel();
        }
    }

    public interface Listener {
        void onConfirm();
    }
}
