/*
 * Lists the stored notifications for one app mode and opens the target of the one the user taps.
 * The MENU_MODE argument picks which DbQueriesManager query fills the list. The first layout pass
 * and every pull to refresh reload from offset 0 into notificationDataList, and the adapter holds
 * that same list instance. A NotificationReceiver, handed this fragment, is registered for the
 * NOTIFICATION_RECEIVER action in onActivityCreated and unregistered in onDestroy. Tapping an item
 * marks it opened, parses its paired JSON data, and then either selects a vehicle on the first tab
 * or starts the PacJob detail screen.
 */
package dev.ralvilin.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.ralvilin.PacJobDetailActivity;
import dev.ralvilin.R;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.adapter.NotificationListAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnItemClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.receiver.NotificationReceiver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertFragment extends Fragment {

    private LinearLayout infoNoNotification;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView notificationListView;
    private NotificationListAdapter notificationListAdapter;

    private List<NotificationData> notificationDataList = new ArrayList<>();
    private int menuMode;
    private NotificationReceiver notificationReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set on this fragment before it is shown. A missing MENU_MODE key falls
        // back to 0.
        menuMode = getArguments().getInt("MENU_MODE", 0);
        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initInstance(view);
    }

    private void initInstance(View view) {
        swipeRefreshLayout = view.findViewById(R.id.notificationSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimaryLight));

        infoNoNotification = view.findViewById(R.id.infoNoNotification);
        infoNoNotification.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        notificationListView = view.findViewById(R.id.notificationListView);
        notificationListView.setLayoutManager(layoutManager);
        // The adapter gets the very list this fragment clears and fills, so those changes reach
        // the screen once the adapter is notified.
        notificationListAdapter = new NotificationListAdapter(getActivity(), notificationDataList, onItemClickListener);
        notificationListView.setAdapter(notificationListAdapter);

        // Posting to the layout's message queue runs the first load after this setup pass, from
        // offset 0 and with the list cleared.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getNotificationList(0, true);
            }
        });
        // The list stays hidden until a load returns at least one row.
        notificationListView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is given this fragment so that broadcasts can reach it. Any exception from
        // unregistering or registering is ignored.
        notificationReceiver = new NotificationReceiver(this);
        try {
            getActivity().unregisterReceiver(notificationReceiver);
        } catch (Exception ignored) {
        }
        try {
            getActivity().registerReceiver(notificationReceiver,
                    new IntentFilter("NOTIFICATION_RECEIVER"));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // This pairs with the registration in onActivityCreated. An exception here, such as
            // for a receiver that is not registered, is swallowed.
            getActivity().unregisterReceiver(notificationReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Pull to refresh always restarts at offset 0 with clearList set, so it replaces the list and
     * never appends.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getNotificationList(0, true);
        }
    };

    /**
     * Shows the spinner, then runs the query 300 ms later on the UI thread. With clearList false,
     * the new rows are appended to the current ones. For example, getNotificationList(0, true)
     * that returns 5 rows leaves exactly 5 items. An empty result shows infoNoNotification and
     * hides the list, even when clearList is false and older items are still held.
     */
    public void getNotificationList(int offset, boolean clearList) {
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<NotificationData> notificationList = new ArrayList<>();
                // A menuMode that matches neither case leaves notificationList empty, so the
                // empty-state view is shown.
                switch (menuMode) {
                    case AppConstant.APP_MODE_VEHICLE:
                        notificationList = DbQueriesManager.getInstance().getAllNotificationData(offset);
                        break;
                    case AppConstant.APP_MODE_PACJOB:
                        notificationList = DbQueriesManager.getInstance().getPacJobNotificationData(offset);
                        break;
                }

                // Notifying right after the clear keeps the adapter in step with the emptied list
                // before new rows are added.
                if (clearList) {
                    notificationDataList.clear();
                    notificationListAdapter.notifyDataSetChanged();
                }

                if (BeanUtils.isNotEmpty(notificationList)) {
                    infoNoNotification.setVisibility(View.GONE);
                    notificationListView.setVisibility(View.VISIBLE);

                    notificationDataList.addAll(notificationList);
                    // The same list goes back to the adapter, and the adapter is set again on the
                    // RecyclerView, which rebinds the visible rows.
                    notificationListAdapter.setNotificationDataList(notificationDataList);
                    notificationListAdapter.notifyDataSetChanged();
                    notificationListView.setAdapter(notificationListAdapter);
                } else {
                    infoNoNotification.setVisibility(View.VISIBLE);
                    notificationListView.setVisibility(View.GONE);
                }
                // Reached on both branches, so the spinner always stops once the delayed load has
                // run.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    /**
     * Saves the opened flag by id. A database error is only printed, and the in-memory OPENED flag
     * set by the click handler is left as it is.
     */
    public void updateNotificationOpened(NotificationData notificationData) {
        if (BeanUtils.isNotEmpty(notificationData)) {
            try {
                DbQueriesManager.getInstance().updateNotificationOpened(notificationData.getId(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(int position) {
            // position indexes the list the adapter shows, so it must refer to the current
            // contents.
            final NotificationData notificationData = notificationDataList.get(position);
            // Only a NOT_OPEN item is changed, so tapping it again writes nothing more to the
            // database. The item is passed as the payload to notifyItemChanged.
            if (notificationData.getIsOpened() == NotificationData.NOT_OPEN) {
                notificationData.setIsOpened(NotificationData.OPENED);
                notificationListAdapter.notifyItemChanged(position, notificationData);
                updateNotificationOpened(notificationData);
            }

            if (BeanUtils.isNotEmpty(notificationData)) {
                // pairedData stays an empty map when the stored string is empty or fails to parse,
                // so a later get returns null.
                Map<String, String> pairedData = new HashMap<>();
                if (BeanUtils.isNotEmpty(notificationData.getPairedData())) {
                    try {
                        Type paired = new TypeToken<Map<String, String>>() {
                        }.getType();
                        pairedData = new Gson().fromJson(notificationData.getPairedData(), paired);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                switch (notificationData.getType()) {
                    case NotificationData.NOTIFICATION_TYPE_VEHICLE:
                        // Runs when the mode is vehicle or the host is a VehicleActivity. The cast
                        // needs a VehicleActivity host, and tab 0 must hold a VehicleListFragment.
                        if (menuMode == AppConstant.APP_MODE_VEHICLE || getActivity() instanceof VehicleActivity) {
                            VehicleActivity vehicleActivity = (VehicleActivity) getActivity();
                            String vehicleId = pairedData.get("OBJECT_ID");

                            VehicleListFragment vehicleListFragment =
                                    (VehicleListFragment) vehicleActivity.getFragmentByTabIndex(0);
                            vehicleActivity.setSelectedTab(0);
                            Vehicle vehicle = new Vehicle();
                            // OBJECT_ID must be a decimal integer string, since Integer.parseInt
                            // throws NumberFormatException for null or any other text.
                            vehicle.setObjectId(Integer.parseInt(vehicleId));
                            vehicleListFragment.toggleVehicle(vehicle);
                            DataUtils.updateBadgeCount();
                        }
                        break;
                    case NotificationData.NOTIFICATION_TYPE_PACJOB:
                        // Only the OPEN_PACJOB_DETAIL click action opens a screen. Any other
                        // action, or a missing PACJOB_ID, does nothing.
                        if ("OPEN_PACJOB_DETAIL".equals(notificationData.getClickAction())) {
                            String pacJobId = pairedData.get("PACJOB_ID");
                            if (!TextUtils.isEmpty(pacJobId)) {
                                Bundle bundle = new Bundle();
                                // The id is parsed to an int and passed together with
                                // FROM_NOTIFICATION set to true.
                                bundle.putInt("PACJOB_ID", Integer.parseInt(pacJobId));
                                bundle.putBoolean("FROM_NOTIFICATION", true);
                                AppUtils.startNewActivity(getActivity(), PacJobDetailActivity.class, bundle);
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Does nothing until onViewCreated has set notificationListView.
     */
    public void scrollToTop() {
        if (notificationListView != null) {
            notificationListView.smoothScrollToPosition(0);
        }
    }
}
