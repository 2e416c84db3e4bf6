/*
 * Application subclass that sets up the app's shared services when the process starts, keeps a
 * static handle to itself and owns the single location tracker and the token receiver. onCreate
 * stores the instance first, then initialises the context holder, preferences, screen, date and
 * number helpers and time4j, then loads app.properties and applies the crash-collection setting.
 * Activities call initLocationTracker, tryRegisterReceiver and initialLocale to attach themselves
 * to this shared state.
 */
package dev.ralvilin.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessaging;

import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.NumberUtils;
import dev.ralvilin.common.util.PropertiesUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.plugin.gpstracker.LocationTracker;
import dev.ralvilin.receiver.VerifiedTokenUnMatchedReceiver;

import java.io.File;
import java.util.Properties;

import net.time4j.android.ApplicationStarter;

public class Controller extends Application {

    private static final String APP_PACKAGE = "dev.ralvilin";
    public static final String TAG = Controller.class.getSimpleName();

    private static Controller mInstance;
    private VerifiedTokenUnMatchedReceiver verifiedTokenUnMatchedReceiver;
    private Properties properties;

    @Override
    public void onCreate() {
        // Set before anything else so that helpers initialised below, and AppProperties, can reach
        // the application through getInstance.
        mInstance = this;

        Contextor.getInstance().init(this);
        SharedPreferenceUtils.init(this, APP_PACKAGE);
        AppUtils.calculateScreenDimension(mInstance);
        DateUtils.initial(mInstance);
        NumberUtils.initial(mInstance);

        ApplicationStarter.initialize(this, true);

        // Must run before checkFirebaseCrash, which reads this field.
        properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), AppConstant.PROPERTIES_FILE_NAME);

        checkFirebaseCrash();

        super.onCreate();
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes kept in secondary dex files can load
     * when onCreate needs them.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void checkFirebaseCrash() {
        // PropertiesUtils gives "" for a missing IS_DEV. Crash collection is off only when the
        // value is "true", ignoring case.
        if (PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_API_IS_DEV).equalsIgnoreCase("true")) {
            FirebaseCrash.setCrashCollectionEnabled(false);
        } else {
            FirebaseCrash.setCrashCollectionEnabled(true);
        }
    }

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized Controller getInstance() {
        return mInstance;
    }


    // ************************************************************************************************************************************************************************
    // Location Tracker
    // ************************************************************************************************************************************************************************
    private LocationTracker locationTracker;

    /**
     * Keeps one tracker for the whole process and only swaps its activity on later calls;
     * synchronized so two concurrent calls cannot build two trackers.
     */
    public synchronized void initLocationTracker(AppCompatActivity activity) {
        if (locationTracker == null) {
            locationTracker = new LocationTracker(activity);
        } else {
            locationTracker.setActivity(activity);
        }
    }

    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    /**
     * Any exception is printed and swallowed, so callers cannot tell whether the directories
     * exist. The .nomedia file is written only when the temp directory is present.
     */
    public static void initialAppDirectory() {
        try {
            FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
            FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);
            FilesUtils.createDirectory(AppConstant.DIR_APP_DB);

            File tempDir = new File(AppConstant.DIR_APP_TMP);
            if (tempDir.exists()) {
                FilesUtils.createFile(AppConstant.FILE_NO_MEDIA, AppConstant.DIR_APP_TMP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialLocale(Activity activity) {
        // TextUtils.isEmpty treats both null and "" as unset, so Thai is saved only then and any
        // stored choice wins.
        if (TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_LOCALE))) {
            SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_LOCALE, AppConstant.LOCALE_TH);
        }

        AppUtils.switchLocale(activity, SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_LOCALE));
    }

    private void subscribeFireBase() {
        FirebaseMessaging.getInstance().subscribeToTopic("TEST_THGPS_NOTIFY");
        Log.e(TAG, "SUBSCRIBE TO : TEST_THGPS_NOTIFY");
    }

    /**
     * The receiver object is reused across activities with its activity swapped. Registration is
     * tried on every call, and any exception it throws is discarded.
     */
    public void tryRegisterReceiver(Activity activity) {
        if(verifiedTokenUnMatchedReceiver == null) {
            verifiedTokenUnMatchedReceiver = new VerifiedTokenUnMatchedReceiver(activity);
        } else {
            verifiedTokenUnMatchedReceiver.setActivity(activity);
        }

        try {
            registerReceiver(verifiedTokenUnMatchedReceiver, new IntentFilter(VerifiedTokenUnMatchedReceiver.FILTER_ACTION_NAME));
        } catch (Exception exception) {

        }
    }
}
