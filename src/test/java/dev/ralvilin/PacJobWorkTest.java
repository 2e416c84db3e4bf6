/*
 * Drives the job list and job detail screens under Robolectric against a local backend, then
 * checks both what the screens show and what the backend stores. Each test first puts jobs into
 * the state it needs through the HTTP calls the app makes, using its own driver1 session. It then
 * taps through the app with AppDriver and reads dialogs through ShadowDialog. The later tests
 * check the status rules directly: they sign, close zones and close jobs over HTTP, then map each
 * job back to a status with the app's own code. The helpers share one token field, filled at setup
 * and sent on every request made after login.
 */
package dev.ralvilin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.async.SavePacJobServiceEstimationAsyncTask;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.JsonUtils;
import dev.ralvilin.data.PacJobStatusCode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work on a job from the job list and the job detail screen, signed in as driver1, against
 * the replacement backend (fresh from its seed for each test).
 */
@RunWith(RobolectricTestRunner.class)
public class PacJobWorkTest {

    /**
     * Base address for the form calls, the multipart uploads and the direct file download; paths
     * are appended to it without a leading slash.
     */
    private static final String SERVER = "http://127.0.0.1:18080/";
    /** A session of driver1's own, beside the app's, to arrange and read the backend's jobs. */
    private String token;

    /**
     * JUnit builds a new instance for each test, so token is still null while the login request
     * runs, and that request goes out without an Authorization header.
     */
    @Before
    public void startBackend() throws Exception {
        // Stop runs before start so each test begins against a newly started backend.
        Backend.stop();
        Backend.start();
        // The token is read from data.token in the login response; request has already asserted
        // success, so a failed login stops the test here.
        token = JsonParser.parseString(post("authen/login", "username=driver1&password=driver123&locale=en"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void confirmingAWaitingJobWithTheDriversSignatureMovesItToWaitingToReceive() throws Exception {
        Activity list = signIn();
        View card = card(list, "TO-2026-1001");

        card.findViewById(R.id.btnPacjobActivity).performClick();
        AppDriver.tap(list, "Sign");
        signPad(list);

        // Waits on the list's text rather than asserting at once, because the upload and refresh
        // finish later.
        AppDriver.runUntil(() -> AppDriver.texts(list).contains("Waiting to receive"));
        // Matching only the opening "2" of the stored date shows the field was filled in, without
        // tying the test to the exact time.
        holds(1001, "\"pac_jobcol_SignatureDriverDate\":\"2");
        // The signature file is fetched with a plain GET from the server's file path, which has no
        // serv/ prefix; only a non-empty body is checked.
        try (InputStream image = new URL(SERVER + "src/files/pacjob/1001/signature_driver.png").openStream()) {
            assertTrue(image.readAllBytes().length > 0);
        }
    }

    @Test
    public void signingTheReceiveZoneAsksForTheServiceEstimationAndSavesIt() throws Exception {
        // After one step the driver has signed, so the job waits to receive and the sender's
        // signature comes next.
        take1001Through(1);
        Activity detail = detail(signIn(), "TO-2026-1001");

        AppDriver.tap(detail, "Sender signature");
        AppDriver.tap(detail, "Sign");
        signPad(detail);
        ((RatingBar) inDialog(R.id.satisfactionRatingBar)).setRating(4);
        AppDriver.tap(detail, "Confirm");

        shows(detail, "Thank you for your evaluation.", "Waiting to close receiving");
        // The rating of 4 must be stored as the option value of option 12 on zone 10011 with ref
        // 0.
        holds(1001, optionValue(12, 1001, 10011, 0, "4"));
    }

    /** An earlier progress dialog still up, then an estimation with no value to send. */
    @Test
    public void progressDialogsCloseWhenAnotherIsShownAndWhenNoEstimationIsSent() {
        Activity login = AppDriver.launch();
        // A progress dialog opened by hand plays the earlier one that is still up.
        DialogUtils.showProgressDialog(login, null, "Loading", false);

        // An empty list and a null last argument give the task nothing to send; the wait below
        // passes only once no shown progress dialog is still showing.
        new SavePacJobServiceEstimationAsyncTask(login, new ArrayList<>(), null).execute();
        AppDriver.runUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void closingTheReceiveZoneLetsTheJobGoOnToShipping() throws Exception {
        // Two steps leave the job waiting to close receiving, which is what the Close receiving
        // button acts on.
        take1001Through(2);
        Activity detail = detail(signIn(), "TO-2026-1001");

        AppDriver.tap(detail, "Close receiving");
        AppDriver.tap(detail, "Confirm");

        shows(detail, "The receiving zone is closed.", "Waiting to ship");
        // Closing is recorded as value "1" under option 11 on the receive zone 10011.
        holds(1001, optionValue(11, 1001, 10011, 0, "1"));
    }

    @Test
    public void signingTheShippingZoneFarFromItWarnsThenFinishesAndClosesTheJob() throws Exception {
        take1001Through(3);
        // The position is set before the screen opens, so the distance check at signing sees it;
        // the 24.15 km in the caution is measured from this point to the zone.
        deviceAt("13.7649,100.5383");
        Activity detail = detail(signIn(), "TO-2026-1001");

        AppDriver.tap(detail, "Receiver signature");
        shows(detail, "Caution\n\nYou are 24.15 km away from Lat Krabang Factory. Sign anyway?");
        AppDriver.tap(detail, "Confirm");
        AppDriver.tap(detail, "Sign");
        signPad(detail);
        AppDriver.tap(detail, "Confirm");
        shows(detail, "Finished");
        AppDriver.tap(detail, "Ok");

        // The job closes itself on finishing; the vehicle last reported before that, so the
        // backend has no mileage for it and the app asks for it.
        holds(1001, "\"pac_jobcol_SignatureReceiverDate\":\"2");
        assertNotNull(inDialog(R.id.edtMileage));
    }

    @Test
    public void signingAZoneOfAMultiDestinationJobOffersToMoveTheZoneAndAsksForTheStandards() throws Exception {
        // This point later becomes the zone's stored point, because the test accepts the offer to
        // move the zone.
        deviceAt("13.7649,100.5383");
        Activity detail = detail(signIn(), "TO-2026-1002");

        AppDriver.tap(detail, "Sign");
        // The job has more than one destination, so Sign first asks which zone to sign; the zone
        // checked at the end is 10022.
        AppDriver.tap(detail, "Chachoengsao Store");
        shows(detail, "Caution\n\nYou are 58.94 km away from Chachoengsao Store. Sign anyway?");
        AppDriver.tap(detail, "Confirm");
        // Update accepts moving the zone to the device position, so the stored zone_point equals
        // the "13.7649,100.5383" given to deviceAt.
        AppDriver.tap(detail, "Update");
        AppDriver.tap(detail, "Ok");
        signPad(detail);
        AppDriver.tap(detail, "Goods intact");
        ((RatingBar) inDialog(R.id.satisfactionRatingBar)).setRating(5);
        AppDriver.tap(detail, "Confirm");

        shows(detail, "Waiting to close shipping");
        // Besides the moved zone, two option values on zone 10022 are checked: option 23 with ref
        // 1 holding "1", and option 22 with ref 0 holding the rating "5".
        holds(1002, "\"zone_detail\":\"12 Maruphong Rd, Chachoengsao\",\"zone_point\":\"13.7649,100.5383\"",
                optionValue(23, 1002, 10022, 1, "1"), optionValue(22, 1002, 10022, 0, "5"));
    }

    @Test
    public void checkingInAtTheNearestBreakPointShowsBothAddresses() throws Exception {
        // The device is put at a point on job 1002's route before the list opens, so the check-in
        // reads this position.
        deviceAt("13.5390,100.9290");
        Activity list = signIn();

        card(list, "TO-2026-1002").findViewById(R.id.btnPacJobCheckIn).performClick();
        AppDriver.tap(list, "Confirm");

        assertEquals("เขตลาดกระบัง กรุงเทพมหานคร", ((TextView) inDialog(R.id.currentAddress)).getText().toString());
        assertEquals("Bang Pakong toll plaza", ((TextView) inDialog(R.id.breakPointAddress)).getText().toString());
        // The direction entry at order 2 must be the one marked with direction_check_in 1.
        holds(1002, "\"direction_list_order\":2,\"direction_check_in\":1");
    }

    @Test
    public void aDriverRemarkSavedOnAZoneShowsUnderIt() throws Exception {
        Activity list = signIn();

        // The receive zone's menu on the list card opens the remark choice, with no detail screen
        // involved.
        card(list, "TO-2026-1001").findViewById(R.id.btnMenuPacJobLocationReceive).performClick();
        AppDriver.tap(list, "Enter a driver remark");
        ((TextView) inDialog(R.id.edtRemark)).setText("Gate 3, ask for Khun Anan");
        AppDriver.tap(list, "Save");

        // The card is looked up again after saving, since the list refreshes and the earlier view
        // may now be bound to another row.
        TextView remark = card(list, "TO-2026-1001").findViewById(R.id.pacjobLocationReceiveDriverRemark);
        assertTrue(remark.isShown());
        assertEquals("Gate 3, ask for Khun Anan", remark.getText().toString());
        holds(1001, "\"zone_driver_remark\":\"Gate 3, ask for Khun Anan\"");
    }

    @Test
    public void closingAFinishedJobTakesTheMileageFromTheVehiclesLog() throws Exception {
        // Job 1003 is already finished in the seed, so one confirmation closes it and the mileage
        // 15234.5 comes from the vehicle's log, with no prompt.
        Activity detail = detail(signIn(), "TO-2026-1003");

        AppDriver.tap(detail, "Close job");
        AppDriver.tap(detail, "Confirm");

        shows(detail, "Closed");
        // Status 98 is the stored closed code, and the checkout mileage is kept as a string.
        holds(1003, "\"pac_job_status\":98", "\"pac_jobcol_milage_checkout\":\"15234.5\"");
    }

    @Test
    public void closingAJobFinishedAfterTheVehiclesLastLogAsksForTheMileage() throws Exception {
        // Four steps make job 1001 finish after the vehicle's last log, so there is no logged
        // mileage to take.
        take1001Through(4);
        Activity detail = detail(signIn(), "TO-2026-1001");

        AppDriver.tap(detail, "Close job");
        AppDriver.tap(detail, "Confirm");
        // Unlike job 1003, a second confirmation comes before the mileage prompt.
        AppDriver.tap(detail, "Confirm");
        shows(detail, "Please enter the mileage.");
        AppDriver.tap(detail, "Ok");
        ((TextView) inDialog(R.id.edtMileage)).setText("3000000000");
        AppDriver.tap(detail, "Confirm");
        shows(detail, "Please enter the mileage.");
        AppDriver.tap(detail, "Ok");
        ((TextView) inDialog(R.id.edtMileage)).setText("15300");
        AppDriver.tap(detail, "Confirm");

        shows(detail, "Closed");
        holds(1001, "\"pac_job_status\":98", "\"pac_jobcol_milage_checkout\":\"15300\"");
    }

    @Test
    public void navigatingOpensMapsWithTheWayFromTheDeviceToTheZone() throws Exception {
        take1001Through(1);
        deviceAt("13.7649,100.5383");
        Activity list = signIn();
        // The origin is the device position set above; each case differs only in the appended
        // destination, the zone's point.
        String directions = "https://www.google.com/maps/dir/?api=1&travelmode=driving&dir_action=navigate&origin=13.7649,100.5383";

        card(list, "TO-2026-1001").findViewById(R.id.btnPacjobActivity).performClick();
        // Job 1001 has a single next zone, so the question comes up at once; job 1002 first asks
        // which zone to head for.
        AppDriver.follow(list);
        assertEquals(directions + "&destination=13.6683,100.6351", mapsOpenedOnYes());

        card(list, "TO-2026-1002").findViewById(R.id.btnPacjobActivity).performClick();
        AppDriver.tap(list, "Chonburi Depot");
        assertEquals(directions + "&destination=13.3611,100.9847", mapsOpenedOnYes());
    }

    @Test
    @Config(shadows = {PdfRendererShadow.class, PdfRendererShadow.Page.class})
    public void theJobDocumentOpensWithItsPages() {
        Activity detail = detail(signIn(), "TO-2026-1002");

        detail.findViewById(R.id.btnToolbarViewDoc).performClick();
        Activity viewer = AppDriver.follow(detail);

        assertTrue(viewer instanceof RemotePDFViewerActivity);
        ViewGroup pages = viewer.findViewById(R.id.pdfViewPagerLayout);
        // The pager is added only after the document has loaded, so the test waits for the layout
        // to get a child.
        AppDriver.runUntil(() -> pages.getChildCount() > 0);
        ViewPager pager = (ViewPager) pages.getChildAt(0);
        // The fixture document has one page object, so the adapter counts one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof ImageView);
    }

    // ----- the rules the jobs rest on -----

    @Test
    public void eachSignatureAndZoneCloseLeadsTheJobToTheNextStatus() throws Exception {
        // Each status is read back through the app's own mapping, so this test ties the backend's
        // state changes to the codes the app shows.
        assertEquals(PacJobStatusCode.WAIT_CONFIRM, status(1001));
        signAs(1001, "DRIVER", 0);
        assertEquals(PacJobStatusCode.WAIT_RECEIVE, status(1001));
        signAs(1001, "sender", 0);
        assertEquals(PacJobStatusCode.WAIT_RECEIVE_CLOSE, status(1001));
        post("mobile/pacjob/closePacJobZone", "pac_id=1001&pac_zone_id=10011&pac_option_id=11");
        assertEquals(PacJobStatusCode.WAIT_SHIPPING, status(1001));
        signAs(1001, "3", 0);
        assertEquals(PacJobStatusCode.FINISHED, status(1001));
        // The mileage 15300 is sent with an empty location parameter.
        post("mobile/pacjob/saveMileageAndCheckOutJob", "id=1001&mileage=15300&location=");
        assertEquals(PacJobStatusCode.CLOSED, status(1001));

        // A multi-destination job waits for each signed zone's closing before the next zone.
        assertEquals(PacJobStatusCode.WAIT_SHIPPING, status(1002));
        // The zone id is sent here; job 1001's driver signature passes 0, so its upload carries no
        // zone_id.
        signAs(1002, "ZONE", 10022);
        assertEquals(PacJobStatusCode.WAIT_SHIPPING_CLOSE, status(1002));
        post("mobile/pacjob/closePacJobZone", "pac_id=1002&pac_zone_id=10022&pac_option_id=21");
        assertEquals(PacJobStatusCode.WAIT_SHIPPING, status(1002));
        signAs(1002, "ZONE", 10023);
        post("mobile/pacjob/closePacJobZone", "pac_id=1002&pac_zone_id=10023&pac_option_id=21");
        assertEquals(PacJobStatusCode.FINISHED, status(1002));
    }

    @Test
    public void signingNearTheZoneGivesNoCaution() throws Exception {
        take1001Through(3);
        // This point is near the shipping zone, so the next step shown is the job remark and no
        // text starts with Caution.
        deviceAt("13.7100,100.7540");
        Activity detail = detail(signIn(), "TO-2026-1001");

        AppDriver.tap(detail, "Receiver signature");

        shows(detail, "Job remark");
        assertTrue(AppDriver.texts(detail).stream().noneMatch(text -> text.startsWith("Caution")));
    }

    @Test
    public void onlyAMissingMileageLogAsksForTheMileageOtherErrorsAreShown() throws Exception {
        Activity detail = detail(signIn(), "TO-2026-1003");
        // The job is closed over HTTP first, so the app's own close meets an error other than a
        // missing mileage log.
        post("mobile/pacjob/saveCheckOutJob", "id=1003");

        AppDriver.tap(detail, "Close job");
        AppDriver.tap(detail, "Confirm");

        shows(detail, "Job already closed");
        // inDialog gives null when no showing dialog holds the field, so this proves no mileage
        // prompt opened.
        assertNull(inDialog(R.id.edtMileage));
    }

    @Test
    public void signingOnTheFullScreenPadSignsTheZoneAsTheDialogDoes() throws Exception {
        take1001Through(1);
        Activity detail = detail(signIn(), "TO-2026-1001");

        AppDriver.tap(detail, "Sender signature");
        AppDriver.tap(detail, "Sign");
        // The button is in the latest dialog, the signature pad that Sign opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSignatureFullScreen).performClick();
        Activity fullScreen = AppDriver.follow(detail);
        AppDriver.sign(fullScreen.findViewById(R.id.signature_pad));
        AppDriver.tap(fullScreen, "Confirm");
        // Robolectric does not hand an activity's result back by itself; receiveResult passes the
        // full-screen pad's result intent to the detail screen.
        shadowOf(detail).receiveResult(fullScreen.getIntent(), Activity.RESULT_OK, shadowOf(fullScreen).getResultIntent());
        AppDriver.follow(detail);

        shows(detail, "Waiting to close receiving");
        assertNotNull(inDialog(R.id.satisfactionRatingBar));
    }

    // ----- helpers -----

    private static Activity signIn() {
        return SignInTest.signIn("driver1", "driver123");
    }

    /** Asserts that the screen or a shown dialog shows each text. */
    private static void shows(Activity activity, String... texts) {
        // The texts are read again for each entry, and the failure message lists all of them.
        for (String text : texts)
            assertTrue(text + " not in " + AppDriver.texts(activity), AppDriver.texts(activity).contains(text));
    }

    /** Asserts that the job as the backend now holds it has each piece of JSON. */
    private void holds(int pacId, String... parts) throws Exception {
        // The job is fetched once, and every part is matched against that same response.
        String job = job(pacId);
        for (String part : parts)
            assertTrue(part + " not in " + job, job.contains(part));
    }

    private static String optionValue(int optionId, int pacId, int zoneId, int ref, String value) {
        // Matching is on text, so key order and spacing must equal the backend's JSON;
        // optionValue(11, 1001, 10011, 0, "1") gives
        // {"option_id":11,"pac_id":1001,"zone_id":10011,"ref":0,"option_value":"1"}.
        return "{\"option_id\":" + optionId + ",\"pac_id\":" + pacId + ",\"zone_id\":" + zoneId + ",\"ref\":" + ref
                + ",\"option_value\":\"" + value + "\"}";
    }

    /** Takes job 1001 through its first steps as the app's calls would: confirm, receive, close receiving, ship. */
    private void take1001Through(int steps) throws Exception {
        // Steps add up: take1001Through(3) signs as driver, signs as sender on zone 10011 and
        // closes that zone, while 0 leaves the seeded job untouched.
        if (steps >= 1)
            signAs(1001, "DRIVER", 0);
        if (steps >= 2)
            signAs(1001, "SENDER", 10011);
        if (steps >= 3)
            post("mobile/pacjob/closePacJobZone", "pac_id=1001&pac_zone_id=10011&pac_option_id=11");
        if (steps >= 4)
            signAs(1001, "RECEIVER", 10012);
    }

    /** The status the app gives the job as the backend now holds it. */
    private PacJobStatusCode status(int pacId) throws Exception {
        // Only the response's data object is mapped to PacJob before the app derives the status
        // code from it.
        return DataUtils.getPacJobStatusCode(JsonUtils.readJsonElementToPojo(PacJob.class,
                JsonParser.parseString(job(pacId)).getAsJsonObject().get("data")));
    }

    /** The job list's card of the job, scrolled into view. */
    private static View card(Activity list, String orderNo) {
        RecyclerView jobs = list.findViewById(R.id.pac_job_list);
        // Waits until at least three rows are loaded, covering the jobs the tests use, before
        // scanning.
        AppDriver.runUntil(() -> jobs.getAdapter().getItemCount() >= 3);
        for (int i = 0; i < jobs.getAdapter().getItemCount(); i++) {
            // A RecyclerView holds views only for rows on screen, so each position is scrolled
            // into view before the attached children are searched.
            jobs.scrollToPosition(i);
            AppDriver.follow(list);
            for (int c = 0; c < jobs.getChildCount(); c++) {
                TextView number = jobs.getChildAt(c).findViewById(R.id.pacjobTransportOrderNo);
                if (number != null && orderNo.equals(number.getText().toString()))
                    return jobs.getChildAt(c);
            }
        }
        // If no row carries the order number after every position has been tried, the test fails.
        throw new AssertionError("no card for " + orderNo);
    }

    /** Opens the job's detail screen from its card. */
    static Activity detail(Activity list, String orderNo) {
        card(list, orderNo).findViewById(R.id.btnPacJobDetail).performClick();
        // The detail screen is the activity the click starts, returned by follow.
        return AppDriver.follow(list);
    }

    /** The view with the id in the latest shown dialog that has one, or null. */
    private static View inDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searching from the newest dialog and skipping dismissed ones makes the current field win
        // over an older dialog with the same id.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null)
                return dialogs.get(i).findViewById(id);
        return null;
    }

    /** Signs the shown signature pad and confirms it. */
    private static void signPad(Activity activity) {
        // The pad is the platform AlertDialog, whereas the navigation question is the support
        // library's, hence the different casts.
        AlertDialog pad = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.sign(pad.findViewById(R.id.signature_pad));
        // Clicking waits until the pad enables its positive button after the strokes.
        AppDriver.runUntil(() -> pad.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        pad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.follow(activity);
    }

    /** Answers yes to the shown question; returns the address of the maps app then opened. */
    private static String mapsOpenedOnYes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the click, so the maps intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The data string of the next started intent is the directions address.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    /** Puts the device at "lat,lng", with the app allowed to read it. */
    private static void deviceAt(String latlng) {
        // The permission is granted so the app can read the simulated position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(latlng.split(",")[0]));
        location.setLongitude(Double.parseDouble(latlng.split(",")[1]));
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** The job as the backend now holds it (the response's JSON). */
    private String job(int pacId) throws Exception {
        return post("mobile/pacjob/getPacJobDetailById", "pac_id=" + pacId);
    }

    /** Uploads a signature of the type as the app does, to arrange the job's state. */
    private void signAs(int pacId, String type, int zoneId) throws Exception {
        String boundary = "b0undary";
        StringBuilder body = new StringBuilder();
        // A zone id of 0 or less maps to null, and that field is left out of the body.
        String[][] fields = {{"pac_id", "" + pacId}, {"type", type}, {"zone_id", zoneId > 0 ? "" + zoneId : null}};
        for (String[] field : fields)
            if (field[1] != null)
                body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0])
                        .append("\"\r\n\r\n").append(field[1]).append("\r\n");
        // The file part is the literal bytes "PNG" under filename s.png; the final boundary ends
        // in "--" to close the body.
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"signature\"; filename=\"s.png\"\r\n")
                .append("Content-Type: image/png\r\n\r\nPNG\r\n--").append(boundary).append("--\r\n");
        // The path already carries serv/ here, since post is bypassed to set the multipart type.
        request("serv/mobile/pacjob/uploadPacJobSignature", "multipart/form-data; boundary=" + boundary, body.toString());
    }

    private String post(String path, String form) throws Exception {
        // Every form call goes under serv/; the form string must already be URL-encoded.
        return request("serv/" + path, "application/x-www-form-urlencoded", form);
    }

    private String request(String path, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        // Only the login made during setup runs without a token, so only that request lacks the
        // header.
        if (token != null)
            connection.setRequestProperty("Authorization", "Basic " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String text;
        // getInputStream throws on HTTP error statuses, so a failed call ends the test with that
        // exception.
        try (InputStream in = connection.getInputStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Every call must report "success":true; otherwise the whole response becomes the failure
        // message.
        assertTrue(text, text.contains("\"success\":true"));
        return text;
    }
}
