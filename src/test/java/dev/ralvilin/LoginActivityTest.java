/*
 * Drives the login screen of a fresh launch through Robolectric. A blank username or password puts
 * an error on that field and starts no sign-in. The language button finishes the screen and
 * restarts the app through the splash in the other language, which is also stored as a preference.
 * Each test starts from AppDriver.launch. The checks read view texts, field errors, started
 * intents and stored preferences.
 */
package dev.ralvilin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dev.ralvilin.common.util.SharedPreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void freshInstallStartsAtLogin() {
        Activity activity = AppDriver.launch();

        assertTrue(activity instanceof LoginActivity);
        // The label is looked up through the string resource rather than a fixed text, because the
        // first launch shows Thai, as the language test below shows.
        assertTrue(AppDriver.texts(activity).contains(activity.getString(R.string.login)));
    }

    @Test
    public void emptyFieldIsFlaggedAndNothingIsSent() {
        Activity activity = AppDriver.launch();
        EditText username = activity.findViewById(R.id.fieldUsername);
        EditText password = activity.findViewById(R.id.fieldPassword);
        String error = activity.getString(R.string.title_please_input_field);

        username.setText("office");
        activity.findViewById(R.id.btnLogin).performClick();
        assertNull(username.getError());
        // With only the username filled, the error lands on the password field alone and carries
        // the please-input resource text.
        assertEquals(error, password.getError().toString());

        username.setText("");
        password.setText("office123");
        // The password error from the first click is cleared by hand, so the null check below
        // proves this click did not set it again.
        password.setError(null);
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(error, username.getError().toString());
        assertNull(password.getError());

        // The condition holds at once. After this wait, neither a dialog nor a started activity
        // may exist, which shows that neither click began a sign-in.
        AppDriver.runUntil(() -> true);
        assertNull("no sign-in started", ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void languageButtonRestartsAtSplashInTheOtherLanguage() {
        Activity activity = AppDriver.launch();
        assertEquals("th", activity.getResources().getConfiguration().locale.getLanguage());

        activity.findViewById(R.id.btnLang).performClick();
        // peekNextStartedActivity reads the queued intent without removing it, which leaves it for
        // the follow call below.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Following the splash leads back to login, now in English, with en saved under the LOCALE
        // preference key.
        Activity restarted = AppDriver.follow(activity);
        assertTrue(restarted instanceof LoginActivity);
        assertEquals("en", restarted.getResources().getConfiguration().locale.getLanguage());
        assertEquals("en", SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.LOCALE"));
    }
}
