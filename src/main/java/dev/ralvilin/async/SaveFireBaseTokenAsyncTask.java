/*
 * Sends the device id and a Firebase registration token to the server's save endpoint, but only
 * when an auth token is already stored. doInBackground starts the request and always returns null.
 * The listener handles the outcome: on success it sets PREF_KEY_IS_FIREBASE_TOKEN_SAVED, and
 * otherwise it only logs. onPostExecute adds nothing beyond the framework default.
 */
package dev.ralvilin.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

public class SaveFireBaseTokenAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();

    private Context context;
    private String fireBaseToken;
    private String errorMsg;

    public SaveFireBaseTokenAsyncTask(Context context, String fireBaseToken) {
        this.context = context;
        this.fireBaseToken = fireBaseToken;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The auth token is only tested for presence. Without it the request is skipped, and
            // nothing records that it was skipped.
            String token = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_AUTHEN_TOKEN);

            if (!TextUtils.isEmpty(token)) {
                if (!TextUtils.isEmpty(fireBaseToken)) {
                    // Device id obtained from AppUtils and sent together with the token.
                    String deviceId = AppUtils.getDeviceId(context);
                    ApiRequester.Request(ApiRequester.getService().saveFireBaseToken(deviceId, fireBaseToken), ObjectResponse.class,
                            new ResponseAsyncListener<ObjectResponse>() {
                                @Override
                                public void OnSuccess(ObjectResponse response) {
                                    try {
                                        // The saved flag is only ever set to true here; errors and
                                        // failures leave it as it was.
                                        SharedPreferenceUtils.getInstance().setBooleanPreferences(AppConstant.PREF_KEY_IS_FIREBASE_TOKEN_SAVED, true);
                                        Log.i(TAG, "FIREBASE TOKEN SAVED");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Log.e(TAG, ex.getLocalizedMessage());
                                    }
                                }

                                @Override
                                public void OnError(String errMsg) {
                                    // Errors and failures are only logged; nothing here retries
                                    // the upload.
                                    Log.e(TAG, errMsg);
                                }

                                @Override
                                public void OnFailure(String errMsg, Throwable e) {
                                    Log.e(TAG, errMsg);
                                }
                            });
                }
            }
        } catch (Exception ex) {
            // Exceptions while starting the request are printed, and the task still returns null.
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
