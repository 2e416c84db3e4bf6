/*
 * Shows a single history fragment under a titled toolbar and asks for a second back press before
 * leaving. Layout is inflated in onCreate. The title and the fragment are set up in onPostCreate,
 * once the content view exists. Back presses are timed against one instance field, so the timer
 * starts fresh whenever the activity is recreated.
 */
package dev.ralvilin;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.TextView;

import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.InitialActivity;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.SnackBarUtils;
import dev.ralvilin.fragment.VehicleHistoryFragment;

public class VehicleHistoryActivity extends InitialActivity {

    FrameLayout frameFragment;

    TabLayout tabVehicleHistory;
    ViewPager viewPagerVehicleHistory;

    ViewPagerFragmentAdapter viewPagerFragmentAdapter;

    /**
     * Starts at 0, so the first back press always falls outside the window and only shows the
     * hint.
     */
    private long lastBackPressed;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_vehicle_history );
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );
        initInstance();
    }

    private void initInstance() {

        setupToolbar();
        setupLayout();
    }

    private void setupToolbar() {
        TextView headerText = findViewById( R.id.headerText );
        if( headerText != null ) {
            headerText.setText( getString( R.string.title_history_vehicle_data ) );
        }
    }

    private void setupLayout() {

        try {
            frameFragment = findViewById( R.id.frameFragment );

            // The fragment is added only if the layout has the container. The replace swaps out
            // any fragment already in it.
            if( frameFragment != null ) {

                Fragment fragment = new VehicleHistoryFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment is tagged with its class name so it can be found in the fragment
                // manager by that tag.
                fragmentTransaction.replace( frameFragment.getId(), fragment, VehicleHistoryFragment.class.getName() );
                fragmentTransaction.commit();
            }

        } catch ( Exception ex ) {
            DialogUtils.showAlertDialog( this, getString( R.string.title_error ), ex.getMessage() );
        }
    }

    @Override
    public void onBackPressed() {
        // For example, if BACK_PRESSED_DURATION were 2000 ms, a press 1500 ms after the last one
        // exits, while one after 2500 ms re-arms the timer.
        if( lastBackPressed + AppConstant.BACK_PRESSED_DURATION > System.currentTimeMillis() ) {
            super.onBackPressed();
            return;
        }
        lastBackPressed = System.currentTimeMillis();
        SnackBarUtils.showSnackBar( this, getString( R.string.alert_press_back_again_to_exit_menu ), Snackbar.LENGTH_SHORT );
    }
}
