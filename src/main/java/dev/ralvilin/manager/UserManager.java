/*
 * Treats shared preferences as the one session store: every getter reads its key afresh through
 * SharedPreferenceUtils, so nothing is cached here and a value changes as soon as its preference
 * does. logout works in a fixed order. It deletes the user's database rows, stops the location
 * service, removes each session key and then restarts the app.
 */
package dev.ralvilin.manager;

import android.app.Activity;
import android.text.TextUtils;

import dev.ralvilin.api.DataUtils;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.service.app.PacJobSendLocationService;

/**
 * The signed-in user, read from the preferences that LoginAsyncTask writes. A stored auth token
 * means signed in.
 */
public class UserManager {

    /**
     * Everything LoginAsyncTask stores for a session, plus the state kept while signed in.
     */
    private static final String[] LOGIN_KEYS = {
            AppConstant.PREF_KEY_AUTHEN_TOKEN,
            AppConstant.PREF_KEY_API_SERVER,
            AppConstant.PREF_KEY_API,
            AppConstant.PREF_KEY_USER_NAME,
            AppConstant.PREF_KEY_USER_USERNAME,
            AppConstant.PREF_KEY_USER_GROUP,
            AppConstant.PREF_KEY_USER_ZONE,
            AppConstant.PREF_KEY_USER_OBJECT_ID,
            AppConstant.PREF_KEY_USER_OBJECT_LICENSE,
            AppConstant.PREF_KEY_USER_IS_PAC_JOB,
            AppConstant.PREF_KEY_USER_IS_VENDOR,
            AppConstant.PREF_KEY_USER_VERIFIED_TOKEN,
            AppConstant.PREF_KEY_USER_VERIFIED_TOKEN_IS_UNMATCHED,
            AppConstant.PREF_KEY_LAST_VERIFIED_TOKEN_CHECK_TIME,
            AppConstant.PREF_KEY_CURRENT_MODE,
            AppConstant.PREF_KEY_FIREBASE_TOKEN,
            AppConstant.PREF_KEY_IS_FIREBASE_TOKEN_SAVED
    };

    private static UserManager instance;

    /**
     * Created on the first call. The object has no fields besides this instance, so every answer
     * comes from the preferences.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private UserManager() {

    }

    /**
     * A null or empty token both count as signed out, because TextUtils.isEmpty accepts either.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(prefs().getStringPreferences(AppConstant.PREF_KEY_AUTHEN_TOKEN));
    }

    /**
     * Deletes the user's stored notifications, stops the location service, clears the session and
     * starts over at the splash screen, which then shows the login.
     */
    public void logout(Activity activity) {
        try {
            // Runs before the keys are removed, because getUser reads the username key that the
            // loop below deletes. A failure is only printed, so sign-out still completes.
            DbQueriesManager.getInstance().deleteUserDatabase(getUser());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.stopService(activity, PacJobSendLocationService.class);

        // Removes only the listed keys, so any preference not in LOGIN_KEYS stays. isLoggedIn
        // turns false once the token key is gone.
        for (String key : LOGIN_KEYS) {
            prefs().removePreferencesByKey(key);
        }

        // Comes last, so the restarted app reads the already cleared preferences.
        AppUtils.restartApp(activity);
    }

    /**
     * The login username.
     */
    public String getUser() {
        return prefs().getStringPreferences(AppConstant.PREF_KEY_USER_USERNAME);
    }

    /**
     * The display name.
     */
    public String getUserName() {
        return prefs().getStringPreferences(AppConstant.PREF_KEY_USER_NAME);
    }

    /**
     * -1 when the user has no object.
     */
    public int getObjectId() {
        return prefs().getIntPreferences(AppConstant.PREF_KEY_USER_OBJECT_ID);
    }

    public String getObjectLicense() {
        return prefs().getStringPreferences(AppConstant.PREF_KEY_USER_OBJECT_LICENSE);
    }

    public String getZoneName() {
        return prefs().getStringPreferences(AppConstant.PREF_KEY_USER_ZONE);
    }

    public boolean isDriver() {
        // isDriver and isShipping derive from the stored group string through DataUtils. isVendor
        // and isPacJobUser read booleans that are stored directly.
        return DataUtils.isUserGroupDriver(prefs().getStringPreferences(AppConstant.PREF_KEY_USER_GROUP));
    }

    public boolean isShipping() {
        return DataUtils.isUserGroupShipping(prefs().getStringPreferences(AppConstant.PREF_KEY_USER_GROUP));
    }

    public boolean isVendor() {
        return prefs().getBooleanPreferences(AppConstant.PREF_KEY_USER_IS_VENDOR);
    }

    public boolean isPacJobUser() {
        return prefs().getBooleanPreferences(AppConstant.PREF_KEY_USER_IS_PAC_JOB);
    }

    /**
     * Fetched on every call instead of being kept in a field.
     */
    private SharedPreferenceUtils prefs() {
        return SharedPreferenceUtils.getInstance();
    }
}
