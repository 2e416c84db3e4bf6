/*
 * Lets the user pick a vehicle, a date and a start and end time, then requests that vehicle's
 * history for that window and hands the result to two child fragments paged in a ViewPager: a map
 * route page and a detail list page. When the activity is created, it wires the criteria widgets,
 * builds the pager and loads the vehicles for the spinner through an asynchronous API call whose
 * callbacks fill the shared vehicleList map and spinner adapter. The date and time pickers write
 * their choices back into read-only text fields, and the search button reads only those fields, so
 * the text they hold is exactly what the API receives. The two child fragments are created once
 * per instance and get a back-reference to this fragment, which exposes field enabling, page
 * switching and getters for them.
 */
package dev.ralvilin.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import dev.ralvilin.R;
import dev.ralvilin.adapter.VehicleSpinnerAdapter;
import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.customresponse.VehicleHistory;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.plugin.searchablespinner.ThGpsSearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleHistoryFragment extends Fragment {

    private EditText fieldDate, fieldTimeStart, fieldTimeEnd;
    private ImageButton btnSearch;

    String imageSrcPath;
    private VehicleHistory vehicleHistory;
    private RequestOptions glideRequestOptions;
    private ThGpsSearchableSpinner fieldVehicle;
    /**
     * Filled only by a successful, non-empty vehicle list response and keyed by object id; the
     * spinner adapter is built over this same map.
     */
    private Map<Integer, Vehicle> vehicleList = new HashMap<>();
    private int endHistoryId = 0;

    private TimePickerDialog timePickerDialogStart, timePickerDialogEnd;
    private DatePickerDialog datePickerDialog;

    private VehicleSpinnerAdapter vehicleSpinnerAdapter;
    private ViewPager viewpagerSubVehicleHistory;

    /**
     * Page order follows insertion in setupPager: index 0 is the map page and index 1 the detail
     * page, which is what setActivePage indexes.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private ViewPagerFragmentAdapter viewPagerFragmentAdapter;

    private VehicleHistoryMapSubFragment vehicleHistoryMapSubFragment;
    private VehicleHistoryDetailSubFragment vehicleHistoryDetailSubFragment;

    /**
     * Creating the child fragments here means the same two objects get the back-reference in
     * setupPager and the results in the history callback.
     */
    public VehicleHistoryFragment() {
        vehicleHistoryMapSubFragment = new VehicleHistoryMapSubFragment();
        vehicleHistoryDetailSubFragment = new VehicleHistoryDetailSubFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_history, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception from the three steps is shown as an alert with its message; one thrown by
        // setupCriteria also skips the pager and the list load.
        try {
            setupCriteria();
            //WITH PAGER SUB FRAGMENT
            setupPager();
            // Runs after setupCriteria because the success callback uses vehicleSpinnerAdapter,
            // which setupCriteria creates.
            loadVehicleList();
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), e.getMessage());
        }
    }

    private void setupCriteria() {
        fieldVehicle = (ThGpsSearchableSpinner) getActivity().findViewById(R.id.fieldVehicle);
        vehicleSpinnerAdapter = new VehicleSpinnerAdapter(getActivity(), vehicleList, false);
        fieldVehicle.setAdapter(vehicleSpinnerAdapter);
        fieldVehicle.setTitle(getString(R.string.title_select_vehicle));
        fieldVehicle.setPositiveButton(getString(R.string.close));

        fieldDate = (EditText) getActivity().findViewById(R.id.fieldDate);
        // With focus off, the field takes no typed text and a tap goes to onClickField, which
        // opens the picker.
        fieldDate.setFocusable(false);
        fieldDate.setOnClickListener(onClickField);

        Calendar calendar = Calendar.getInstance();
        // Opens on today; Calendar months are zero-based, the same form onDateSet receives back.
        datePickerDialog = DatePickerDialog.newInstance(
                onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimaryDark));
        // The default date uses the same dd/MM/yyyy pattern that onDateSet writes, and the search
        // sends this text as-is.
        fieldDate.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));

        //time
        fieldTimeStart = (EditText) getActivity().findViewById(R.id.fieldTimeStart);
        fieldTimeEnd = (EditText) getActivity().findViewById(R.id.fieldTimeEnd);

        fieldTimeStart.setFocusable(false);
        fieldTimeEnd.setFocusable(false);
        fieldTimeStart.setOnClickListener(onClickField);
        fieldTimeEnd.setOnClickListener(onClickField);

        // The default window is the whole of today, from 00:00 here to 23:59 below.
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
        timeCalendar.set(Calendar.MINUTE, 0);
        timePickerDialogStart = TimePickerDialog.newInstance(
                new OnTimeSetListener(TimePickerTag.TIME_START),
                timeCalendar.get(Calendar.HOUR_OF_DAY),
                timeCalendar.get(Calendar.MINUTE),
                true
        );
        timePickerDialogStart.setAccentColor(getResources().getColor(R.color.green_dark));
        fieldTimeStart.setText(DateUtils.formatDate(timeCalendar.getTime(), "HH:mm"));

        // Reusing timeCalendar does not move the start dialog, since newInstance was given plain
        // int values.
        timeCalendar.set(Calendar.HOUR_OF_DAY, 23);
        timeCalendar.set(Calendar.MINUTE, 59);
        timePickerDialogEnd = TimePickerDialog.newInstance(
                new OnTimeSetListener(TimePickerTag.TIME_END),
                timeCalendar.get(Calendar.HOUR_OF_DAY),
                timeCalendar.get(Calendar.MINUTE),
                true
        );
        timePickerDialogEnd.setAccentColor(getResources().getColor(R.color.red_dark));
        fieldTimeEnd.setText(DateUtils.formatDate(timeCalendar.getTime(), "HH:mm"));

        //set event
        btnSearch = (ImageButton) getActivity().findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(onClickSearch);
    }

    /**
     * Errors are caught here and shown as an alert instead of rethrown, so onActivityCreated still
     * goes on to loadVehicleList.
     */
    private void setupPager() {
        try {
            vehicleHistoryMapSubFragment.setMainFragment(this);
            vehicleHistoryDetailSubFragment.setMainFragment(this);

            //sub pager fragments; a recreated view sets up the pager again with the same two
            mFragmentList.clear();
            mFragmentList.add(vehicleHistoryMapSubFragment);
            mFragmentList.add(vehicleHistoryDetailSubFragment);

            //PAGER
            viewpagerSubVehicleHistory = (ViewPager) getActivity().findViewById(R.id.viewpagerSubVehicleHistory);
            viewPagerFragmentAdapter = new ViewPagerFragmentAdapter((AppCompatActivity) getActivity(), mFragmentList);
            viewpagerSubVehicleHistory.setAdapter(viewPagerFragmentAdapter);
            // With two pages the limit is 1, so the page next to the current one stays alive and
            // both child fragments keep their views while the user swipes.
            viewpagerSubVehicleHistory.setOffscreenPageLimit(mFragmentList.size() - 1);
        } catch (Exception e) {
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), e.getMessage());
        }
    }

    /**
     * Query vehicle list
     */
    private void loadVehicleList() {
        // Each of the three callbacks of vehicleListResponseAsyncListener dismisses this dialog.
        DialogUtils.showProgressDialog(getActivity(),
                null,
                getString(R.string.loading),
                true
        );
        ApiRequester.RequestList(
                ApiRequester.getService().getObjectList(0, null, null),
                Vehicle.class,
                vehicleListResponseAsyncListener);
    }

    /**
     * Callback listener after query vehicle list
     */
    ResponseAsyncListener<List<Vehicle>> vehicleListResponseAsyncListener = new ResponseAsyncListener<List<Vehicle>>() {
        @Override
        public void OnSuccess(List<Vehicle> response) {
            // A null or empty response leaves the map and spinner as they were; only the progress
            // dialog goes away.
            if (response != null && response.size() > 0) {
                vehicleList.clear();
                vehicleSpinnerAdapter.clearList();
                for (Vehicle vehicle : response) {
                    // If two vehicles share an object id, the later one replaces the earlier in
                    // the map.
                    vehicleList.put(vehicle.getObjectId(), vehicle);
                }
                vehicleSpinnerAdapter.addItemList(vehicleList);
            }
            DialogUtils.dismissProgressDialog();
        }

        @Override
        public void OnError(String errMsg) {
            try {
                DialogUtils.dismissProgressDialog();
                // The response can arrive after the fragment is detached, and getString and
                // getActivity need it attached.
                if (isAdded()) {
                    String message = getString(R.string.title_error) + " \r\n \r\n" + errMsg;
                    DialogUtils.showConfirmDialog(
                            getActivity(),
                            message,
                            new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialogInterface, int which) {
                                    // Try again repeats the whole load, including a new progress
                                    // dialog.
                                    loadVehicleList();
                                }
                            },
                            new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            },
                            getString(R.string.title_try_again),
                            getString(R.string.cancel)
                    );
                }
            } catch (Exception e) {
                AppUtils.logE(e.getMessage());
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        @Override
        public void OnFailure(String errMsg, Throwable error) {
            DialogUtils.dismissProgressDialog();
            if (isAdded())
                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), errMsg);
        }
    };

    /**
     * Callback listener after query vehicle history
     */
    ResponseAsyncListener<VehicleHistory> vehicleHistoryResponseAsyncListener = new ResponseAsyncListener<VehicleHistory>() {
        @Override
        public void OnSuccess(VehicleHistory response) {
            // A null response keeps the previous vehicleHistory, but the map was already cleared
            // in onClickSearch, so the map page stays empty.
            if (null != response) {
                vehicleHistory = response;
                // Both pages receive the same VehicleHistory object.
                vehicleHistoryMapSubFragment.displayRoute(vehicleHistory);
                vehicleHistoryDetailSubFragment.displayDetailList(vehicleHistory);
            }
            DialogUtils.dismissProgressDialog();
        }

        @Override
        public void OnError(String errMsg) {
            try {
                DialogUtils.dismissProgressDialog();
                if (isAdded())
                    DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), errMsg);
            } catch (Exception e) {
                AppUtils.logE(e.getMessage());
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        @Override
        public void OnFailure(String errMsg, Throwable error) {
            DialogUtils.dismissProgressDialog();
            if (isAdded())
                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), errMsg);
        }
    };

    /***
     * Field click event
     */
    OnOneClickListener onClickField = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            if (isAdded()) {
                try {
                    // Compares by identity against the view references stored in setupCriteria.
                    if (view == fieldDate) {
                        if (datePickerDialog != null) {
                            datePickerDialog.show(getActivity().getFragmentManager(), getClass().getSimpleName());
                        }
                    } else if (view == fieldTimeStart) {
                        if (timePickerDialogStart != null) {
                            try {
                                // Presets the dialog with the field's current text, for example
                                // "08:30" gives 8 and 30; text that does not parse leaves the
                                // dialog's previous time and the exception is only printed.
                                String[] splitTime = fieldTimeStart.getText().toString().split(":");
                                timePickerDialogStart.setStartTime(Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            timePickerDialogStart.show(getActivity().getFragmentManager(), getClass().getSimpleName());
                        }
                    } else if (view == fieldTimeEnd) {
                        if (timePickerDialogEnd != null) {
                            try {
                                String[] splitTime = fieldTimeEnd.getText().toString().split(":");
                                timePickerDialogEnd.setStartTime(Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            timePickerDialogEnd.show(getActivity().getFragmentManager(), getClass().getSimpleName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(getActivity(), e.getMessage());
                }
            }
        }
    };

    /**
     * Search event
     * Query from api
     */
    private OnOneClickListener onClickSearch = new OnOneClickListener() {
        // Reads the search values from the text fields, not from the dialogs, so defaults and
        // picked values are handled alike.
        @Override
        public void onOneClick(View view) {
            String date = fieldDate.getText().toString();
            String timeStart = fieldTimeStart.getText().toString();
            String timeEnd = fieldTimeEnd.getText().toString();
            // The item at the selected position may be absent, for example before the list loads.
            // The check below then leaves vehicleImei null, which stops the search.
            Vehicle v = vehicleSpinnerAdapter.getItem(fieldVehicle.getSelectedItemPosition());
            String vehicleImei = null;
            if (BeanUtils.isNotEmpty(v))
                vehicleImei = v.getObjectIMEI();

            // The request goes out only when all four values are non-empty; otherwise the click
            // does nothing and shows no message.
            if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(timeStart) && !TextUtils.isEmpty(timeEnd)
                    && !TextUtils.isEmpty(vehicleImei)) {
                DialogUtils.showProgressDialog(getActivity(),
                        null,
                        getString(R.string.loading),
                        false
                );

                // Clearing before the request means a failed or null response leaves the map empty
                // rather than showing the previous vehicle's route.
                vehicleHistoryMapSubFragment.clearMap();
                // The one chosen date is sent as both the start and end date, so the window covers
                // timeStart to timeEnd on that single day.
                ApiRequester.Request(
                        ApiRequester.getService().getObjectHistory(
                                vehicleImei,
                                date,
                                timeStart,
                                date,
                                timeEnd),
                        VehicleHistory.class,
                        vehicleHistoryResponseAsyncListener);
            }
        }
    };

    /**
     * Set date from date picker
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            if (isAdded()) {
                try {
                    if (fieldDate != null) {
                        Calendar calendar = Calendar.getInstance();
                        // set(year, month, day) keeps the current time of day, which the
                        // dd/MM/yyyy format drops anyway.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        fieldDate.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(getActivity(), e.getMessage());
                }
            }
        }
    };

    /**
     * Set picked time to the matching time field
     */
    private class OnTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        /**
         * Chooses which text field this listener writes to; setupCriteria creates one listener per
         * dialog.
         */
        TimePickerTag timePickerTag;

        public OnTimeSetListener(TimePickerTag timePickerTag) {
            this.timePickerTag = timePickerTag;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
            try {
                StringBuilder time = new StringBuilder();
                // Zero-padding gives HH:mm text, for example 7 and 5 become "07:05", matching the
                // default format and the split on ":" in onClickField; the seconds argument is not
                // used.
                time.append(String.format("%02d", hourOfDay));
                time.append(":");
                time.append(String.format("%02d", minute));

                switch (timePickerTag) {
                    case TIME_START:
                        if (fieldTimeStart != null)
                            fieldTimeStart.setText(time.toString());
                        break;

                    case TIME_END:
                        if (fieldTimeEnd != null)
                            fieldTimeEnd.setText(time.toString());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(getContext(), e.getMessage());
            }
        }
    }

    private enum TimePickerTag {
        TIME_START, TIME_END
    }

    /**
     * Turns every criteria input and the search button on or off together; does nothing while the
     * fragment is not attached.
     */
    public void setFieldEnabled(boolean enabled) {
        if (isAdded()) {
            fieldVehicle.setEnabled(enabled);
            fieldDate.setEnabled(enabled);
            fieldTimeStart.setEnabled(enabled);
            fieldTimeEnd.setEnabled(enabled);
            btnSearch.setEnabled(enabled);
        }
    }

    public void setActivePage(int page) {
        // Switches to the given page with a smooth scroll, only while attached and only after
        // checking page against the adapter's page count.
        if (isAdded() && page <= viewPagerFragmentAdapter.getCount()) {
            viewpagerSubVehicleHistory.setCurrentItem(page, true);
        }
    }

    public VehicleHistoryMapSubFragment getVehicleHistoryMapSubFragment() {
        return vehicleHistoryMapSubFragment;
    }

    public VehicleHistoryDetailSubFragment getVehicleHistoryDetailSubFragment() {
        return vehicleHistoryDetailSubFragment;
    }
}
