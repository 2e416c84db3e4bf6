// Stand-in for Firebase's FirebaseInstanceId: hands out one random token made on the device and
// kept in the app's shared preferences until deleteInstanceId() drops it. No server knows it.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences preferences = preferences();
        String token = preferences.getString(KEY_TOKEN, null);
        // Never null here, whereas Firebase returns null until a token has been fetched.
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        preferences().edit().remove(KEY_TOKEN).apply();
    }

    /**
     * Like the real library, the caller gives no Context, so the process's Application is used.
     */
    private static SharedPreferences preferences() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
