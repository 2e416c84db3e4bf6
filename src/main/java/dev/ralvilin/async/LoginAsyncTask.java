/*
 * Logs a user in, stores the session and profile in shared preferences, then restarts the app.
 * onPreExecute shows a progress dialog and loads the properties file. doInBackground picks the API
 * server, either the development domain from that file or a per-user server URL looked up by
 * username, saves it, and calls login. login's listener saves the auth token, the optional API
 * value, the user details and the app mode, starts the Firebase token upload, and calls
 * onPostExecute(true). Each error path sets errorMsg and calls onPostExecute(false).
 */
package dev.ralvilin.async;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.Login;
import dev.ralvilin.api.model.UserServer;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.PropertiesUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

import java.util.Properties;

public class LoginAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    private AppCompatActivity activity;
    /**
     * App mode requested by the caller. Only APP_MODE_PACJOB is tested, and it forces PAC-job mode
     * whatever the user's role.
     */
    private int mode;

    private String username;
    private String password;
    /**
     * Loaded in onPreExecute, so it is set before doInBackground reads the development flag and
     * domain from it.
     */
    private Properties properties;
    /**
     * Message shown by onPostExecute(false). Each failing callback sets it before making that
     * call.
     */
    private String errorMsg;

    public LoginAsyncTask(AppCompatActivity activity, String username, String password, int mode) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.authenticating), false);
        // Read here on the UI-thread step, before doInBackground, which depends on it.
        properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), AppConstant.PROPERTIES_FILE_NAME);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String isDev = PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_API_IS_DEV);
        // Only the text true, in any letter case, selects the development domain. Any other value
        // goes through the per-user server lookup.
        if (isDev.equalsIgnoreCase("true")) {
            String urlAPI = PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_API_DEV_DOMAIN);
            // The server URL is saved before login is called, so it is already in preferences when
            // that request is built. The lookup success branch keeps the same order.
            SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_API_SERVER, urlAPI);
            login(username, password);
            return null;
        }

        // Asks the user-server service which server URL belongs to this username. A null reply or
        // an empty URL is reported as user not found.
        ApiRequester.Request(ApiRequester.getUserServerService().checkServer(username), UserServer.class,
                new ResponseAsyncListener<UserServer>() {
                    @Override
                    public void OnSuccess(UserServer response) {
                        if (BeanUtils.isNotNull(response) && !TextUtils.isEmpty(response.getUserServerUrl())) {
                            SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_API_SERVER, response.getUserServerUrl());
                            login(username, password);
                        } else {
                            errorMsg = activity.getString(R.string.error_user_not_found);
                            onPostExecute(false);
                        }
                    }

                    @Override
                    public void OnError(String errMsg) {
                        errorMsg = errMsg;
                        onPostExecute(false);
                    }

                    @Override
                    public void OnFailure(String errMsg, Throwable e) {
                        errorMsg = errMsg;
                        onPostExecute(false);
                    }
                });

        // Both branches return null, so the result reaches onPostExecute only through the listener
        // callbacks.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result, from the framework delivering doInBackground's return, does nothing and
        // leaves the progress dialog up until a real result arrives.
        if (result != null) {
            DialogUtils.dismissProgressDialog();
            if (!result) {
                // A false result with an empty message only closes the dialog.
                if (!TextUtils.isEmpty(errorMsg)) {
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }
            } else {
                // Success restarts the app after the new session data has been saved to
                // preferences.
                AppUtils.restartApp(activity);
            }
            super.onPostExecute(result);
        }
    }

    private void login(String username, String password) {
        // The device locale code is sent along with the credentials.
        final String locale = AppUtils.getLocaleCode(activity);
        ApiRequester.Request(ApiRequester.getService().login(username, password, locale), Login.class, new ResponseAsyncListener<Login>() {
            @Override
            public void OnSuccess(Login response) {
                // Success requires a non-empty token. A reply without one is treated as a failed
                // login with a generic message.
                if (BeanUtils.isNotNull(response) && !TextUtils.isEmpty(response.getToken())) {
                    SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_AUTHEN_TOKEN, response.getToken());
                    // The API value is written only when the reply carries one; otherwise any
                    // earlier stored value is kept.
                    if (BeanUtils.isNotEmpty(response.getApi())) {
                        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_API, response.getApi());
                    }

                    // Profile fields, the mode and the Firebase upload are handled only when user
                    // data is present. A token alone still counts as success below.
                    if (BeanUtils.isNotEmpty(response.getUserData())) {
                        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_USER_NAME,
                                response.getUserData().getName());
                        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_USER_USERNAME,
                                response.getUserData().getUsername());
                        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_USER_GROUP,
                                response.getUserData().getUserGroupId());
                        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_USER_ZONE,
                                response.getUserData().getZoneName());

                        // Non-positive ids are stored as NOT_SET_NUMBER_VALUE. For example, an id
                        // of 0 or -5 is saved as unset, while 42 is saved as 42.
                        int objectId = (response.getUserData().getObjectId() > 0) ? response.getUserData().getObjectId() : SharedPreferenceUtils.NOT_SET_NUMBER_VALUE;
                        SharedPreferenceUtils.getInstance().setIntPreferences(AppConstant.PREF_KEY_USER_OBJECT_ID, objectId);
                        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_USER_OBJECT_LICENSE,
                                response.getUserData().getObjectLicensePlate());
                        SharedPreferenceUtils.getInstance().setBooleanPreferences(AppConstant.PREF_KEY_USER_IS_PAC_JOB,
                                response.getUserData().isPacjobUser());
                        SharedPreferenceUtils.getInstance().setBooleanPreferences(AppConstant.PREF_KEY_USER_IS_VENDOR,
                                response.getUserData().isVendorUser());
                        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_USER_VERIFIED_TOKEN,
                                response.getUserData().getVerifiedToken());

                        // A requested PAC-job mode is always kept. Otherwise PAC-job or vendor
                        // users, and the driver, shipping and vendor groups, are also put in
                        // PAC-job mode, and everyone else in vehicle mode.
                        if (mode == AppConstant.APP_MODE_PACJOB) {
                            SharedPreferenceUtils.getInstance().setIntPreferences(AppConstant.PREF_KEY_CURRENT_MODE,
                                    AppConstant.APP_MODE_PACJOB);
                        } else if (response.getUserData().isPacjobUser() ||
                                response.getUserData().isVendorUser() ||
                                AppConstant.USERGROUP_DRIVER.equals(response.getUserData().getUserGroupId()) ||
                                AppConstant.USERGROUP_SHIPPING.equals(response.getUserData().getUserGroupId()) ||
                                "vendor".equals(response.getUserData().getUserGroupId())) {
                            SharedPreferenceUtils.getInstance().setIntPreferences(AppConstant.PREF_KEY_CURRENT_MODE,
                                    AppConstant.APP_MODE_PACJOB);
                        } else {
                            SharedPreferenceUtils.getInstance().setIntPreferences(AppConstant.PREF_KEY_CURRENT_MODE,
                                    AppConstant.APP_MODE_VEHICLE);
                        }

                        // Called after the auth token is saved, because SaveFireBaseTokenAsyncTask
                        // sends nothing unless that token is in preferences.
                        saveFireBaseToken();
                    }

                    // Reached whether or not user data was present.
                    onPostExecute(true);
                } else {
                    errorMsg = activity.getString(R.string.error_cannot_login);
                    onPostExecute(false);
                }
            }

            @Override
            public void OnError(String errMsg) {
                errorMsg = errMsg;
                onPostExecute(false);
            }

            @Override
            public void OnFailure(String errMsg, Throwable e) {
                errorMsg = errMsg;
                onPostExecute(false);
            }
        });
    }

    /**
     * Reads the current Firebase registration token. When it is non-empty, it is kept locally and
     * uploaded by SaveFireBaseTokenAsyncTask.
     */
    private void saveFireBaseToken() {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_FIREBASE_TOKEN, token);
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets the upload run in parallel,
                // instead of queueing on AsyncTask's default serial executor behind other tasks.
                new SaveFireBaseTokenAsyncTask(activity, token).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            // Any failure here is only printed, so the login still goes on to onPostExecute(true).
            ex.printStackTrace();
        }
    }
}
