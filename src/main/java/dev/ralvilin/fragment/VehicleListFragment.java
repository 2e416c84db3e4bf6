/*
 * Fills a swipe-to-refresh vehicle list, and the map tab's markers, from paged API replies and
 * keeps both current with periodic real-time data. loadVehicleList requests a page. Each non-empty
 * page reply stores its vehicles in vehicleList and imeiMapper, hands them to the adapter in
 * groups of 30, asks for expiry and real-time data per group, and then requests the next page, so
 * paging runs until an empty page or an error. Real-time replies update or add vehicles and drop
 * requested ones that got no data, while realTimeRequestCount tracks replies still pending. Once
 * that count reaches zero, a Timer re-requests real-time data every minute until onDestroy cancels
 * it.
 */
package dev.ralvilin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.R;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.adapter.VehicleAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.VehicleExpire;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.common.util.AnimatorUtils;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.JsonUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.common.util.SnackBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class VehicleListFragment extends Fragment {

    /**
     * Vehicles keyed by object id. The same map instance is passed to VehicleAdapter, and each
     * listener that changes it also calls the matching adapter method, so the two stay in step.
     */
    private Map<Integer, Vehicle> vehicleList;
    /**
     * Maps an IMEI to its vehicle's object id, so expiry replies, which carry only IMEIs, can find
     * their vehicle. Entries are only added or overwritten, never removed, even on refresh.
     */
    private Map<String, Integer> imeiMapper;
    /**
     * Page number of the last vehicle page requested, starting at 1. Each non-empty page reply
     * pre-increments it to request the following page.
     */
    private int vehicle_current_page;
    private LinearLayoutManager llm;
    private RecyclerView vehicleListView;
    private VehicleAdapter vehicleAdapter;
    /**
     * Real-time requests sent but not yet answered. It is raised in the OnResponseRealTime
     * constructor and lowered once in whichever callback answers, so with three group requests in
     * flight it is 3, and the update timer may start only after it is back at 0.
     */
    private int realTimeRequestCount;

    private TimerTask realTimeIntervalTask;
    private Timer updateDataTimer;

    /**
     * Initial delay and period of the real-time timer in milliseconds: 60 * 1000 = 60000, one
     * minute.
     */
    public static final long UPDATE_DATA_INTERVAL = 60 * 1000;
    private VehicleActivity activity;
    /**
     * Map tab fragment, looked up at tab index 1 in initInstance. It stays null if the lookup
     * throws, and every marker update checks for that.
     */
    private VehicleMapFragment mapFragment;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Optional callback told when vehicle loading ends; it may be null and every call checks for
     * that.
     */
    private OnVehicleLoad onVehicleLoad;


    /**
     * Fragments need a public no-argument constructor so the system can recreate them; it starts
     * paging at page 1 with no real-time request pending.
     */
    public VehicleListFragment() {
        vehicleList = new HashMap<>();
        imeiMapper = new HashMap<>();
        vehicle_current_page = 1;
        realTimeRequestCount = 0;

        getArguments();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_vehicle_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        activity = ((VehicleActivity) getActivity());
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity is set here as well because initInstance needs it for the map tab lookup,
        // and onViewCreated runs before onActivityCreated.
        activity = ((VehicleActivity) getActivity());
        initInstance(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            swipeRefreshLayout.setRefreshing(true);

            // With nothing loaded, paging restarts from page 1 and clears the list. Otherwise only
            // real-time data is refreshed, with the stored filters and a null id list, so no id
            // restriction is sent.
            if (vehicleList.isEmpty()) {
                vehicle_current_page = 1;
                loadVehicleList(vehicle_current_page, true);
            } else {
                SnackBarUtils.showSnackBar(activity, getString(R.string.title_updating_real_time_data), 10000);
                getRealTimeDataList(null);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks, which would otherwise call getString and the activity
        // after the fragment is gone.
        if (updateDataTimer != null) {
            updateDataTimer.cancel();
            updateDataTimer = null;
        }

        super.onDestroy();
    }

    private void initInstance(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.colorPrimaryLight));
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        vehicleListView = (RecyclerView) view.findViewById(R.id.vehicle_list);
        vehicleListView.setLayoutManager(llm);
        // The adapter gets the same vehicleList map the listeners fill.
        vehicleAdapter = new VehicleAdapter((AppCompatActivity) getActivity(), vehicleList);
        vehicleListView.setAdapter(vehicleAdapter);

        // The first page request is sent before the map tab lookup; if either throws, the message
        // is shown as a toast and nothing is retried.
        try {
            loadVehicleList(vehicle_current_page);
            mapFragment = (VehicleMapFragment) activity.getFragmentByTabIndex(1);
        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Loads a page without clearing what is already shown; follow-up pages come through here.
     */
    public void loadVehicleList(int page) {
        loadVehicleList(page, false);
    }

    /**
     * Records the page, shows the spinner and sends the request with the stored filters. The reply
     * goes to an OnResponseVehicle, whose flag also decides what is passed to the map as the clear
     * flag.
     */
    public void loadVehicleList(int page, boolean isRefresh) {
        vehicle_current_page = page;
        swipeRefreshLayout.setRefreshing(true);

        String filterText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_TEXT");
        Integer assetMark = SharedPreferenceUtils.getInstance().getIntPreferences("dev.ralvilin.FILTER_VEHICLE_ASSET");
        // An asset mark of 0 or below is sent as null, so the request carries no asset filter.
        Call<ListResponse> vehicleListCall = ApiRequester.getService().getObjectList(page, filterText, assetMark > 0 ? assetMark : null);

        if (isRefresh) {
            vehicleList.clear();
            vehicleAdapter.clearList();
        }
        ApiRequester.RequestList(vehicleListCall, Vehicle.class, new OnResponseVehicle(isRefresh));


    }

    /**
     * Requests real-time data. A null or empty id list sends no id restriction; otherwise the ids
     * are joined with commas, so [12, 15, 40] becomes "12,15,40". Empty filter text or status and
     * an asset mark below 1 are sent as null.
     */
    public void getRealTimeDataList(List<Integer> vehicleIdList) {
        String filterText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_TEXT");
        Integer assetMark = SharedPreferenceUtils.getInstance().getIntPreferences("dev.ralvilin.FILTER_VEHICLE_ASSET");
        String vehicleStatus = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_STATUS");
        String strVehicleList = null;
        if (BeanUtils.isNotEmpty(vehicleIdList)) {
            strVehicleList = TextUtils.join(",", vehicleIdList);
        }

        Call<ListResponse> realTimeDataCall = ApiRequester.getService().getRealTimeData(0,
                TextUtils.isEmpty(filterText) ? null : filterText,
                assetMark < 1 ? null : assetMark,
                TextUtils.isEmpty(vehicleStatus) ? null : vehicleStatus,
                strVehicleList);
        // The listener is created here, so realTimeRequestCount goes up as the request is sent.
        ApiRequester.RequestList(realTimeDataCall, RealTimeData.class, new OnResponseRealTime(vehicleIdList));

    }

    /**
     * Sends the IMEIs as a JSON array string; an empty or null list sends no request. Replies are
     * matched back to vehicles through imeiMapper.
     */
    public void getVehicleExpireList(List<String> imeiList) {
        if (BeanUtils.isNotEmpty(imeiList)) {
            // The string is built before the call, so the caller may clear imeiList right
            // afterwards.
            String json = JsonUtils.toJson(imeiList);
            Call<ListResponse> vehicleExpireListCall = ApiRequester.getService().getVehicleExpireList(json);
            ApiRequester.RequestList(vehicleExpireListCall, VehicleExpire.class, new OnResponseVehicleExpire());
        }
    }

    /**
     * Builds the repeating task and schedules it: the first run comes after one interval, then
     * every 60000 ms at a fixed rate.
     */
    private void setRealTimeInterval() {
        realTimeIntervalTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Timer tasks run on the Timer's own thread, so the work is moved to the UI
                    // thread, where the views and the shared maps are touched.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(VehicleListFragment.this.getClass().getSimpleName(), " INTERVAL REALTIME's UPDATE ");
                            try {
                                // The snackbar is shown only when the app is visible; the request
                                // is sent either way.
                                if (AppUtils.isAppVisible(activity)) {
                                    SnackBarUtils.showSnackBar(activity, getString(R.string.title_updating_real_time_data), 10000);
                                }
                                getRealTimeDataList(null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDataTimer = new Timer();
                Log.i(VehicleListFragment.this.getClass().getSimpleName(), " SET REALTIME's UPDATE DATA TIMER");
                updateDataTimer.scheduleAtFixedRate(realTimeIntervalTask, UPDATE_DATA_INTERVAL, UPDATE_DATA_INTERVAL);
            }
        });
    }

    /**
     * The repeating timer is started only once. It starts after every pending real-time request
     * has answered, an error or failure included, and only if no timer or task exists yet.
     * Because onDestroy sets the timer to null but not the task, a later response will not start
     * it again.
     */
    private void startRealTimeIntervalWhenAllAnswered() {
        if (realTimeIntervalTask == null && updateDataTimer == null && realTimeRequestCount == 0) {
            setRealTimeInterval();
        }
    }

    public void scrollToTop() {
        if (vehicleListView != null) {
            vehicleListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Scrolls to and blinks every list position whose adapter item has the given vehicle's object
     * id, walking positions 0 to vehicleList.size() - 1. The loop does not stop at the first
     * match, and a failure at one position is logged before it goes on.
     */
    public void toggleVehicle(final Vehicle vehicle) {
        if (BeanUtils.isNotEmpty(vehicle)) {
            if (vehicleList.size() > 0 && vehicleListView != null) {
                for (int pos = 0; pos < vehicleList.size(); pos++) {
                    try {
                        if (vehicleAdapter.getItemByPosition(pos).getObjectId() == vehicle.getObjectId()) {
                            vehicleListView.smoothScrollToPosition(pos);
                            blinkCardAtPosition(pos);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private void blinkCardAtPosition(final int pos) {
        // The one-second delay gives the smooth scroll time to bring the row into layout. If its
        // view holder is still not laid out, findViewHolderForAdapterPosition returns null and
        // nothing blinks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    VehicleAdapter.VehicleListViewHolder viewHolder = (VehicleAdapter.VehicleListViewHolder) vehicleListView.findViewHolderForAdapterPosition(pos);
                    if (viewHolder != null) {
                        CardView vehicleCard = viewHolder.getVehicleCard();
                        if (vehicleCard != null) {
                            AnimatorUtils.blinkBackground(vehicleCard, getResources().getColor(android.R.color.white),
                                    getResources().getColor(R.color.colorPrimaryLight), 2);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 1000);
    }


    public VehicleListFragment.OnVehicleLoad getOnVehicleLoad() {
        return onVehicleLoad;
    }

    public void setOnVehicleLoad(VehicleListFragment.OnVehicleLoad onVehicleLoad) {
        this.onVehicleLoad = onVehicleLoad;
    }

    /**
     * Handles one vehicle page reply. isClearList comes from the request that created it; only the
     * first page of a refresh has it set, since follow-up pages are requested through
     * loadVehicleList(int).
     */
    private class OnResponseVehicle implements ResponseAsyncListener<List<Vehicle>> {

        boolean isClearList;

        public OnResponseVehicle(boolean isClearList) {
            this.isClearList = isClearList;
            if (this.isClearList) {
                vehicleList.clear();
                vehicleAdapter.clearList();
            }
        }

        @Override
        public void OnSuccess(final List<Vehicle> response) {
            List<Integer> vehicleIdList = new ArrayList<>();
            List<String> vehicleImeis = new ArrayList<>();
            Map<Integer, Vehicle> vehicles = new HashMap<>();

            if (BeanUtils.isNotEmpty(response) && response.size() > 0) {
                for (Vehicle vehicle : response) {
                    vehicleList.put(vehicle.getObjectId(), vehicle);
                    imeiMapper.put(vehicle.getObjectIMEI(), vehicle.getObjectId());

                    vehicles.put(vehicle.getObjectId(), vehicle);
                    vehicleIdList.add(vehicle.getObjectId());
                    vehicleImeis.add(vehicle.getObjectIMEI());

                    // Request expiry and real-time data in batches of 30 vehicles
                    if (vehicleIdList.size() == 30) {
                        vehicleAdapter.addItemList(vehicles);

                        getVehicleExpireList(vehicleImeis);
                        getRealTimeDataList(vehicleIdList);

                        // The id and IMEI lists can be cleared and reused because
                        // getVehicleExpireList turns the IMEIs into a string at once and
                        // OnResponseRealTime copies the ids.
                        vehicleIdList.clear();
                        vehicleImeis.clear();
                        vehicles.clear();
                    }
                }

                // A non-empty page always requests the next one, so paging repeats until an empty
                // page or an error ends it. This request goes out before the last, partial group
                // is handled.
                loadVehicleList(++vehicle_current_page);
                vehicleAdapter.addItemList(vehicles);

                vehicles.clear();
                if (vehicleIdList.size() > 0) {

                    getVehicleExpireList(vehicleImeis);
                    getRealTimeDataList(vehicleIdList);

                    vehicleIdList.clear();
                    vehicleImeis.clear();
                }

                // Markers for the whole page are set on a later pass of the current thread's
                // looper, after this reply is processed; isClearList is passed along.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mapFragment != null) {
                            mapFragment.setVehicleMarker(response, false, isClearList);
                        }
                    }
                });

            } else {
                // An empty or null page marks the end of paging: the spinner stops and
                // onLoaded(true) reports it.
                swipeRefreshLayout.setRefreshing(false);
                if (onVehicleLoad != null) {
                    onVehicleLoad.onLoaded(true);
                }
            }

            vehicleAdapter.notifyDataSetChanged();
        }

        @Override
        public void OnError(String errorMessage) {
            try {
                // The fragment may have been detached while the request ran; isAdded guards
                // getString and getActivity, which need an attached fragment. No next page is
                // requested, so paging stops here.
                if (VehicleListFragment.this.isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), errorMessage);
                    if (onVehicleLoad != null) {
                        onVehicleLoad.onLoaded(false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }

        @Override
        public void OnFailure(String errorMessage, Throwable throwable) {
            try {
                // Same handling as OnError: paging stops and onLoaded(false) reports the failure.
                if (VehicleListFragment.this.isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), errorMessage);

                    if (onVehicleLoad != null) {
                        onVehicleLoad.onLoaded(false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Applies one real-time reply. vehicleIdList starts as a copy of the requested ids, because
     * the caller clears and reuses its list. Ids are struck off as their data arrives, and those
     * left over are removed. For example, ids [5, 8, 9] with data for 5 and 9 leave 8, so vehicle
     * 8 is dropped from the list, the adapter and the map.
     */
    public class OnResponseRealTime implements ResponseAsyncListener<List<RealTimeData>> {
        List<Integer> vehicleIdList = new ArrayList<>();


        public OnResponseRealTime(List<Integer> vehicleIdList) {
            if (BeanUtils.isNotEmpty(vehicleIdList)) {
                this.vehicleIdList.addAll(vehicleIdList);
            }
            ++realTimeRequestCount;
        }

        @Override
        public void OnSuccess(List<RealTimeData> realTimeDataList) {
            // Decremented first, so each answer lowers the count before any processing that might
            // throw.
            --realTimeRequestCount;

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            if (BeanUtils.isNotEmpty(realTimeDataList)) {
                final List<Vehicle> mapVehicleList = new ArrayList<>();
                for (RealTimeData realTimeData : realTimeDataList) {
                    try {
                        if (BeanUtils.isNotEmpty(Long.valueOf(realTimeData.getId()))) {
                            // The long id is narrowed to int to match the map's Integer keys.
                            int vehicleId = (int) realTimeData.getId();
                            if (vehicleList.containsKey(vehicleId)) {
                                // Known vehicles get the new data and their last-park list reset
                                // to null. Unknown ids become new vehicles built from the record
                                // and are appended.
                                vehicleList.get(vehicleId).setRealTimeData(realTimeData);
                                vehicleList.get(vehicleId).setLastParkList(null);
                                vehicleAdapter.updateItem(vehicleId, vehicleList.get(vehicleId));

                                mapVehicleList.add(vehicleList.get(vehicleId));

                            } else {
                                Vehicle vehicle = DataUtils.createVehicleFromRealTimeData(realTimeData);
                                vehicle.setLastParkList(null);
                                vehicleList.put(vehicle.getObjectId(), vehicle);
                                vehicleAdapter.addItem(vehicle);
                                vehicleIdList.add(vehicle.getObjectId());

                                mapVehicleList.add(vehicle);
                            }

                            // Ids left in the list afterwards received no real-time data and are removed
                            if (BeanUtils.isNotEmpty(vehicleIdList) && vehicleIdList.indexOf((int) realTimeData.getId()) != -1) {
                                vehicleIdList.remove(vehicleIdList.indexOf((int) realTimeData.getId()));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                }

                // Markers for vehicles that got data are set on a later looper pass; the removals
                // below run before it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mapFragment != null) {
                            mapFragment.setVehicleMarker(mapVehicleList, true, false);
                        }
                    }
                });


                if (BeanUtils.isNotEmpty(vehicleIdList) && vehicleIdList.size() > 0) {
                    for (int vehicleId : vehicleIdList) {
                        if (mapFragment != null) {
                            // The marker is removed before the map entry, since the vehicle is
                            // looked up in vehicleList by id.
                            mapFragment.removeMarkerByVehicle(vehicleList.get(vehicleId));
                        }

                        vehicleAdapter.removeItem(vehicleId);
                        vehicleList.remove(vehicleId);
                    }
                }

            } else {
                // An empty or null reply strikes off nothing, so every requested id is removed; a
                // request sent with no ids changes nothing here.
                if (BeanUtils.isNotEmpty(vehicleIdList) && vehicleIdList.size() > 0) {
                    for (int vehicleId : vehicleIdList) {
                        if (mapFragment != null) {
                            mapFragment.removeMarkerByVehicle(vehicleList.get(vehicleId));
                        }
                        vehicleAdapter.removeItem(vehicleId);
                        vehicleList.remove(vehicleId);
                    }
                }
            }

            vehicleAdapter.notifyDataSetChanged();

            AppUtils.logI(" REALTIME REQUEST REMAIN " + realTimeRequestCount + " req(s).");
            // Any reply dismisses a snackbar left by a refresh or timer tick, not only the last
            // pending one.
            if (SnackBarUtils.isSnackShown()) {
                SnackBarUtils.dismissSnackBar();
            }

            startRealTimeIntervalWhenAllAnswered();
        }

        @Override
        public void OnError(String errorMessage) {
            // The count is lowered outside the try, so a throwing UI call cannot leave it above
            // zero. A dialog opens only if none is showing, so several failing group requests give
            // a single dialog.
            --realTimeRequestCount;
            try {
                swipeRefreshLayout.setRefreshing(false);
                if (!DialogUtils.isAlertOrConfirmDialogShowing()) {
                    DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), errorMessage);
                }

                if (onVehicleLoad != null) {
                    onVehicleLoad.onLoaded(false);
                }
                startRealTimeIntervalWhenAllAnswered();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void OnFailure(String errorMessage, Throwable throwable) {
            // Counts and reports like OnError, but shows a short toast instead of a dialog.
            --realTimeRequestCount;
            try {
                swipeRefreshLayout.setRefreshing(false);
                AppUtils.showToast(getActivity(), getString(R.string.title_error) + "  " + errorMessage, Toast.LENGTH_SHORT);

                if (onVehicleLoad != null) {
                    onVehicleLoad.onLoaded(false);
                }
                startRealTimeIntervalWhenAllAnswered();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class OnResponseVehicleExpire implements ResponseAsyncListener<List<VehicleExpire>> {
        @Override
        public void OnSuccess(List<VehicleExpire> response) {
            if (BeanUtils.isNotEmpty(response) && response.size() > 0) {
                // One try wraps the whole loop, so an exception skips the remaining records of
                // this reply.
                try {
                    for (VehicleExpire vehicleExpire : response) {
                        if (BeanUtils.isNotEmpty(vehicleExpire) && imeiMapper.containsKey(vehicleExpire.getImei())) {
                            Integer vehicleId = imeiMapper.get(vehicleExpire.getImei());
                            if (vehicleList.containsKey(vehicleId)) {
                                vehicleList.get(vehicleId).setVehicleExpire(vehicleExpire);
                                vehicleAdapter.updateItem(vehicleId, vehicleList.get(vehicleId));
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        }

        /**
         * Errors and failures are ignored: vehicles keep whatever expiry data they had and nothing
         * is shown.
         */
        @Override
        public void OnError(String errorMessage) {
        }

        @Override
        public void OnFailure(String errorMessage, Throwable throwable) {
        }
    }

    /**
     * isFinish is true when paging reached an empty page. It is false when a vehicle or real-time
     * request ended with an error or failure.
     */
    public interface OnVehicleLoad {
        void onLoaded(boolean isFinish);
    }
}
