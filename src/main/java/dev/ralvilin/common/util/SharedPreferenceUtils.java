/*
 * Wraps one Android SharedPreferences file behind a process-wide instance with typed getters and
 * setters. init sets both the file name and the instance. Without init, getInstance builds the
 * instance lazily from Contextor's context, using AppConstant.PREF_KEY_NAME when no name was set.
 * Every write uses commit, so it is persisted synchronously before the setter returns.
 */
package dev.ralvilin.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;

public class SharedPreferenceUtils {

    /**
     * The int and long getters return this for an absent key, so a stored -1 cannot be told apart
     * from a missing key.
     */
    public static final int NOT_SET_NUMBER_VALUE = -1;

    private static SharedPreferenceUtils mInstance;

    private SharedPreferences prefs;

    private static String prefName;

    /**
     * Calling init again replaces the shared instance; references callers already hold keep using
     * the old file.
     */
    public static void init(Context context, @NonNull String prefName) {
        SharedPreferenceUtils.prefName = prefName;
        mInstance = new SharedPreferenceUtils(context, prefName);
    }

    /**
     * Before init, this depends on Contextor already holding a context.
     */
    public static SharedPreferenceUtils getInstance() {
        if(mInstance == null) {

            if(prefName == null)
                prefName = AppConstant.PREF_KEY_NAME;

            mInstance = new SharedPreferenceUtils(Contextor.getInstance().getContext(), prefName);
        }
        return mInstance;
    }

    public SharedPreferenceUtils(Context context, @NonNull String prefName) {
        prefs =  context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void setStringPreferences(String key, String value) {
        SharedPreferences.Editor sPrefsEditor = prefs.edit();
        sPrefsEditor.putString(key , value) ;
        sPrefsEditor.commit();
    }

    /**
     * An absent key yields "" rather than null.
     */
    public String getStringPreferences(String key) {
        if(prefs.contains(key))
            return prefs.getString(key, null);
        else
            return "";
    }

    /**
     * The boxed value is unboxed, so passing null throws NullPointerException; the same holds for
     * the other boxed setters.
     */
    public void setIntPreferences(String key, Integer value) {
        SharedPreferences.Editor sPrefsEditor = prefs.edit();
        sPrefsEditor.putInt(key , value) ;
        sPrefsEditor.commit();
    }

    public int getIntPreferences(String key) {
        return prefs.getInt(key, NOT_SET_NUMBER_VALUE);
    }

    public void setBooleanPreferences(String key, Boolean value) {
        SharedPreferences.Editor sPrefsEditor = prefs.edit();
        sPrefsEditor.putBoolean(key , value) ;
        sPrefsEditor.commit();
    }

    /**
     * An absent key reads as false, the same as a stored false.
     */
    public boolean getBooleanPreferences(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setFloatPreferences(String key, Float value) {
        SharedPreferences.Editor sPrefsEditor = prefs.edit();
        sPrefsEditor.putFloat(key , value) ;
        sPrefsEditor.commit();
    }

    /**
     * An absent key reads as -1f, so a stored -1 is ambiguous here too.
     */
    public float getFloatPreferences(String key) {
        return prefs.getFloat(key, -1f);
    }

    public void setLongPreferences(String key, Long value) {
        SharedPreferences.Editor sPrefsEditor = prefs.edit();
        sPrefsEditor.putLong(key , value) ;
        sPrefsEditor.commit();
    }

    public long getLongPreferences(String key) {
        return prefs.getLong(key, NOT_SET_NUMBER_VALUE);
    }

    /**
     * Clears every key in this preferences file only, not in other files.
     */
    public void removeAllPreferences() {
        SharedPreferences.Editor sPrefsEditor = prefs.edit();
        sPrefsEditor.clear();
        sPrefsEditor.commit();
    }

    public void removePreferencesByKey(String key) {
        SharedPreferences.Editor sPrefsEditor = prefs.edit();
        sPrefsEditor.remove(key);
        sPrefsEditor.commit();
    }

}
