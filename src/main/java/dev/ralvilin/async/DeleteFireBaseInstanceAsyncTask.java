package dev.ralvilin.async;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Deletes the Firebase instance id after a sign-out, so this device stops getting the previous
 * user's pushes and the next getToken makes a new token. Deleting does network I/O, hence the
 * background thread. Failures are only printed.
 */
public class DeleteFireBaseInstanceAsyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Blocks on network I/O, so it must stay off the main thread.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (Exception e) {
            // A failure leaves the instance id as it was. Nothing reports the failure to the
            // caller.
            e.printStackTrace();
        }
        return null;
    }
}
