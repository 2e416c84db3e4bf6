/*
 * Applies the app locale, starts Crashlytics through Fabric and registers this activity with
 * Contextor before the AppCompat creation work, then initializes the location tracker. Each resume
 * starts a token-verification task on the thread pool, and each post-resume reapplies the locale
 * and asks Controller to register a receiver.
 */
package dev.ralvilin.common.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.async.CheckVerifiedTokenAsyncTask;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.Controller;

import io.fabric.sdk.android.Fabric;

public class InitialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        Controller.getInstance().initialLocale(this);

        Fabric.with(this, new Crashlytics());
        Contextor.getInstance().init(this); // for get context everywhere inside app.

        super.onCreate(savedInstanceState);

        // initial location tracker.
        Controller.getInstance().initLocationTracker(this);
    }

    @Override
    protected void onResume() {
        checkVerifiedToken();
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        Controller.getInstance().initialLocale(this);
        Controller.getInstance().tryRegisterReceiver(InitialActivity.this);

        super.onPostResume();
    }

    private void checkVerifiedToken() {
        new CheckVerifiedTokenAsyncTask(InitialActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
