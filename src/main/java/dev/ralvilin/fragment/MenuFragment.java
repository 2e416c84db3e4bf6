/*
 * Builds the side menu. The header shows the user's name, a role icon, and either the car license
 * or the zone. Below it is a list of entries chosen by the user's role. Each Menu item carries its
 * own MenuSelectedCallback, and the one list click listener only looks up the tapped item and runs
 * that callback. The vehicle and PacJob entries start their activity, store the chosen mode under
 * dev.ralvilin.CURRENT_MODE and finish the current activity. History and refuel open without
 * finishing anything, and logout asks for confirmation first.
 */
package dev.ralvilin.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dev.ralvilin.PacJobActivity;
import dev.ralvilin.R;
import dev.ralvilin.RefuelActivity;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.VehicleHistoryActivity;
import dev.ralvilin.adapter.MenuAdapter;
import dev.ralvilin.callback.MenuSelectedCallback;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.data.Menu;
import dev.ralvilin.dialog.ContactUsDialog;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.service.app.PacJobSendLocationService;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment {

    private int menuMode;

    private ListView menuListView;
    private MenuAdapter menuAdapter;
    private ImageView userIcon;
    private TextView userName, objectLicensePlate, titleObjectLicensePlate;
    private LinearLayout layoutObjectLicensePlate;
    private UserManager userManager;

    private List<Menu> menuList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, menuMode keeps its default of 0.
        if (getArguments() != null) {
            menuMode = getArguments().getInt("MENU_MODE", 0);
        }
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // userManager must be set before initInstance and setupMenu, since both read the user's
        // role from it.
        userManager = UserManager.getInstance();
        initInstance(view);
        setupMenu();
    }

    private void initInstance(View view) {
        userIcon = view.findViewById(R.id.userIcon);
        userName = view.findViewById(R.id.userName);
        layoutObjectLicensePlate = view.findViewById(R.id.layoutObjectLicensePlate);
        objectLicensePlate = view.findViewById(R.id.objectLicensePlate);
        titleObjectLicensePlate = view.findViewById(R.id.titleObjectLicensePlate);
        menuListView = view.findViewById(R.id.menuList);

        // An empty user name leaves the name text as the layout set it.
        if (BeanUtils.isNotEmpty(userManager.getUserName())) {
            userName.setText(userManager.getUserName());
        }

        // For a PacJob user the license row is shown: a driver sees the car license and a driver
        // icon, and a shipping user sees the zone under the address title with a home icon. A
        // PacJob user who is neither keeps the layout's own title, text and icon.
        if (userManager.isPacJobUser()) {
            layoutObjectLicensePlate.setVisibility(View.VISIBLE);
            if (userManager.isDriver()) {
                titleObjectLicensePlate.setText(getString(R.string.car_license));
                objectLicensePlate.setText(userManager.getObjectLicense());
                userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user_driver_dark_gray));
            } else if (userManager.isShipping()) {
                titleObjectLicensePlate.setText(getString(R.string.address));
                objectLicensePlate.setText(userManager.getZoneName());
                userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_home_dark_gray));
            }
        } else if (userManager.isVendor()) {
            titleObjectLicensePlate.setText(getString(R.string.car_license));
            objectLicensePlate.setText(userManager.getObjectLicense());
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user_driver_dark_gray));
        } else {
            // INVISIBLE keeps the row's space in the header, whereas GONE would remove it.
            layoutObjectLicensePlate.setVisibility(View.INVISIBLE);
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user_dark_gray));
        }

        // This runs after the role branches; the shipping user's row keeps the zone name.
        if (BeanUtils.isNotEmpty(userManager.getObjectLicense()) && !userManager.isShipping()) {
            objectLicensePlate.setText(userManager.getObjectLicense());
        }
    }

    private void setupMenu() {
        // Clearing first lets setupMenu run again without adding each entry twice.
        menuList.clear();
        // Shipping and vendor users get only the logout entry.
        if (!userManager.isShipping() && !userManager.isVendor()) {
            menuList.add(new Menu(getString(R.string.title_vehicle_list),
                    getResources().getDrawable(R.drawable.ic_action_truck_dark_gray), onSelectVehicleList));
            menuList.add(new Menu(getString(R.string.title_pac_job_list),
                    getResources().getDrawable(R.drawable.ic_action_document_dark_gray), onSelectPacJobList));

            // A driver gets four entries above logout (vehicle list, PacJob list, refuel,
            // history), while any other user in this branch gets three.
            if (userManager.isDriver()) {
                menuList.add(new Menu(getString(R.string.title_refuel_history_list),
                        getResources().getDrawable(R.drawable.ic_action_gas_station_dark_gray), onSelectRefuelList));
            }

            menuList.add(new Menu(getString(R.string.title_history_vehicle_data),
                    getResources().getDrawable(R.drawable.ic_action_clock_alarm_dark_gray), onSelectVehicleHistory));
        }

        menuList.add(new Menu(getString(R.string.logout),
                getResources().getDrawable(R.drawable.ic_action_exit_dark_gray), onLogOut));
        // A new adapter is built over menuList on every setup, and it feeds both the list view and
        // the click lookup below.
        menuAdapter = new MenuAdapter(getActivity(), menuList);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(onMenuSelect);
    }

    private AdapterView.OnItemClickListener onMenuSelect = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            // The item comes from the adapter by index, and an item with no callback is ignored.
            Menu menu = menuAdapter.getItem(index);
            if (BeanUtils.isNotNull(menu)
                    && BeanUtils.isNotNull(menu.getMenuSelectedCallback())) {
                menu.getMenuSelectedCallback().onSelected();
            }
        }
    };

    private MenuSelectedCallback onLogOut = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            // The first listener dismisses the dialog and logs out through UserManager, and the
            // second only dismisses. The last two arguments are the confirm and cancel labels.
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.confirm_logout),
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            UserManager.getInstance().logout(getActivity());
                        }
                    }, new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.confirm), getString(R.string.cancel));
        }
    };

    private MenuSelectedCallback onSelectVehicleList = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            // Starts the vehicle screen, saves the vehicle mode, then finishes the activity that
            // holds this menu.
            AppUtils.startNewActivityWithClearActivity(getActivity(), VehicleActivity.class, null);
            SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", AppConstant.APP_MODE_VEHICLE);
            getActivity().finish();
        }
    };

    private MenuSelectedCallback onSelectPacJobList = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            // Same order as the vehicle entry, but it saves the PacJob mode.
            AppUtils.startNewActivityWithClearActivity(getActivity(), PacJobActivity.class, null);
            SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", AppConstant.APP_MODE_PACJOB);
            getActivity().finish();
        }
    };

    private MenuSelectedCallback onSelectVehicleHistory = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            // Unlike the list entries, this saves no mode and does not finish the current
            // activity.
            AppUtils.startNewActivity(getActivity(), VehicleHistoryActivity.class);
        }
    };

    private MenuSelectedCallback onSelectRefuelList = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            // Like history, this opens on top with no bundle and leaves the current mode
            // unchanged.
            AppUtils.startNewActivity(getActivity(), RefuelActivity.class, null);
        }
    };

    private MenuSelectedCallback onContactUs = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            new ContactUsDialog().show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
        }
    };

    private void deleteUserDatabase() {
        try {
            String user = UserManager.getInstance().getUser();
            DbQueriesManager.getInstance().deleteUserDatabase(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopServices() {
        AppUtils.stopService(getActivity(), PacJobSendLocationService.class);
    }
}
