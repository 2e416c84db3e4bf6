package dev.ralvilin;

import android.app.Activity;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (not part of the test run): starts the replacement backend, launches the app as
 * Android's launcher would, and prints the screen it reaches and the texts that screen shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The backend is up before launch, so the app's first requests reach it.
        Backend.start();
        Activity activity = AppDriver.launch();
        System.out.println("== " + activity.getClass().getSimpleName());
        // Texts of every shown view and dialog are printed in layout order, one per line.
        for (String text : AppDriver.texts(activity))
            System.out.println("   " + text);
    }
}
