/*
 * Feeds push messages straight into the app's messaging service and checks each outcome. The
 * outcomes are a row in the notification table, a shown system notification, the count broadcast
 * to a launcher badge, and the screen that a tap opens. Before each test, the backend starts, the
 * notification table is emptied and a badge receiver is registered. The helpers build messages
 * from key-value pairs, read the newest badge count, and tap by sending a notification's content
 * intent and following the screen it started. The cases cover job, vehicle and splash messages, a
 * token-mismatch message that forces sign-out, and signed-out or malformed messages that are
 * dropped.
 */
package dev.ralvilin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dev.ralvilin.adapter.VehicleAdapter;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.service.firebase.AppFireBaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications from the app's start: stored, shown, counted on the badge and opened. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The action of the badge broadcasts, which carry a badge_count extra. Both the registered
     * receiver's filter and badge() match on it.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Before
    public void startBackendAndLauncher() {
        Backend.start();
        // As on a fresh install, no notifications are stored (the database file outlives a test).
        DbQueriesManager.getInstance();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(AppConstant.DIR_APP_DB, ".THGPS.db"), null)) {
            // A null where-clause and null arguments delete every row, so in single-message tests
            // rows().get(0) is the message just received.
            db.delete("notification_data", null, null);
        }
        // A launcher that takes badge counts, as ShortcutBadger's default badger sends them.
        ComponentName launcher = new ComponentName("launcher.example", "launcher.example.BadgeReceiver");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The receiver is added before its filter, and the filter lets BADGE_UPDATE broadcasts
        // resolve to it.
        packages.addReceiverIfNotPresent(launcher);
        packages.addIntentFilterForReceiver(launcher, new IntentFilter(BADGE_UPDATE));
    }

    /** A message as the backend sends it (B9): data with TYPE and ids, and a notification part. */
    private static RemoteMessage message(String id, String title, String clickAction, String... data) {
        Map<String, String> map = new HashMap<>();
        // The data is read in pairs, key then value, so an odd-length list throws
        // ArrayIndexOutOfBoundsException at data[i + 1].
        for (int i = 0; i < data.length; i += 2)
            map.put(data[i], data[i + 1]);
        // The sent time is now. The notification part gets the title, the title plus " body" as
        // its body, and the click action. For example, New job gives the body New job body.
        return new RemoteMessage(id, System.currentTimeMillis(), map,
                new RemoteMessage.Notification(title, title + " body", clickAction));
    }

    private static void receive(RemoteMessage message) {
        // Each call sets up a new service through Robolectric's lifecycle and hands it one
        // message, as the push service would.
        Robolectric.setupService(AppFireBaseMessagingService.class).onMessageReceived(message);
    }

    private static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The count last sent to the launcher's badge. */
    private static int badge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Walks the broadcasts from newest to oldest and returns the first badge update's count.
        // It returns -1 if that extra is missing or if no badge update was sent.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (BADGE_UPDATE.equals(sent.get(i).getAction()))
                return sent.get(i).getIntExtra("badge_count", -1);
        return -1;
    }

    private static Activity tap(Notification notification, Activity current) throws Exception {
        // Sending the content PendingIntent starts its screen, and follow then returns that
        // screen.
        notification.contentIntent.send();
        return AppDriver.follow(current);
    }

    private static List<NotificationData> rows() {
        // Rows as getAllNotificationData(0) returns them. The tests with one message read index 0.
        return DbQueriesManager.getInstance().getAllNotificationData(0);
    }

    /** The alert showing the text, if any. */
    private static AlertDialog alert(String text) {
        // Searches every dialog shown so far, so an alert raised after other dialogs is still
        // found. Only one that is still showing with exactly this message counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString()))
                return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void jobNotificationIsStoredShownCountedAndOpensTheJob() throws Exception {
        Activity jobs = SignInTest.signIn("driver1", "driver123");

        // Type 2 with job id 1001 and the job-detail click action.
        receive(message("m-job", "New job", "OPEN_PACJOB_DETAIL",
                "TYPE", "2", "PACJOB_ID", "1001", "FROM_NOTIFICATION", "Y"));

        // Received while driver1 is signed in, the row is stored under that user and is unopened,
        // and the badge counts 1.
        assertEquals("driver1", rows().get(0).getUsername());
        assertEquals(0, rows().get(0).getIsOpened());
        assertEquals("New job", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, badge());

        // Tapping opens the detail of job 1001, marks its row opened and sends a badge count of 0.
        Activity detail = tap(shown().get(0), jobs);
        assertTrue(detail instanceof PacJobDetailActivity);
        assertTrue(AppDriver.texts(detail).contains("TO-2026-1001"));
        assertEquals(1, rows().get(0).getIsOpened());
        assertEquals(0, badge());
    }

    @Test
    public void vehicleNotificationOpensTheListScrolledToThatVehicle() throws Exception {
        Activity vehicles = SignInTest.signIn("office", "office123");

        // Type 1 names object 103 with the vehicle-map click action.
        receive(message("m-vehicle", "Over speed", "OPEN_VEHICLE_MAP",
                "TYPE", "1", "OBJECT_ID", "103", "FROM_NOTIFICATION", "Y"));
        assertEquals(1, badge());

        Activity opened = tap(shown().get(0), vehicles);
        assertTrue(opened instanceof VehicleActivity);
        assertEquals(1, rows().get(0).getIsOpened());
        RecyclerView list = opened.findViewById(R.id.vehicle_list);
        VehicleAdapter adapter = (VehicleAdapter) list.getAdapter();
        // The list must be scrolled so that the last visible row holds object 103.
        int last = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
        assertEquals(103, adapter.getItemByPosition(last).getObjectId());

        // Back from the background, the next load (the filter closed) leaves the list at the top.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(opened);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(opened);
        // Scrolling to the top first means that a reload which scrolled back to 103 would fail the
        // check below.
        list.scrollToPosition(0);
        opened.findViewById(R.id.btnToolbarFilter).performClick();
        // Closing the filter dialog triggers the next load, which is followed before the first
        // visible position is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        AppDriver.follow(opened);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void splashNotificationOpensTheSplashWhichGoesOnToTheUsersScreen() throws Exception {
        Activity jobs = SignInTest.signIn("driver1", "driver123");

        // Type 3 with the SPLASH action carries no ids. The splash passes the signed-in driver on
        // to the job list.
        receive(message("m-report", "Daily report", "SPLASH", "TYPE", "3", "FROM_NOTIFICATION", "Y"));

        assertEquals(1, badge());
        assertTrue(tap(shown().get(0), jobs) instanceof PacJobActivity);
        assertEquals(1, rows().get(0).getIsOpened());
        assertEquals(0, badge());
    }

    @Test
    public void tokenMismatchMessageAsksToSignInAgainAndOkSignsOut() {
        Activity vehicles = SignInTest.signIn("office", "office123");

        receive(message("m-token", "Signed in elsewhere", "SPLASH",
                "TYPE", "4", "FROM_NOTIFICATION", "Y", "VERIFIED_TOKEN_UNMATCHED", "Y"));

        // Type 4 flagged VERIFIED_TOKEN_UNMATCHED stores no row, unlike the other types.
        assertTrue(rows().isEmpty());
        String text = vehicles.getString(R.string.alert_some_data_changed_please_login_again);
        // The alert appears later than the receive call, so it is waited for by its message text.
        AppDriver.runUntil(() -> alert(text) != null);
        AlertDialog dialog = alert(text);
        // The positive button leads to login and leaves no user signed in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.follow(vehicles) instanceof LoginActivity);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void signedOutMessagesAreIgnored() {
        // The app is launched but no one is signed in, so the job message must leave no unread
        // count and no shown notification.
        AppDriver.launch();

        receive(message("m-out", "New job", "OPEN_PACJOB_DETAIL",
                "TYPE", "2", "PACJOB_ID", "1001", "FROM_NOTIFICATION", "Y"));

        assertEquals(0, DbQueriesManager.getInstance().countUnReadNotification());
        assertTrue(shown().isEmpty());
    }

    @Test
    public void messagesWithoutANumericTypeAreDropped() {
        SignInTest.signIn("driver1", "driver123");

        // Dropped in turn are a message with no TYPE key, one with a word as TYPE, one with a
        // negative TYPE, and one whose data map is null.
        receive(message("m-1", "No type", "SPLASH", "FROM_NOTIFICATION", "Y"));
        receive(message("m-2", "Word", "SPLASH", "TYPE", "job"));
        receive(message("m-3", "Negative", "SPLASH", "TYPE", "-2"));
        receive(new RemoteMessage("m-4", 0, null, new RemoteMessage.Notification("No data", "", "SPLASH")));

        assertTrue(rows().isEmpty());
        assertTrue(shown().isEmpty());
    }

    @Test
    public void openingOneOfTwoNotificationsLeavesTheOtherOnTheBadge() throws Exception {
        Activity jobs = SignInTest.signIn("driver1", "driver123");
        receive(message("m-a", "Job A", "OPEN_PACJOB_DETAIL", "TYPE", "2", "PACJOB_ID", "1001", "FROM_NOTIFICATION", "Y"));
        receive(message("m-b", "Job B", "OPEN_PACJOB_DETAIL", "TYPE", "2", "PACJOB_ID", "1002", "FROM_NOTIFICATION", "Y"));
        // Two stored, unopened job messages give a badge of 2.
        assertEquals(2, badge());

        // The notification is picked by its title, so the test does not depend on the order the
        // notifications were shown in.
        Notification second = shown().stream()
                .filter(n -> "Job B".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        Activity detail = tap(second, jobs);

        assertTrue(AppDriver.texts(detail).contains("TO-2026-1002"));
        // Opening Job B lowers the badge to 1, and the row still unopened is m-a's.
        assertEquals(1, badge());
        assertEquals("m-a", rows().stream().filter(r -> r.getIsOpened() == 0).findFirst().get().getMessageId());
    }

    @Test
    public void clickActionsReachTheirScreensWhenThePushServiceShowsTheNotificationItself() {
        // Checks the manifest side: an intent carrying each click action, limited to the app's
        // package, must resolve to the matching activity.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String[][] targets = {{"SPLASH", "SplashScreenActivity"}, {"OPEN_VEHICLE_MAP", "VehicleActivity"},
                {"OPEN_PACJOB_DETAIL", "PacJobDetailActivity"}};
        for (String[] target : targets) {
            Intent tray = new Intent(target[0]).setPackage("dev.ralvilin");
            // For example, OPEN_VEHICLE_MAP must resolve to dev.ralvilin.VehicleActivity.
            assertEquals("dev.ralvilin." + target[1], packages.resolveActivity(tray, 0).activityInfo.name);
        }
    }
}
