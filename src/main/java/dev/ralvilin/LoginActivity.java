/*
 * Runs the login screen: a username and password form, a language toggle and the app version
 * label. Pressing login checks both fields and starts a LoginAsyncTask only when both are
 * non-empty; otherwise it marks each empty field with an error. The language button flips between
 * Thai and English, saves the choice in shared preferences, applies it and restarts from
 * SplashScreenActivity. initInstance must run after setContentView, because it looks up the views
 * that both click listeners read.
 */
package dev.ralvilin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dev.ralvilin.async.LoginAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.InitialActivity;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

public class LoginActivity extends InitialActivity {

    //----- VIEWS -----
    private EditText fieldUsername;
    private EditText fieldPassword;
    private Button btnLogin;
    private Button btnLanguage;
    private TextView txtVersionName;

    //----- CLICK LISTENER -----
    private View.OnClickListener onClickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = fieldUsername.getText().toString();
            String password = fieldPassword.getText().toString();

            // Both fields must be non-empty; text made only of spaces still counts as input,
            // because TextUtils.isEmpty checks only for null or zero length.
            if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                LoginAsyncTask loginAsyncTask = new LoginAsyncTask(
                        LoginActivity.this, username, password, 0);
                // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                // waiting behind them on the default serial executor.
                loginAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The two checks are independent, so when both fields are blank both show the
                // error at once.
                if(TextUtils.isEmpty(username)) {
                    fieldUsername.setError(getString(R.string.title_please_input_field));
                }

                if(TextUtils.isEmpty(password)) {
                    fieldPassword.setError(getString(R.string.title_please_input_field));
                }
            }
        }
    };

    private View.OnClickListener onClickLanguage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchLocale();
        }
    };

    //----- OVERRIDE METHOD -----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initInstance();
    }

    private void forceSelectToThai() {
    }

    /**
     * Initialize UI and listeners.
     */
    private void initInstance(){
        fieldUsername = (EditText) findViewById(R.id.fieldUsername);
        fieldPassword = (EditText) findViewById(R.id.fieldPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLanguage = (Button) findViewById(R.id.btnLang);
        txtVersionName = (TextView) findViewById(R.id.txtVersionName);

        btnLogin.setOnClickListener(onClickLogin);
        btnLanguage.setOnClickListener(onClickLanguage);

        txtVersionName.setText("V. "+AppUtils.getApplicationVersionNumber(this));
    }

    /**
     * Shortly after creation, clear focus and hide the keyboard.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Handler handler = new Handler();
        // Posted with a 200 ms delay so it runs after the screen is shown; fieldUsername is passed
        // to hideKeyboard, so initInstance must already have set it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.clearAllFocus(LoginActivity.this);
                AppUtils.hideKeyboard(LoginActivity.this, fieldUsername);
            }
        } , 200);
    }

    private void switchLocale() {
        String currentLocale = AppUtils.getLocaleCode(this);
        Log.e("LOCALE", "CURRENT LOCALE = "+currentLocale);

        String localeToSwitch;
        // Either Thai code switches to English, and any other current code, English included,
        // switches to Thai, so the button always toggles between the two languages.
        if(currentLocale.equals(AppConstant.LOCALE_TH) || currentLocale.equals(AppConstant.LOCALE_TH_FULL)) {
            localeToSwitch = AppConstant.LOCALE_EN;
        } else {
            localeToSwitch = AppConstant.LOCALE_TH;
        }
        Log.e("LOCALE", "SWITCH LOCALE = "+localeToSwitch);

        // Save locale.
        SharedPreferenceUtils sharedPreferenceUtils = SharedPreferenceUtils.getInstance();
        sharedPreferenceUtils.setStringPreferences(
                AppConstant.PREF_KEY_LOCALE, localeToSwitch);

        // Restart from the splash screen.
        AppUtils.switchLocale(this, localeToSwitch);
        // The current activity is finished and replaced by the splash screen so the UI is built
        // again under the new locale.
        AppUtils.startNewActivityWithFinish(this, SplashScreenActivity.class);
    }
}
