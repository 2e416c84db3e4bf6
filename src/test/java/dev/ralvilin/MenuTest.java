/*
 * Signs in as each kind of user against the replacement backend and checks the side menu. It
 * covers which entries each account sees, which picks open a screen on top and which replace the
 * current one while changing the stored mode, and what sign-out clears. It also checks the last
 * location fix that a driver's or a vendor's device reports. The helpers read the entries from the
 * ListView's Menu items, pick one by its text, and follow to the screen that the click started.
 * The backend starts before every test. The location tests grant fine location and set a fix
 * before sign-in.
 */
package dev.ralvilin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import backend.Backend;
import backend.VehicleRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.data.Menu;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.receiver.InternetReceiver;
import dev.ralvilin.service.app.PacJobSendLocationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu of each kind of user, its section switches, sign-out, and the location a device sends. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    /**
     * Collects each row's menu text in list order, because tests compare whole lists and not just
     * membership.
     */
    private static List<String> entries(Activity activity) {
        ListView list = activity.findViewById(R.id.menuList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            texts.add(((Menu) list.getItemAtPosition(i)).getMenuText());
        return texts;
    }

    private static Activity pick(Activity activity, String entry) {
        ListView list = activity.findViewById(R.id.menuList);
        // The position comes from the texts, so an entry that is not in the menu gives -1.
        int position = entries(activity).indexOf(entry);
        // The item click passes no view, and the position doubles as the row id.
        list.performItemClick(null, position, position);
        // Returns the screen the pick started, through AppDriver.follow on the current activity.
        return AppDriver.follow(activity);
    }

    /**
     * The stored CURRENT_MODE preference. The office test expects 2 after switching to the job
     * list and 1 after switching back to vehicles.
     */
    private static int mode() {
        return SharedPreferenceUtils.getInstance().getIntPreferences("dev.ralvilin.CURRENT_MODE");
    }

    @Test
    public void officeMenuOpensHistoryOnTopAndSwitchesBetweenVehiclesAndJobs() {
        Activity vehicles = AppDriver.followTo(SignInTest.signIn("office", "office123"), VehicleActivity.class);
        assertEquals(Arrays.asList("Vehicle list", "Job list", "Vehicle history", "Log out"), entries(vehicles));

        // History opens on top, so the vehicle list stays alive. The switch to the job list below
        // finishes it instead.
        assertTrue(pick(vehicles, "Vehicle history") instanceof VehicleHistoryActivity);
        assertFalse(vehicles.isFinishing());

        Activity jobs = pick(vehicles, "Job list");
        assertTrue(jobs instanceof PacJobActivity);
        assertTrue(vehicles.isFinishing());
        assertEquals(2, mode());

        assertTrue(pick(jobs, "Vehicle list") instanceof VehicleActivity);
        assertEquals(1, mode());
    }

    @Test
    public void driverMenuOpensTheRefuelListAndTheDeviceSendsItsLastFix() {
        // The permission and a fix at 13.70, 100.60 are set before sign-in, so the device has a
        // position to report once its services start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VehicleTest.simulateFix(13.70, 100.60);
        Activity jobs = AppDriver.followTo(SignInTest.signIn("driver1", "driver123"), PacJobActivity.class);

        // Services start only on this request. The wait then polls the backend until it holds a
        // location under 101.
        AppDriver.startServices();
        // Backend.start() is called here for the backend value that deviceLocation reads from.
        AppDriver.runUntil(() -> VehicleRoutes.deviceLocation(Backend.start(), 101) != null);
        JsonObject sent = VehicleRoutes.deviceLocation(Backend.start(), 101);
        // The fix 13.70, 100.60 arrives as the text 13.7,100.6, with its trailing zeros dropped,
        // and with object type 0. The vendor test below expects type 1.
        assertEquals("13.7,100.6", sent.get("location").getAsString());
        assertEquals(0, sent.get("object_type").getAsInt());

        // The driver's menu adds the refuel entry between the job list and vehicle history.
        assertEquals(Arrays.asList("Vehicle list", "Job list", "Refuel history", "Vehicle history", "Log out"), entries(jobs));
        assertTrue(pick(jobs, "Refuel history") instanceof RefuelActivity);
    }

    @Test
    public void vendorSeesOnlyLogOutAndItsDeviceReportsAsAVendor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VehicleTest.simulateFix(13.76, 100.53);
        Activity jobs = AppDriver.followTo(SignInTest.signIn("vendor1", "vendor123"), PacJobActivity.class);

        // The vendor's menu holds only sign-out, while its job screen still shows the seeded text
        // checked next.
        assertEquals(Arrays.asList("Log out"), entries(jobs));
        assertTrue(AppDriver.texts(jobs).contains("71-5678"));
        AppDriver.startServices();
        AppDriver.runUntil(() -> VehicleRoutes.deviceLocation(Backend.start(), 102) != null);
        assertEquals(1, VehicleRoutes.deviceLocation(Backend.start(), 102).get("object_type").getAsInt());
    }

    @Test
    public void signOutClearsTheSessionAndItsNotificationsAndReturnsToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher that shows badges.
        ResolveInfo launcher = new ResolveInfo();
        // The resolve info is registered for the badge-update action, so that action resolves to a
        // receiver and the reset count can be read from the broadcasts.
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.BadgeReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        Activity vehicles = AppDriver.followTo(SignInTest.signIn("office", "office123"), VehicleActivity.class);
        // One unread notification each for office and driver1. After office signs out, only
        // driver1's row is expected to stay unread, giving a count of 1.
        for (String user : new String[]{"office", "driver1"}) {
            NotificationData notification = new NotificationData();
            notification.setUsername(user);
            DbQueriesManager.getInstance().insertNotificationData(notification);
        }

        // Sign-in must have stored a push token, so its removal checked below is a real change.
        assertTrue(app.getSharedPreferences("firebase_instance_id", 0).contains("token"));
        // Earlier broadcasts are cleared, so the badge search below sees only what sign-out sent.
        shadowOf(app).clearBroadcastIntents();

        pick(vehicles, "Log out");
        // Picking Log out first asks for confirmation. The question shows over the vehicle screen
        // before the positive button is pressed.
        assertTrue(AppDriver.texts(vehicles).contains("Log out?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        AppDriver.followTo(vehicles, LoginActivity.class);
        // Sign-out leaves an empty auth token, stops the location-sending service and removes the
        // stored push token.
        assertEquals("", SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN"));
        assertEquals(1, DbQueriesManager.getInstance().countUnReadNotification());
        assertEquals(PacJobSendLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("firebase_instance_id", 0).contains("token"));
        Intent badge = null;
        // If several badge updates are sent, the loop keeps the last one. Its count must be 0.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents())
            if (broadcast.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE"))
                badge = broadcast;
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void signedOutDeviceOnWifiWithoutAMobileRadioDropsItsPushToken() {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.launch();
        // A token is requested first, so there is one for the receiver to drop.
        FirebaseInstanceId.getInstance().getToken();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Only wifi is reported. The mobile network info is null, and wifi is both the wifi entry
        // and the active network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);

        // The receiver is called directly with a connectivity-change intent that carries the wifi
        // info. The test passes once the token key is gone from the firebase_instance_id
        // preferences.
        new InternetReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        AppDriver.runUntil(() -> !app.getSharedPreferences("firebase_instance_id", 0).contains("token"));
    }
}
