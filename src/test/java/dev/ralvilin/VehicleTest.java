/*
 * Robolectric tests that sign in as the office user against the local backend and drive the
 * vehicle screen: list contents and expiry texts, the asset, status and text filter and how it is
 * kept, the detail dialog, the map camera and the directions intent. signInAndWaitFor and
 * waitForList poll shownPlates through AppDriver.runUntil until the list matches exactly.
 * openFilter, tapStatuses and statusShown work the filter dialog through Robolectric's record of
 * the latest dialog. Backend.start runs before each test. The directions test must grant location
 * and simulate a fix before signing in.
 */
package dev.ralvilin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dev.ralvilin.adapter.VehicleAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.Asset;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.VehicleExpire;
import dev.ralvilin.common.util.SharedPreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle list, its filter, a vehicle's detail, the map and directions, signed in as office. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    /**
     * The plates the office user sees with no filter, in list order; waitForList compares with
     * List.equals, so order and count both matter.
     */
    private static final List<String> ALL = Arrays.asList("70-1234", "71-5678", "72-9012");

    @Before
    public void startBackend() {
        // The shown Backend.start builds the server only on its first call in the JVM and returns
        // the same one after that, so in-memory changes made by earlier tests stay.
        Backend.start();
    }

    /** Signs in and waits until the list shows the vehicles, each with its real-time data. */
    static VehicleActivity signInAndWaitFor(String user, String password, List<String> plates) {
        VehicleActivity activity = AppDriver.followTo(SignInTest.signIn(user, password), VehicleActivity.class);
        waitForList(activity, plates);
        return activity;
    }

    static void waitForList(Activity activity, List<String> plates) {
        // shownPlates gives null while loading, and equals on null is false, so polling goes on
        // until every plate is shown in this exact order; a list with an extra or reordered plate
        // keeps it waiting.
        AppDriver.runUntil(() -> plates.equals(shownPlates(activity)));
    }

    /** The plates listed once loading has stopped and every card has its real-time data. */
    private static List<String> shownPlates(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        VehicleAdapter adapter = (VehicleAdapter) ((RecyclerView) activity.findViewById(R.id.vehicle_list)).getAdapter();
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Vehicle vehicle = adapter.getItemByPosition(i);
            // One card still missing real-time data makes the whole list count as not loaded, even
            // if every plate is already present.
            if (vehicle.getRealTimeData() == null)
                return null;
            plates.add(vehicle.getObjectNumber());
        }
        // The refresh check runs after the loop, so a list that is complete but still refreshing
        // is also treated as not loaded.
        return swipe.isRefreshing() ? null : plates;
    }

    private static Dialog openFilter(Activity activity) {
        activity.findViewById(R.id.btnToolbarFilter).performClick();
        // This takes the latest dialog Robolectric recorded, so it must follow the click with no
        // other dialog opened in between.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the status choice and taps the statuses at the positions, as the user would. */
    private static void tapStatuses(Dialog filter, int... positions) {
        filter.findViewById(R.id.statusListSpinner).performClick();
        android.app.AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Idling the main looper lays out the choice's rows, so getChildAt below finds a view for
        // each position.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = choice.getListView();
        for (int position : positions)
            list.performItemClick(list.getChildAt(position), position, position);
        choice.dismiss();
    }

    private static String statusShown(Dialog filter) {
        // The spinner's item text is the picked status names joined with ", ", and it is empty
        // when none is picked.
        return ((Spinner) filter.findViewById(R.id.statusListSpinner)).getSelectedItem().toString();
    }

    @Test
    public void listShowsEveryVehiclePageByPageWithItsExpiryWarnings() {
        Activity activity = signInAndWaitFor("office", "office123", ALL);

        List<String> texts = AppDriver.texts(activity);
        // Seed dates go through AppDriver.seedDate with their seed value and pattern, because the
        // backend moves the seed's dates by whole days at start. The list of texts is the failure
        // message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Truck 70-1234", "เครื่องยนต์ทำงาน",
                "Service fee due in 5 days (" + AppDriver.seedDate("2026/12/17", "yyyy/MM/dd") + ")",
                "Insurance expires in 20 days (" + AppDriver.seedDate("2027/01/01", "yyyy/MM/dd") + ")")));

        // A row drawn for 70-1234, whose last parks are not fetched yet, then for 71-5678, whose
        // are, shows 71-5678's, also after 70-1234's answer comes.
        RecyclerView list = activity.findViewById(R.id.vehicle_list);
        VehicleAdapter adapter = (VehicleAdapter) list.getAdapter();
        list.scrollToPosition(1);
        AppDriver.runUntil(() -> adapter.getItemByPosition(1).getLastParkList() != null);
        // Clearing 70-1234's last parks makes binding its row fetch them again, so that answer
        // arrives after the row has been bound to 71-5678.
        adapter.getItemByPosition(0).setLastParkList(null);
        View row = AppDriver.rebind(list, 1, 0);
        adapter.bindViewHolder((VehicleAdapter.VehicleListViewHolder) list.getChildViewHolder(row), 1);
        TextView parked = row.findViewById(R.id.objectLastParking);
        // This waits for 70-1234's late answer, so the assertion would see it if it overwrote the
        // row.
        AppDriver.runUntil(() -> adapter.getItemByPosition(0).getLastParkList() != null);
        assertTrue(parked.getText().toString(), parked.getText().toString()
                .startsWith(AppDriver.seedDate("12/12/2026 09:15:00", "dd/MM/yyyy HH:mm:ss")));
    }

    @Test
    public void expiryWithoutPayDataStillGivesItsOtherWarnings() {
        VehicleExpire expire = new Gson().fromJson("{\"imei\":\"358240053333330\",\"pay_expire\":null,"
                + "\"tax\":{\"show_alert\":true,\"expired_today\":true,\"expire_date\":\"2026-12-12\"}}", VehicleExpire.class);

        // The JSON gives pay_expire as null and only a tax alert, so exactly one warning layout
        // must come back, not an error or none.
        assertEquals(1, DataUtils.generateExpiredLayoutListFromVehicleExpire(AppDriver.launch(), expire).size());
    }

    @Test
    public void filterByAssetAndStatusNarrowsTheListAndIsRemembered() {
        Activity activity = signInAndWaitFor("office", "office123", ALL);

        Dialog filter = openFilter(activity);
        ((Spinner) filter.findViewById(R.id.assetListSpinner)).setSelection(1);
        tapStatuses(filter, 0);
        filter.findViewById(R.id.btnClose).performClick();
        // Only 72-9012 is both in Bangkok Fleet and in one of the two statuses left after the tap.
        waitForList(activity, Arrays.asList("72-9012"));

        filter = openFilter(activity);
        assertEquals("Bangkok Fleet", ((Asset) ((Spinner) filter.findViewById(R.id.assetListSpinner)).getSelectedItem()).getAssetName());
        assertEquals("ดับเครื่องยนต์, จอดรถ", statusShown(filter));
        filter.dismiss();
        // Launching again and following to a new VehicleActivity still lists only 72-9012, so the
        // filter outlives the activity and not just the dialog.
        waitForList(AppDriver.followTo(AppDriver.launch(), VehicleActivity.class), Arrays.asList("72-9012"));
    }

    @Test
    public void filterWithNothingPickedShowsAllAgainFromTheFirstPage() {
        Activity activity = signInAndWaitFor("office", "office123", ALL);
        Dialog filter = openFilter(activity);
        ((EditText) filter.findViewById(R.id.filterText)).setText("Truck");
        filter.findViewById(R.id.btnClose).performClick();
        // The text "Truck" matches only the first two plates.
        waitForList(activity, Arrays.asList("70-1234", "71-5678"));

        filter = openFilter(activity);
        ((EditText) filter.findViewById(R.id.filterText)).setText("");
        tapStatuses(filter, 0, 1, 2);
        // With all three statuses tapped off, the spinner shows an empty string.
        assertEquals("", statusShown(filter));
        filter.findViewById(R.id.btnClose).performClick();

        // An empty text and no status picked count as no filter, so all three plates come back.
        waitForList(activity, ALL);
        assertEquals("", SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_STATUS"));
    }

    /** Assets and statuses that arrive again after the filter was shown keep "All" and each status once. */
    @Test
    public void filterListsArrivingAgainKeepAllAndEachStatusOnce() {
        VehicleActivity activity = signInAndWaitFor("office", "office123", ALL);
        // Opening and dismissing the filter once fills its asset and status lists before they are
        // read here.
        openFilter(activity).dismiss();
        List<Asset> assets = activity.filterVehicleDialog.getAssetList();
        // This passes the assets again without their first entry, "All", and the same statuses, as
        // a repeated answer would. The asserts then check that "All" is put back first and that no
        // status is doubled.
        activity.filterVehicleDialog.setAssetList(new ArrayList<>(assets.subList(1, assets.size())));
        activity.filterVehicleDialog.setStatusList(activity.filterVehicleDialog.getStatusList());

        Dialog filter = openFilter(activity);
        // Idling lets the spinners take the new lists before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner assetSpinner = filter.findViewById(R.id.assetListSpinner);
        assertEquals("All", ((Asset) assetSpinner.getItemAtPosition(0)).getAssetName());
        // All three statuses are picked, each once.
        assertEquals(3, statusShown(filter).split(", ").length);
    }

    @Test
    public void detailDialogShowsTheVehiclesDataAndLastParks() {
        Activity activity = signInAndWaitFor("office", "office123", ALL);

        activity.findViewById(R.id.btnObjectDetail).performClick();

        // This waits for the last-park text, which arrives after the dialog opens. Both durations
        // run to 12/12/2026 12:00: 18:05 plus 17 h 55 min, and 10:40 plus 1 h 20 min.
        AppDriver.runUntil(() -> AppDriver.texts(activity).contains(AppDriver.seedDate("11/12/2026 18:05:00", "dd/MM/yyyy HH:mm:ss") + " (17ชม. 55นาที)"));
        // The mileage is expected in both forms, "15234.5km" for MAP and "15,234.50km" for GPS.
        assertTrue(AppDriver.texts(activity).containsAll(Arrays.asList("Bangkok Fleet",
                "MAP: 15234.5km | GPS: 15,234.50km", "9 satellites", "6.5°C", "Somchai Driver", "DL-10012345",
                "13.6690,100.6420", AppDriver.seedDate("12/12/2026 10:40:00", "dd/MM/yyyy HH:mm:ss") + " (1ชม. 20นาที)")));
    }

    @Test
    public void mapHasAMarkerPerVehicleAndShowsTheOnePickedInTheList() {
        VehicleActivity activity = signInAndWaitFor("office", "office123", ALL);
        // The one-element array lets the getMapAsync lambda hand the map out, since a lambda
        // cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getFragmentByTabIndex(1).getChildFragmentManager()
                .findFragmentById(R.id.vehicleMap)).getMapAsync(m -> map[0] = m);

        activity.findViewById(R.id.btnObjectMap).performClick();
        // Zoom 16 shows the camera has moved to the vehicle, not just that the map is ready.
        AppDriver.runUntil(() -> map[0] != null && map[0].getCameraPosition().zoom == 16);

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpagerMap)).getCurrentItem());
        // at() joins doubles, so the vehicle's 13.6690,100.6420 prints as 13.669,100.642.
        assertEquals("13.669,100.642", at(map[0]));
        // The map centres on a vehicle picked in its spinner only when the vehicle has a marker.
        Spinner spinner = activity.findViewById(R.id.vehicleListSpinner);
        Set<String> centres = new HashSet<>();
        // The loop starts at 1 and skips the spinner's position 0. Collecting the centres in a set
        // ignores repeats and order.
        for (int i = 1; i < spinner.getCount(); i++) {
            spinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            centres.add(at(map[0]));
        }
        // Exactly three distinct centres are expected, one position per vehicle.
        assertEquals(new HashSet<>(Arrays.asList("13.669,100.642", "13.7649,100.5383", "13.7105,100.7545")), centres);
    }

    private static String at(GoogleMap map) {
        LatLng target = map.getCameraPosition().target;
        return target.latitude + "," + target.longitude;
    }

    @Test
    public void directionsOpenMapsFromTheDeviceToTheVehicle() {
        // Permission and a GPS fix are set before sign-in, so the app can read a device location
        // when directions are asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        simulateFix(13.70, 100.60);
        Activity activity = signInAndWaitFor("office", "office123", ALL);

        activity.findViewById(R.id.objectNumber).performClick();
        assertTrue(AppDriver.texts(activity).contains("Get directions to 70-1234?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The origin is the simulated fix printed as doubles (13.70 becomes 13.7), and the
        // destination is the vehicle's position with four decimals.
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&origin=13.7,100.6&destination=13.6690,100.6420",
                intent.getDataString());
    }

    /**
     * This is package-private and static so other tests can place the device too. It has to run
     * before the screen asks for the location.
     */
    static void simulateFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }
}
