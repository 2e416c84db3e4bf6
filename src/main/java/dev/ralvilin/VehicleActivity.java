/*
 * Hosts a three-tab vehicle screen (list, map and menu) in a ViewPager, with a toolbar filter
 * dialog. onPostCreate builds the toolbar and tabs, and it runs before onResume. checkBundle in
 * onResume then records whether the screen was opened from a notification and which object id it
 * carried. When the list fragment reports a successful load through onVehicleLoad, that vehicle is
 * toggled and the flag is reset. At setup, a background thread fetches the status and asset lists
 * into shared fields and pushes them into the dialog. Confirming the filter reloads the list
 * fragment.
 */
package dev.ralvilin;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.callback.CustomRetrofitCallback;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.Asset;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.customresponse.AssetList;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.SnackBarUtils;
import dev.ralvilin.dialog.FilterVehicleDialog;
import dev.ralvilin.fragment.MenuFragment;
import dev.ralvilin.fragment.VehicleListFragment;
import dev.ralvilin.fragment.VehicleMapFragment;
import dev.ralvilin.manager.DbQueriesManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The order of fragments in mFragmentList fixes the tab indexes: 0 is the list, 1 the map and 2
 * the menu. The casts in getFragmentByTabIndex callers depend on it.
 */
public class VehicleActivity extends BaseActivity {

    ImageButton btnToolbarFilter;

    TabLayout tabMap;
    ViewPager viewPageVehicle;
    ViewPagerFragmentAdapter viewPagerFragmentAdapter;


    /**
     * Filled by the background status request. It is passed to the dialog only when onFilterClick
     * has to build it.
     */
    List<String> vehicleStatusList = new ArrayList<>();
    List<Asset> assetList = new ArrayList<>();

    FilterVehicleDialog filterVehicleDialog;

    private final List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Static, so the double-press timer is shared by all instances of this activity and survives
     * recreation.
     */
    private static long     lastBackPressed;
    /**
     * Set in checkBundle and read once in onVehicleLoad, which resets both fields so the toggle
     * happens at most once per notification.
     */
    boolean isFromNotification = false;
    int objectIdFromNotification = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkBundle();
    }

    /**
     * Runs on every resume. Only an extras value equal to FLAG_YES counts, and a missing key falls
     * back to FLAG_NO.
     */
    private void checkBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // For example, if the key is absent, FLAG_NO is compared with FLAG_YES, the result is
            // false and the notification branch is skipped.
            isFromNotification = AppConstant.FLAG_YES.equals(extras.getString(AppConstant.BUNDLE_KEY_FROM_NOTIFICATION, AppConstant.FLAG_NO));

            if (isFromNotification) {
                try {
                    // A non-numeric id makes parseInt throw. The catch below swallows it, so the
                    // database update, the badge update and the extras clearing are skipped, and
                    // the flag stays true with the id left at 0.
                    String strObjectId = extras.getString(AppConstant.BUNDLE_KEY_OBJECT_ID);
                    if (!TextUtils.isEmpty(strObjectId)) {
                        objectIdFromNotification = Integer.parseInt(strObjectId);
                    }

                    String messageId = extras.getString(AppConstant.BUNDLE_KEY_NOTIFICATION_MESSAGE_ID);
                    if (!TextUtils.isEmpty(messageId)) {
                        // Marks the stored notification with this message id as opened before the
                        // badge count is refreshed.
                        DbQueriesManager.getInstance().updateNotificationOpenedByMessageId(messageId, true);
                    }
                    DataUtils.updateBadgeCount();
                    // Clearing the intent's own extras (getExtras() hands out a copy) stops the
                    // next onResume from handling the same notification again, but only once
                    // every step above has succeeded.
                    getIntent().replaceExtras(new Bundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception from toolbar or tab setup is shown to the user as an error dialog carrying the
     * exception's message.
     */
    private void initInstance() {
        try {

            setupToolbar();
            setupTab();
        } catch (Exception ex) {
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), ex.getMessage());
        }
    }

    private void setupToolbar() {
        TextView headerText = findViewById(R.id.headerText);
        if (headerText != null) {
            headerText.setText(getString(R.string.title_vehicle_list));
        }

        // The filter dialog and the background status/asset load are created only if the layout
        // contains the filter button.
        btnToolbarFilter = findViewById(R.id.btnToolbarFilter);
        if (btnToolbarFilter != null) {
            btnToolbarFilter.setOnClickListener(onFilterClick);
            filterVehicleDialog = new FilterVehicleDialog(this, filterVehicleCallback);

            loadVehicleStatusListForFilter();
        }
    }

    private void setupTab() {
        // Only the menu tab's fragment gets this bundle as its arguments.
        Bundle extraBundle = new Bundle();
        // The vehicle menu mode is passed only to the menu tab's fragment.
        extraBundle.putInt(AppConstant.BUNDLE_KEY_MENU_MODE, AppConstant.APP_MODE_VEHICLE);


        Fragment vehicleFragment = new VehicleListFragment();

        ((VehicleListFragment) vehicleFragment).setOnVehicleLoad(onVehicleLoad);

        Fragment mapFragment = new VehicleMapFragment();

        Fragment menuFragment = new MenuFragment();
        menuFragment.setArguments(extraBundle);

        mFragmentList.add(vehicleFragment);
        mFragmentList.add(mapFragment);
        mFragmentList.add(menuFragment);

        tabMap = findViewById(R.id.tabMap);
        viewPageVehicle = findViewById(R.id.viewpagerMap);

        viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(VehicleActivity.this, mFragmentList);
        viewPageVehicle.setAdapter(viewPagerFragmentAdapter);
        tabMap.setupWithViewPager(viewPageVehicle);

        tabMap.setOnTabSelectedListener(onTabSelectedListener);

        tabMap.getTabAt(0).setIcon(R.drawable.ic_action_car_dark_gray);
        // Tab 0 starts selected, so its icon gets the primary color here. The selection listener
        // only recolors icons on later tab changes.
        tabMap.getTabAt(0).getIcon().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        tabMap.getTabAt(1).setIcon(R.drawable.ic_action_map_dark_gray);
        tabMap.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

        tabMap.getTabAt(2).setIcon(R.drawable.ic_action_hamburger_dark_gray);
        tabMap.getTabAt(2).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

        // With 3 tabs the limit is 2, which keeps every page's fragment alive whichever tab is
        // shown.
        viewPageVehicle.setOffscreenPageLimit(tabMap.getTabCount() - 1);
    }

    /**
     * Guarded so calls made before setupTab has found the pager do nothing.
     */
    public void setSelectedTab(int index) {
        if (viewPageVehicle != null) {
            viewPageVehicle.setCurrentItem(index);
        }
    }

    public Fragment getFragmentByTabIndex(int index) {
        return viewPagerFragmentAdapter.getItem(index);
    }

    private OnOneClickListener onFilterClick = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // Only hit when setupToolbar did not build the dialog; this path builds it with the
            // lists loaded so far.
            if (filterVehicleDialog == null) {
                filterVehicleDialog = new FilterVehicleDialog(VehicleActivity.this, vehicleStatusList, assetList,
                        filterVehicleCallback);
            }
            filterVehicleDialog.show();
        }
    };

    private VehicleListFragment.OnVehicleLoad onVehicleLoad = new VehicleListFragment.OnVehicleLoad() {
        @Override
        public void onLoaded(boolean isSuccess) {
            // A failed load leaves the notification flag set, so a later successful load still
            // toggles the vehicle.
            if (isSuccess) {

                if (isFromNotification) {
                    VehicleListFragment vehicleFragment = (VehicleListFragment) getFragmentByTabIndex(0);
                    // A new Vehicle carrying only the notification's object id is handed to the
                    // list fragment to toggle.
                    Vehicle vehicle = new Vehicle();
                    vehicle.setObjectId(objectIdFromNotification);
                    vehicleFragment.toggleVehicle(vehicle);

                    isFromNotification = false;
                    objectIdFromNotification = 0;
                }

            }
        }
    };

    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tab.getIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Clearing the filter returns the icon to its drawable's own dark gray.
            tab.getIcon().setColorFilter(null);
        }


        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Re-tapping the list tab scrolls the list to its top; re-tapping other tabs does
            // nothing.
            if (tab.isSelected() && tab.getPosition() == 0) {
                VehicleListFragment vehicleListFragment = (VehicleListFragment) getFragmentByTabIndex(tab.getPosition());
                vehicleListFragment.scrollToTop();
            }
        }
    };

    /**
     * Runs both requests from a new thread so the activity's setup does not wait on them.
     */
    private void loadVehicleStatusListForFilter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Call<ListResponse> call = ApiRequester.getService().getVehicleStatusList();
                // Requests a list whose items are read as String.
                ApiRequester.RequestList(call,
                        String.class,
                        new ResponseAsyncListener<List<String>>() {
                            @Override
                            public void OnSuccess(List<String> model) {
                                // An empty or missing result keeps the previously loaded statuses.
                                if (BeanUtils.isNotEmpty(model)) {
                                    vehicleStatusList.clear();
                                    vehicleStatusList.addAll(model);

                                    if (filterVehicleDialog != null) {
                                        filterVehicleDialog.setStatusList(model);
                                    }
                                }
                            }

                            @Override
                            public void OnError(final String message) {
                                // Toasts are posted to the UI thread, since this listener may run
                                // off it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VehicleActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void OnFailure(final String message, Throwable t) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VehicleActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });

                Call<AssetList> assetListCall = ApiRequester.getService().getAssetList();
                new CustomRetrofitCallback<AssetList>(assetListCall, new ResponseAsyncListener<AssetList>() {
                    @Override
                    public void OnSuccess(AssetList model) {
                        // The asset list is cleared whenever the response object exists, even if
                        // its data is empty. The dialog also receives the server's canShowAll
                        // flag.
                        if (BeanUtils.isNotEmpty(model)) {
                            assetList.clear();
                            if (BeanUtils.isNotEmpty(model.getData())) {
                                assetList.addAll(model.getData());
                            }

                            if (filterVehicleDialog != null) {
                                filterVehicleDialog.setAssetList(model.getData());
                                filterVehicleDialog.setAssetCanShowAll(model.isCanShowAll());
                            }
                        }
                    }

                    @Override
                    public void OnError(String message) {
                        Toast.makeText(VehicleActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnFailure(String message, Throwable t) {
                        Toast.makeText(VehicleActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }).request();

            }
        }).start();
    }

    @Override
    public void onBackPressed() {

        // Switching back to the first tab still arms the double-press timer
        if (viewPageVehicle != null && viewPageVehicle.getCurrentItem() != 0) {
            setSelectedTab(0);
        } else if (lastBackPressed + AppConstant.BACK_PRESSED_DURATION > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }
        lastBackPressed = System.currentTimeMillis();
        SnackBarUtils.showSnackBar(this, getString(R.string.alert_press_back_again_to_close), Snackbar.LENGTH_SHORT);
    }

    /**
     * The values chosen in the dialog are not read here; a confirm reloads the list fragment from
     * page 1.
     */
    private FilterVehicleDialog.FilterVehicleCallback filterVehicleCallback = new FilterVehicleDialog.FilterVehicleCallback() {
        @Override
        public void onConfirm(String status, int assetId, String assetName) {

            VehicleListFragment vehicleListFragment = (VehicleListFragment) getFragmentByTabIndex(0);
            if (vehicleListFragment != null) {
                // The "updating" snackbar is shown only while the app is visible, but the reload
                // runs either way.
                if (AppUtils.isAppVisible(VehicleActivity.this)) {
                    SnackBarUtils.showSnackBar(VehicleActivity.this, getString(R.string.title_updating_real_time_data));
                }
                vehicleListFragment.loadVehicleList(1, true);
            }
        }
    };
}
