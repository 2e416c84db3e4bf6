/*
 * Checks sign-in from the app's launch against the stub backend. signIn fills the login form, taps
 * login and returns the activity that follows. Each test then checks the screen reached and what
 * sign-in left in shared preferences: token, username, server, mode and object id. Other tests
 * cover what is logged, saving the messaging token, refused credentials, a stopped backend, and a
 * session replaced by a second sign-in, which launch and the splash screen report. The backend is
 * started before each test; the one test that stops it restarts it in a finally block so later
 * tests find it running.
 */
package dev.ralvilin;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import dev.ralvilin.common.util.SharedPreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign-in from the app's start against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final SharedPreferenceUtils prefs() {
        return SharedPreferenceUtils.getInstance();
    }

    @Before
    public void startBackend() {
        Backend.start();
    }

    /**
     * Static and package-visible so the refuel and vehicle history tests reuse it. On failure the
     * returned activity is still the login screen.
     */
    static Activity signIn(String username, String password) {
        Activity login = AppDriver.launch();
        ((EditText) login.findViewById(R.id.fieldUsername)).setText(username);
        ((EditText) login.findViewById(R.id.fieldPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return AppDriver.follow(login);
    }

    /** Waits until an alert that shows the message is on screen. */
    private static void assertAlertShown(String message) {
        AppDriver.runUntil(() -> {
            // All shown dialogs are scanned, not just the latest, since another dialog may have
            // been shown after the expected one; a match must still be showing with exactly that
            // text.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && text != null && message.equals(text.getText().toString()))
                    return true;
            }
            return false;
        });
    }

    @Test
    public void officeUserSignsInAndReachesTheVehicleScreen() {
        Activity reached = signIn("office", "office123");

        assertTrue(reached.getClass().getSimpleName(), reached instanceof VehicleActivity);
        assertTrue(prefs().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN").length() > 0);
        assertEquals("office", prefs().getStringPreferences("dev.ralvilin.USER_USERNAME"));
        assertEquals("127.0.0.1:18080", prefs().getStringPreferences("dev.ralvilin.API_SERVER"));
        // Office users end in mode 1 and the vehicle screen; the driver test expects mode 2 and
        // the job screen.
        assertEquals(1, prefs().getIntPreferences("dev.ralvilin.CURRENT_MODE"));
    }

    @Test
    public void signInLogsItsRequestsWithoutThePasswordOrTheToken() {
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // The handler is added to the root logger, so it sees records from every logger that
        // passes them up. It is removed in finally so it never outlives this test.
        Logger.getLogger("").addHandler(handler);
        try {
            signIn("office", "office123");
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        String token = prefs().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN");
        assertTrue(logged.stream().anyMatch(line -> line.contains("authen/login")));
        // Neither the password nor the stored token may appear in any logged message, while the
        // login request itself must be logged.
        assertFalse(logged.stream().anyMatch(line -> line.contains("office123") || line.contains(token)));
    }

    @Test
    public void driverIsPutInJobMode() {
        Activity reached = signIn("driver1", "driver123");

        assertTrue(reached.getClass().getSimpleName(), reached instanceof PacJobActivity);
        assertEquals(2, prefs().getIntPreferences("dev.ralvilin.CURRENT_MODE"));
        assertEquals(101, prefs().getIntPreferences("dev.ralvilin.USER_OBJECT_ID"));
    }

    @Test
    public void firebaseTokenIsSavedOnTheBackendAfterSignIn() {
        signIn("office", "office123");

        // The saved flag is set after sign-in returns, so it is waited for before the stored token
        // is checked.
        AppDriver.runUntil(() -> prefs().getBooleanPreferences("dev.ralvilin.IS_FIREBASE_TOKEN_SAVED"));
        assertTrue(prefs().getStringPreferences("dev.ralvilin.FIREBASE_TOKEN").length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStoresNothing() {
        Activity reached = signIn("office", "wrong");

        assertTrue(reached instanceof LoginActivity);
        assertAlertShown("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง");
        // A refused password leaves the token preference empty.
        assertEquals("", prefs().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN"));
    }

    @Test
    public void unknownUserIsRefusedByTheUserServerLookup() {
        signIn("nobody", "secret");

        assertAlertShown("User not found");
        // The server preference stays empty, so the lookup's refusal comes before any server is
        // stored.
        assertEquals("", prefs().getStringPreferences("dev.ralvilin.API_SERVER"));
    }

    @Test
    public void unreachableBackendIsReportedToTheUser() {
        Backend.stop();
        try {
            Activity reached = signIn("office", "office123");

            assertTrue(reached instanceof LoginActivity);
            assertAlertShown(reached.getString(R.string.error_cannot_connect_to_server));
        } finally {
            // Restarting in finally keeps the backend up for later tests even when an assertion
            // fails.
            Backend.start();
        }
    }

    @Test
    public void signInElsewhereShowsTheUnmatchedDialogAndTheSplashKeepsIt() throws Exception {
        signIn("office", "office123");
        loginElsewhere("office", "office123");
        // An hour has passed since the last check.
        prefs().setLongPreferences("dev.ralvilin.LAST_VIRIFIED_CHECK_TIME", 1L);

        Activity reached = AppDriver.launch();
        String expected = reached.getString(R.string.alert_some_data_changed_please_login_again);
        assertAlertShown(expected);
        assertTrue(prefs().getBooleanPreferences("dev.ralvilin.USER_VERIFIED_TOKEN_IS_UNMATCHED"));

        // All dialogs are dismissed before relaunching, so the alert seen next must come from the
        // persisted unmatched flag.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        Activity again = AppDriver.launch();
        assertTrue(again instanceof SplashScreenActivity);
        assertAlertShown(expected);
    }

    private static void loginElsewhere(String username, String password) throws Exception {
        // Signs in straight against the backend's login endpoint, outside the app, so the app's
        // stored token no longer matches the newest session.
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:18080/serv/authen/login").openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form-encoded body written
        // below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password + "&locale=en")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; 200 confirms the second sign-in was
        // accepted.
        assertEquals(200, connection.getResponseCode());
    }
}
