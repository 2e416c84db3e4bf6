/*
 * Static helpers used by screens and services. The only shared state is the cached screen width:
 * calculateScreenDimension fills it and getScreenWidth reads it, so the first call must come
 * before the second or the width is 0. Locale changes go through toLocale and updateConfiguration,
 * every navigation helper builds its Intent through createIntent, and the device id falls back
 * from the telephony id to the Android id. System services are looked up on each call, and several
 * helpers answer false or an empty string when a service or value is not available.
 */
package dev.ralvilin.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import dev.ralvilin.SplashScreenActivity;
import dev.ralvilin.common.AppConstant;

import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: screen size, keyboard, version and device id, locale, state checks, services,
 * navigation, toasts and logging. None of them throws a checked exception.
 */
public class AppUtils {

    /**
     * Tag on every logI and logE line, so the app's log output can be filtered on it.
     */
    private static final String TAG = "dev.ralvilin";

    /**
     * Zero until calculateScreenDimension runs, and not refreshed by itself when the display
     * changes.
     */
    private static int screenWidth;

    // ----- Screen, keyboard and version -----

    /**
     * Caches the screen width in pixels for getScreenWidth.
     */
    public static void calculateScreenDimension(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // widthPixels is the width in the current orientation, e.g. 1080 on a portrait 1080x1920
        // display.
        screenWidth = displayMetrics.widthPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Converts a size in dp to pixels on the context's display.
     */
    public static int convertDpToPx(Context context, int size) {
        // applyDimension multiplies by the display density and the cast truncates: 10 dp at
        // density 1.5 gives 15, while 3 dp at 1.5 gives 4.5 and so 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                context.getResources().getDisplayMetrics());
    }

    public static void clearAllFocus(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is nothing to clear.
        if (view != null) {
            view.clearFocus();
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view the decor view still supplies the window token the keyboard is
            // hidden from.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getApplicationVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string rather than null, so callers can show or concatenate it without a
            // check.
            return "";
        }
    }

    /**
     * The phone's device id, which needs READ_PHONE_STATE. Where the system refuses it (no grant,
     * or Android 10 and later), the Android id is used instead.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            // Any exception, including a NullPointerException from a missing telephony service, is
            // caught below and leads to the Android id.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            logI("[AppUtils] device id not available: " + e);
        }

        // isEmpty covers both a null and an empty string from getDeviceId.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    // ----- Locale -----

    /**
     * The language of the context's configuration, "th" or "en".
     */
    public static String getLocaleCode(Context context) {
        // The bare language code only, e.g. "th" whatever the country part of the locale is.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Locale.ENGLISH itself for English, so callers may compare with ==.
     */
    public static Locale getLocale(Context context) {
        return toLocale(getLocaleCode(context));
    }

    /**
     * Applies the code to the activity and to the application, so screens created later and the
     * Contextor context use it too. The stored choice (PREF_KEY_LOCALE) is left to the callers.
     */
    public static void switchLocale(Activity activity, String code) {
        Locale locale = toLocale(code);
        // Setting the JVM default as well makes formatters created without an explicit locale
        // follow the switch.
        Locale.setDefault(locale);
        updateConfiguration(activity.getResources(), locale);
        // The application context has its own Resources, so it is updated separately from the
        // activity's.
        updateConfiguration(activity.getApplicationContext().getResources(), locale);
    }

    private static Locale toLocale(String code) {
        if (AppConstant.LOCALE_EN.equals(code))
            return Locale.ENGLISH;

        // Every call makes a new Locale for codes other than English, so only English compares
        // equal by identity; a null code makes this constructor throw.
        return new Locale(code);
    }

    private static void updateConfiguration(Resources resources, Locale locale) {
        // Copies the current configuration so only the locale changes and density, orientation and
        // the rest stay as they are.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // ----- State checks -----

    /**
     * True while this app's process is in the foreground.
     */
    public static boolean isAppVisible(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null list is treated as not visible.
        if (processes == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Importance and process name must both match: another app in front, or this package
            // only in the background, gives false.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only the GPS provider's setting, not network-based location.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // isConnected is true only once a connection is established, not while it is still
        // connecting.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // ----- Services -----

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match is on the fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startService(Context context, Class<?> serviceClass) {
        // If the service already runs, this only delivers another start command to it.
        context.startService(new Intent(context, serviceClass));
    }

    public static void stopService(Context context, Class<?> serviceClass) {
        // stopService stops the service however many start calls were made.
        context.stopService(new Intent(context, serviceClass));
    }

    // ----- Navigation -----

    public static void startNewActivity(Activity activity, Class<?> activityClass) {
        // A null bundle makes createIntent add no extras.
        startNewActivity(activity, activityClass, null);
    }

    public static void startNewActivity(Activity activity, Class<?> activityClass, Bundle bundle) {
        activity.startActivity(createIntent(activity, activityClass, bundle));
    }

    /**
     * Starts the screen as the only one in a new task, so Back leaves the app.
     */
    public static void startNewActivityWithClearActivity(Activity activity, Class<?> activityClass, Bundle bundle) {
        Intent intent = createIntent(activity, activityClass, bundle);
        // CLEAR_TASK only takes effect together with NEW_TASK; together they drop every screen of
        // the task before the new one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void startNewActivityWithFinish(Activity activity, Class<?> activityClass) {
        activity.startActivity(createIntent(activity, activityClass, null));
        // Finishing after the start removes this screen from the back stack, so Back from the new
        // screen does not return here.
        activity.finish();
    }

    public static void startNewActivityWithResult(Activity activity, Class<?> activityClass, Bundle bundle, int requestCode) {
        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(createIntent(activity, activityClass, bundle), requestCode);
    }

    /**
     * Starts over at the splash screen with every open screen closed.
     */
    public static void restartApp(Activity activity) {
        startNewActivityWithClearActivity(activity, SplashScreenActivity.class, null);
    }

    private static Intent createIntent(Activity activity, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(activity, activityClass);
        // Extras are copied only when a bundle is given.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    // ----- Feedback and logging -----

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        // Toast needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, duration).show();
    }

    /**
     * A null message (for example a missing exception message) is logged as "null".
     */
    public static void logI(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logE(String message) {
        // String.valueOf keeps a null message from reaching Log.e, as in logI.
        Log.e(TAG, String.valueOf(message));
    }
}
