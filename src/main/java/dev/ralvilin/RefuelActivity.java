/*
 * Runs the refuel history screen: a two-page ViewPager with the refuel list on tab 0 and a menu on
 * tab 1, plus toolbar buttons to filter the list and to create a new entry. Filter confirmations,
 * creation results and entries edited on the detail screen all reach the RefuelListFragment at
 * adapter position 0, after an instanceof check. Back returns to tab 0 first and otherwise needs a
 * second press within BACK_PRESSED_DURATION to close the screen.
 */
package dev.ralvilin;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.api.model.PacJobRefuel;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.SnackBarUtils;
import dev.ralvilin.dialog.FilterRefuelDialog;
import dev.ralvilin.fragment.MenuFragment;
import dev.ralvilin.fragment.RefuelListFragment;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class RefuelActivity extends BaseActivity {

    private TabLayout tabRefuel;
    private ViewPager viewpagerRefuel;
    private ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    /**
     * Index 0 is the refuel list and index 1 the menu; every callback below looks up the list at
     * adapter position 0.
     */
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private ImageButton btnToolbarFilter;
    private ImageButton btnToolbarCreate;
    private FilterRefuelDialog filterRefuelDialog;
    /**
     * Static, so the last back press time is shared by every instance of this activity and
     * survives a recreated one.
     */
    private static long lastBackPressed = 0;

    //----- CLICK LISTENER -----
    private OnOneClickListener onFilterClick = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (filterRefuelDialog == null) {
                filterRefuelDialog = new FilterRefuelDialog(RefuelActivity.this, filterRefuelListener);
            }
            filterRefuelDialog.show();
        }
    };

    //----- CALLBACK -----
    private FilterRefuelDialog.Listener filterRefuelListener = new FilterRefuelDialog.Listener() {
        @Override
        public void onConfirm() {
            // The instanceof check guards the cast, so nothing happens if position 0 holds another
            // fragment type.
            if(viewPagerFragmentAdapter.getItem(0) instanceof RefuelListFragment) {
                ((RefuelListFragment)viewPagerFragmentAdapter.getItem(0)).loadAllNewList();
            }
        }
    };

    //----- LISTENER -----
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab 0 swaps between a theme-coloured and a dark grey drawable instead of tinting;
            // other tabs are tinted light primary when selected and lose the tint when left.
            if (tab.getPosition() == 0) {
                tabRefuel.getTabAt(0).setIcon(R.drawable.ic_action_gas_station_theme);
            } else {
                tab.getIcon().setColorFilter(new PorterDuffColorFilter(
                        getResources().getColor(R.color.colorPrimaryLight),
                        PorterDuff.Mode.SRC_IN));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            if (tab.getPosition() == 0) {
                tabRefuel.getTabAt(0).setIcon(R.drawable.ic_action_gas_station_dark_gray);
            } else {
                tab.getIcon().setColorFilter(null);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if(tab.isSelected()) {
                int position = tab.getPosition();
                // Tapping the refuel tab while it is already showing scrolls the list back to the
                // top.
                if (position == 0) {
                    ((RefuelListFragment) viewPagerFragmentAdapter.getItem(position)).scrollToTop();
                }
            }
        }
    };

    //----- OVERRIDE METHOD -----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuel);

        initInstance();
    }

    //----- METHOD -----
    private void initInstance() {
        setupToolbar();
        setupTabAndViewPageMain();
    }

    private void setupToolbar() {
        TextView headerText = (TextView) findViewById(R.id.headerText);
        if (headerText != null)
            headerText.setText(getString(R.string.title_refuel_history_list));

        btnToolbarFilter = (ImageButton) findViewById(R.id.btnToolbarFilter);
        btnToolbarCreate = (ImageButton) findViewById(R.id.btnToolbarCreate);
        if (btnToolbarFilter != null) {
            btnToolbarFilter.setOnClickListener(onFilterClick);
            // Building the dialog here means the first filter tap reuses it; onFilterClick creates
            // one only if this did not run.
            filterRefuelDialog = new FilterRefuelDialog(this, filterRefuelListener);
        }

        // Force show create button.
        btnToolbarCreate.setVisibility(View.VISIBLE);
        btnToolbarCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This request code is handled in onActivityResult and reloads the list after a
                // new entry is created.
                AppUtils.startNewActivityWithResult(RefuelActivity.this, RefuelEditorActivity.class, null, AppConstant.REQUEST_CODE_REFUEL_CREATE);
            }
        });
    }

    private void setupTabAndViewPageMain() {
        try {
            // Unlike on the job screen, this menu fragment gets no arguments, so no menu mode is
            // set.
            MenuFragment mMenuFragment = new MenuFragment();

            mFragmentList.add(new RefuelListFragment());
            mFragmentList.add(mMenuFragment);

            tabRefuel = (TabLayout) findViewById(R.id.tabRefuel);
            viewpagerRefuel = (ViewPager) findViewById(R.id.viewpagerRefuel);

            viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this, mFragmentList);

            viewpagerRefuel.setAdapter(viewPagerFragmentAdapter);
            tabRefuel.setupWithViewPager(viewpagerRefuel);
            tabRefuel.setOnTabSelectedListener(onTabSelectedListener);

            tabRefuel.getTabAt(0).setIcon(R.drawable.ic_action_gas_station_theme);
            tabRefuel.getTabAt(1).setIcon(R.drawable.ic_action_hamburger_dark_gray);
            // Tab 0 starts with the theme drawable, matching its selected look, and tab 1 starts
            // tinted dark grey.
            tabRefuel.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

            // With two tabs this is 1, keeping the page that is off screen alive.
            viewpagerRefuel.setOffscreenPageLimit(tabRefuel.getTabCount() - 1);

            // Posted so it runs once the tab strip is laid out; it moves the indicator to tab 0,
            // and true also updates the selected tab's text.
            tabRefuel.post(new Runnable() {
                @Override
                public void run() {
                    tabRefuel.setScrollPosition(0, 0f, true);
                }
            });
        } catch (Exception e) {
            // Any exception during setup is shown in an alert dialog instead of crashing the
            // activity.
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // From another tab, back only returns to tab 0 and records no press time.
        if(viewpagerRefuel != null && viewpagerRefuel.getCurrentItem() != 0) {
            viewpagerRefuel.setCurrentItem(0);
            return;
        } else if(lastBackPressed + AppConstant.BACK_PRESSED_DURATION > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }

        lastBackPressed = System.currentTimeMillis();
        SnackBarUtils.showSnackBar(this, getString(R.string.alert_press_back_again_to_close), Snackbar.LENGTH_SHORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppConstant.REQUEST_CODE_REFUEL_CREATE:
                    Fragment fragmentResult = viewPagerFragmentAdapter.getItem(0);
                    if (fragmentResult instanceof RefuelListFragment) {
                        RefuelListFragment refuelListFragment = (RefuelListFragment) fragmentResult;
                        // The reload is skipped if the fragment is not attached to this activity.
                        if (refuelListFragment.isAdded()) {
                            refuelListFragment.loadAllNewList();
                        }
                    }
                    break;
                case AppConstant.REQUEST_CODE_DETAIL:
                    // The detail result is applied only when the "REFUEL" extra is present, which
                    // guards against a null intent.
                    if (data != null && data.getParcelableExtra(AppConstant.BUNDLE_KEY_REFUEL) != null) {
                        PacJobRefuel newReceiveRefuel = Parcels.unwrap(data.getParcelableExtra(AppConstant.BUNDLE_KEY_REFUEL));

                        Fragment fragment = viewPagerFragmentAdapter.getItem(0);
                        if (fragment instanceof RefuelListFragment) {
                            RefuelListFragment refuelListFragment = (RefuelListFragment) fragment;
                            if (refuelListFragment.isAdded()) {
                                refuelListFragment.updateRefuel(newReceiveRefuel);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
