/*
 * Runs the job list screen: a two-page ViewPager with the job list on tab 0 and a menu on tab 1, a
 * toolbar filter dialog, and a line showing the device's current address. While the activity is
 * resumed, a Timer queries the address every minute when GPS is on, and onPause cancels it; a
 * first query also runs one second after creation. Filter confirmations, tab reselection and
 * activity results all go to the PacJobListFragment at adapter position 0, so that fragment must
 * stay first in mFragmentList. Back first returns to tab 0 and closes the screen only on a second
 * press within BACK_PRESSED_DURATION.
 */
package dev.ralvilin;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.CurrentAddress;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.SnackBarUtils;
import dev.ralvilin.dialog.FilterPacJobDialog;
import dev.ralvilin.fragment.MenuFragment;
import dev.ralvilin.fragment.PacJobListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.parceler.Parcels;

public class PacJobActivity extends BaseActivity {

    TextView currentAddress;
    ViewPager viewPageMain;
    TabLayout tabMain;
    ImageButton btnToolbarFilter;
    FilterPacJobDialog filterPacJobDialog;
    ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    Timer queryAddressTimer;
    /**
     * Gap between address queries in milliseconds: 60 * 1000 = 60000, one minute.
     */
    final int QUERY_ADDRESS_INTERVAL = 60 * 1000;
    /**
     * Static, so the time of the last back press is shared by every instance of this activity and
     * survives a recreated one.
     */
    private static long lastBackPressed = 0;

    /**
     * The order sets the tabs: index 0 is the job list and index 1 the menu; code below casts
     * adapter item 0 to PacJobListFragment.
     */
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();

    //----- CLICK LISTENER -----
    private OnOneClickListener onFilterClick = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // setupToolbar normally builds the dialog already; this creates it on first use if it
            // was not.
            if(filterPacJobDialog == null) {
                filterPacJobDialog = new FilterPacJobDialog(PacJobActivity.this, filterPacJobCallback);
            }
            filterPacJobDialog.show();
        }
    };

    //----- CALLBACK -----
    private FilterPacJobDialog.FilterPacJobCallback filterPacJobCallback = new FilterPacJobDialog.FilterPacJobCallback() {
        @Override
        public void onConfirm() {
            PacJobListFragment pacJobListFragment = (PacJobListFragment) viewPagerFragmentAdapter.getItem(0);
            if(pacJobListFragment != null) {
                // Reloads the whole list so the newly confirmed filter takes effect.
                pacJobListFragment.loadAllNewPacJob();
            }
        }
    };

    //----- LISTENER -----
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The selected tab's icon is tinted with the primary colour; onTabUnselected clears
            // the filter so the icon shows its drawable's own colour again.
            tab.getIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tab.getIcon().setColorFilter(null);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if(tab.isSelected()) {
                int position = tab.getPosition();
                // Tapping the job list tab while it is already showing scrolls the list back to
                // the top; reselecting the menu tab does nothing.
                if(position == 0) {
                    ((PacJobListFragment)viewPagerFragmentAdapter.getItem(position)).scrollToTop();
                }
            }
        }
    };


    //----- OVERRIDE METHOD -----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initInstance();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Handler handler = new Handler();
        // A first query runs one second after creation, apart from the timer started in onResume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryNearAddress();
            }
        } , 1000);    }

    @Override
    protected void onResume() {
        // A new Timer is created on each resume, and onPause cancels and drops it, so only one
        // runs while the screen is visible.
        setupQueryAddressTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(queryAddressTimer != null) {
            queryAddressTimer.cancel();
            queryAddressTimer = null;
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // When another tab is showing, back switches to tab 0; with no return here it still
        // records the press time and shows the snackbar, so another back within the window closes
        // the screen.
        if(viewPageMain != null && viewPageMain.getCurrentItem() != 0) {
            viewPageMain.setCurrentItem(0);
        } else if(lastBackPressed + AppConstant.BACK_PRESSED_DURATION > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }

        lastBackPressed = System.currentTimeMillis();
        SnackBarUtils.showSnackBar(this, getString(R.string.alert_press_back_again_to_close), Snackbar.LENGTH_SHORT);
    }

    //----- METHOD -----
    private void initInstance() {
        setupToolbar();
        currentAddress = (TextView) findViewById(R.id.currentAddress);
        setupTabAndViewPageMain();
    }

    private void setupToolbar() {
        TextView headerText = (TextView) findViewById(R.id.headerText);
        if (headerText != null)
            headerText.setText(getString(R.string.title_pac_job_list));

        btnToolbarFilter = (ImageButton) findViewById(R.id.btnToolbarFilter);
        if(btnToolbarFilter != null) {
            btnToolbarFilter.setOnClickListener(onFilterClick);
            // Building the dialog here means the first filter tap reuses this instance.
            filterPacJobDialog = new FilterPacJobDialog(this, filterPacJobCallback);
        }
    }

    private void setupTabAndViewPageMain(){
        try {
            Bundle args = new Bundle();
            // The job menu mode is passed to the menu fragment.
            args.putInt(AppConstant.BUNDLE_KEY_MENU_MODE, AppConstant.APP_MODE_PACJOB);

            MenuFragment mMenuFragment = new MenuFragment();
            mMenuFragment.setArguments(args);

            // The list fragment gets no arguments; only the menu fragment receives the mode.
            mFragmentList.add(new PacJobListFragment());
            mFragmentList.add(mMenuFragment);

            tabMain = (TabLayout) findViewById(R.id.tabMain);
            viewPageMain = (ViewPager) findViewById(R.id.viewpagerMain);

            viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this, mFragmentList);

            viewPageMain.setAdapter(viewPagerFragmentAdapter);
            tabMain.setupWithViewPager(viewPageMain);
            tabMain.setOnTabSelectedListener(onTabSelectedListener);

            tabMain.getTabAt(0).setIcon(R.drawable.ic_action_briefcase_dark_gray);
            // Tab 0 starts selected, so its icon gets the same primary tint the listener applies
            // on selection; tab 1 starts tinted dark grey.
            tabMain.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

            tabMain.getTabAt(1).setIcon(R.drawable.ic_action_hamburger_dark_gray);
            tabMain.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

            // With two tabs this is 1, so the page that is off screen is kept alive instead of
            // being rebuilt on each swipe.
            viewPageMain.setOffscreenPageLimit(tabMain.getTabCount() - 1);
        }catch (Exception e){
            // Any exception during setup, such as a missing tab or view, is shown in an alert
            // dialog instead of crashing the activity.
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), e.getMessage());
        }
    }

    private void setupQueryAddressTimer() {
        queryAddressTimer = new Timer();
        // An initial delay of 0 fires a query as soon as the timer starts; TimerTask runs on the
        // Timer's background thread, which is why queryNearAddress posts its first UI change with
        // runOnUiThread.
        queryAddressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // When GPS is off the tick is skipped and the address line keeps its last text.
                if(AppUtils.isGPSEnabled(PacJobActivity.this)) {
                    queryNearAddress();
                }
            }
        }, 0, QUERY_ADDRESS_INTERVAL);
    }

    private void queryNearAddress() {
        // The finding text goes through runOnUiThread because this method is also called from the
        // Timer thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(BeanUtils.isNotNull(currentAddress)) {
                    currentAddress.setText(getString(R.string.title_address_finding));
                }
            }
        });

        String location = getLocationTracker().getLocation();
        // With no location yet no request is sent, and the address line keeps showing the finding
        // text.
        if(TextUtils.isEmpty(location)) {
            return;
        }
        ApiRequester.Request(ApiRequester.getService().getCurrentAddress(location), CurrentAddress.class, new ResponseAsyncListener<CurrentAddress>() {
            @Override
            public void OnSuccess(CurrentAddress data) {
                // When the response fails BeanUtils.isNotEmpty, nothing is updated and the finding
                // text stays.
                if(BeanUtils.isNotEmpty(data)) {
                    CurrentAddress.Address address = data.getAddress();
                    CurrentAddress.Poi poi = data.getPoi();

                    // Example: short address A and a point of interest named B with distance 1530
                    // give 1530 / 1000.0 = 1.53, passed to convertToDecimalNumber with 2, so the
                    // text becomes A ( <near from> B 1.53 <km> ) ; with no name the bracketed part
                    // is left out.
                    StringBuilder addressBuilder = new StringBuilder();

                    // Insert address.
                    if (BeanUtils.isNotNull(address) && !TextUtils.isEmpty(address.getShortAddress())) {
                        addressBuilder.append(address.getShortAddress());
                    }

                    // Append the nearest point of interest.
                    if(BeanUtils.isNotNull(poi)) {
                        StringBuilder nearAddressBuilder = new StringBuilder();

                        if(!TextUtils.isEmpty(poi.getName())) {
                            nearAddressBuilder.append(getString(R.string.title_near_from));
                            nearAddressBuilder.append(" ");
                            nearAddressBuilder.append(poi.getName());

                            // The distance is added only after a non-empty name, so a distance
                            // never appears on its own.
                            if(BeanUtils.isNotEmpty(poi.getDistance())) {
                                nearAddressBuilder.append(" ");
                                nearAddressBuilder.append(DataUtils.convertToDecimalNumber(poi.getDistance() / 1000.0, 2));
                                nearAddressBuilder.append(" ");
                                nearAddressBuilder.append(getString(R.string.km));
                            }
                        }

                        if(nearAddressBuilder.length() > 0) {
                            addressBuilder.append(" ( ");
                            addressBuilder.append(nearAddressBuilder);
                            addressBuilder.append(" ) ");
                        }
                    }

                    if(BeanUtils.isNotNull(currentAddress)) {
                        if (addressBuilder.length() > 0) {
                            currentAddress.setText(addressBuilder.toString());
                        } else {
                            // When both parts are missing, the not-found message is shown instead
                            // of an empty line.
                            currentAddress.setText(getString(R.string.error_address_not_found));
                        }
                    }
                }
            }

            @Override
            public void OnError(String errorMessage) {
                // Errors and failures both show the same cannot-find text, and the message and
                // throwable are not used.
                if(BeanUtils.isNotNull(currentAddress)) {
                    currentAddress.setText(getString(R.string.error_cannot_find_address));
                }
            }

            @Override
            public void OnFailure(String errorMessage, Throwable e) {
                if(BeanUtils.isNotNull(currentAddress)) {
                    currentAddress.setText(getString(R.string.error_cannot_find_address));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The detail request returns an edited job under the "PACJOB" extra; request 153
            // returns signature data. Both are used only on RESULT_OK.
            case AppConstant.REQUEST_CODE_DETAIL:
                if (resultCode == RESULT_OK) {
                    // Parceler unwraps the job sent back by the detail screen, and the list
                    // fragment receives it through updatePacJob.
                    PacJob receivePacJob = Parcels.unwrap(data.getParcelableExtra(AppConstant.BUNDLE_KEY_PACJOB));
                    PacJobListFragment pacJobListFragment = (PacJobListFragment) viewPagerFragmentAdapter.getItem(0);
                    if (BeanUtils.isNotNull(pacJobListFragment)) {
                        pacJobListFragment.updatePacJob(receivePacJob);
                    }
                }
                break;
            case 153:
                // The result's extras are handed over, along with this activity, for the list
                // fragment to process.
                if(resultCode == RESULT_OK) {
                    PacJobListFragment pacJobListFragment = (PacJobListFragment) viewPagerFragmentAdapter.getItem(0);
                    if(BeanUtils.isNotNull(pacJobListFragment)) {
                        pacJobListFragment.processSignatureDataFromActivityResult(this, data.getExtras());
                    }
                }
                break;
            default:
                break;
        }
    }

}
