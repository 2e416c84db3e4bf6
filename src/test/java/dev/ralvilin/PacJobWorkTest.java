package dev.ralvilin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work on a job from the job list and the job detail screen, signed in as driver1, against
 * the replacement backend (fresh from its seed for each test).
 */
@RunWith(RobolectricTestRunner.class)
public class PacJobWorkTest {

    private static final String SERVER = "http://127.0.0.1:18080/";
    /** A session of driver1's own, beside the app's, to arrange and read the backend's jobs. */
    private String token;

    @Before
    public void startBackend() throws Exception {
        Backend.stop();
        Backend.start();
        token = com.google.gson.JsonParser.parseString(post("authen/login", "username=driver1&password=driver123&locale=en"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void confirmingAWaitingJobWithTheDriversSignatureMovesItToWaitingToReceive() throws Exception {
        Activity list = SignInTest.signIn("driver1", "driver123");
        View card = card(list, "TO-2026-1001");

        card.findViewById(R.id.btnPacjobActivity).performClick();
        AppDriver.tap(list, "Sign");
        signPad(list);

        AppDriver.runUntil(() -> AppDriver.texts(list).contains("Waiting to receive"));
        assertTrue(job(1001).contains("\"pac_jobcol_SignatureDriverDate\":\"2"));
        assertEquals(200, ((HttpURLConnection) new URL(SERVER + "src/files/pacjob/1001/signature_driver.png").openConnection()).getResponseCode());
    }

    // ----- helpers -----

    /** The job list's card of the job, scrolled into view. */
    private static View card(Activity list, String orderNo) {
        RecyclerView jobs = list.findViewById(R.id.pac_job_list);
        AppDriver.runUntil(() -> jobs.getAdapter().getItemCount() >= 3);
        for (int i = 0; i < jobs.getAdapter().getItemCount(); i++) {
            jobs.scrollToPosition(i);
            AppDriver.follow(list);
            for (int c = 0; c < jobs.getChildCount(); c++) {
                TextView number = jobs.getChildAt(c).findViewById(R.id.pacjobTransportOrderNo);
                if (number != null && orderNo.equals(number.getText().toString()))
                    return jobs.getChildAt(c);
            }
        }
        throw new AssertionError("no card for " + orderNo);
    }

    /** Opens the job's detail screen from its card. */
    private static Activity detail(Activity list, String orderNo) {
        card(list, orderNo).findViewById(R.id.btnPacJobDetail).performClick();
        return AppDriver.follow(list);
    }

    /** Signs the shown signature pad and confirms it. */
    private static void signPad(Activity activity) {
        AlertDialog pad = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.sign(pad.findViewById(R.id.signature_pad));
        AppDriver.runUntil(() -> pad.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        pad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.follow(activity);
    }

    /** Puts the device at "lat,lng", with the app allowed to read it. */
    private static void deviceAt(String latlng) {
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
        String[][] fields = {{"pac_id", "" + pacId}, {"type", type}, {"zone_id", zoneId > 0 ? "" + zoneId : null}};
        for (String[] field : fields)
            if (field[1] != null)
                body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0])
                        .append("\"\r\n\r\n").append(field[1]).append("\r\n");
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"signature\"; filename=\"s.png\"\r\n")
                .append("Content-Type: image/png\r\n\r\nPNG\r\n--").append(boundary).append("--\r\n");
        request("serv/mobile/pacjob/uploadPacJobSignature", "multipart/form-data; boundary=" + boundary, body.toString());
    }

    private String post(String path, String form) throws Exception {
        return request("serv/" + path, "application/x-www-form-urlencoded", form);
    }

    private String request(String path, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        if (token != null)
            connection.setRequestProperty("Authorization", "Basic " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                response.write(buffer, 0, n);
        }
        String text = new String(response.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("\"success\":true"));
        return text;
    }
}
