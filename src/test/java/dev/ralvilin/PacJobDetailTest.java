/*
 * Checks a job's detail screen and two actions on job cards, starting from a seeded account's job
 * list with the backend running. The detail test opens job 1002 and checks its fields, break
 * points and photos. It then refreshes with the backend up and then down, and hands the job back
 * to the list as an activity result. The shipping test checks which card buttons a shipping user
 * sees and that watching a vehicle opens a map search. The contact test checks that the dialer
 * opens after a confirm. Card lookups and text reads use PacJobListTest's helpers.
 */
package dev.ralvilin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import dev.ralvilin.api.model.PacJob;

import static dev.ralvilin.PacJobListTest.card;
import static dev.ralvilin.PacJobListTest.jobList;
import static dev.ralvilin.PacJobListTest.reused;
import static dev.ralvilin.PacJobListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A job's detail screen, the shipping user's vehicle location and the contact's number. */
@RunWith(RobolectricTestRunner.class)
public class PacJobDetailTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    /** Waits for the next intent the app starts, e.g. to another app. */
    private static Intent nextStarted() {
        // A one-slot array carries the intent out of the lambda, which may only capture
        // effectively final locals. Each poll takes the next started activity, and the wait ends
        // at the first one that is not null.
        Intent[] started = new Intent[1];
        AppDriver.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void detailShowsTheJobRefreshesFromTheBackendAndBackReturnsToTheList() {
        PacJobActivity list = jobList("driver1", "driver123");
        // The card of job 1002 is found by its id, and its detail button is clicked.
        card(list, 1002).findViewById(R.id.btnPacJobDetail).performClick();
        Activity detail = AppDriver.follow(list);

        assertTrue(detail instanceof PacJobDetailActivity);
        List<String> texts = AppDriver.texts(detail);
        // texts.toString() is the failure message, so a miss prints everything the screen showed.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("TO-2026-1002",
                detail.getString(R.string.pacjob_status_wait_shipping),
                "Bang Na Warehouse", "Chachoengsao Store", "Chonburi Depot", "Suda Chaiyaporn",
                "Bottled water 600 ml", "Crystal", "1. Bang Phli rest stop, Motorway 7",
                "2. Bang Pakong toll plaza", AppDriver.seedDate("12/12/2026 07:45", "dd/MM/yyyy HH:mm"))));
        // The break point not checked in, drawn on the checked-in one's row, shows the clock.
        ImageView checkIn = AppDriver.rebind(detail.findViewById(R.id.pacJobBreakPointsList), 0, 1).findViewById(R.id.iconCheckIn);
        // Drawables are compared by constant state, because drawables loaded from one resource
        // share it even when they are separate objects.
        assertEquals(detail.getResources().getDrawable(R.drawable.ic_action_clock_gray).getConstantState(),
                checkIn.getDrawable().getConstantState());
        ViewGroup photos = detail.findViewById(R.id.photoContainer);
        // Photos arrive later, so the wait ends when the container has two children and the second
        // shows a bitmap.
        AppDriver.runUntil(() -> photos.getChildCount() == 2
                && ((ImageView) photos.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

        detail.findViewById(R.id.btnToolbarRefresh).performClick();
        // The refresh's progress dialog is the latest dialog. Once it closes, the screen must
        // still show every earlier text.
        AppDriver.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppDriver.texts(detail).containsAll(texts));
        // The backend is stopped to cause the connection error and is restarted in finally, so
        // later tests find it running even if the wait fails.
        Backend.stop();
        try {
            detail.findViewById(R.id.btnToolbarRefresh).performClick();
            String error = detail.getString(R.string.error_cannot_connect_to_server);
            AppDriver.runUntil(() -> AppDriver.texts(detail).contains(error));
        } finally {
            Backend.start();
        }
        // The error dialog is dismissed before going back.
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.btnToolbarBack).performClick();
        assertTrue(detail.isFinishing());
        // Back finishes the detail with RESULT_OK and returns job 1002 wrapped with Parceler under
        // PACJOB.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1002, ((PacJob) Parcels.unwrap(result.getParcelableExtra("PACJOB"))).getPacId());
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // The list's pending request is answered by hand through receiveResult, using the detail's
        // own result intent.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, result);
        // After the result arrives, card 1002 still shows the wait-shipping status.
        assertEquals(detail.getString(R.string.pacjob_status_wait_shipping), text(card(list, 1002), R.id.titlePacJobStatus));
    }

    /** Shipping users get "view vehicle location" while the job is open, and no driver buttons. */
    @Test
    public void shippingUserWatchesTheVehicleOfAJobWaitingToShip() {
        PacJobActivity list = jobList("shipping1", "shipping123");
        String watch = list.getString(R.string.title_watch_vehicle_location);
        // Each of these cards offers watch-location in place of the check-in and driver-data
        // views, and names the driver.
        for (int pacId : new int[]{1001, 1002, 1004}) {
            View card = card(list, pacId);
            assertEquals(watch, text(card, R.id.btnPacjobActivity));
            assertEquals(View.GONE, card.findViewById(R.id.btnPacJobCheckIn).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.driverDataContainer).getVisibility());
            assertEquals("Somchai Driver", text(card, R.id.pacjobDriver));
        }
        // Card 1003 hides the button altogether.
        assertEquals(View.GONE, card(list, 1003).findViewById(R.id.btnPacjobActivity).getVisibility());
        // The waiting-for-confirmation card drawn on the view the finished card hid the button of.
        assertEquals(View.VISIBLE, reused(list, 1003, 1001).findViewById(R.id.btnPacjobActivity).getVisibility());

        card(list, 1002).findViewById(R.id.btnPacjobActivity).performClick();
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The watch button sends ACTION_VIEW with a map search for the vehicle's coordinates, each
        // given to four decimals.
        assertEquals("https://www.google.com/maps/search/?api=1&query=13.6690,100.6420", map.getDataString());
    }

    @Test
    public void tappingTheContactsNumberOpensTheDialerAfterTheConfirm() {
        PacJobActivity list = jobList("driver1", "driver123");
        card(list, 1001).findViewById(R.id.pacjobTel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm shows the formatted question with the contact's number. The dialer opens
        // only after the positive button is pressed.
        assertTrue(AppDriver.texts(list).contains(String.format(list.getString(R.string.confirm_phone_call), "081-111-2233")));

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // The number goes into a tel: URI unchanged, dashes included, and is sent with
        // ACTION_VIEW.
        assertEquals("tel:081-111-2233", dial.getDataString());
    }
}
