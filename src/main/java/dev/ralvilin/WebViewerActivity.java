/*
 * Displays a web page whose address arrives in the launching intent under BUNDLE_KEY_URL. onCreate
 * sets up the toolbar and the WebView, then reads the address; if it is missing or empty, a dialog
 * closes the activity on confirm. The page is loaded in onPostCreate, after the progress dialog
 * built in initInstance already exists, and the refresh button loads the same address again. A
 * WebViewClient shows the progress dialog while a page loads and hides it when loading finishes.
 */
package dev.ralvilin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.ralvilin.common.activity.InitialActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DialogUtils;

public class WebViewerActivity extends InitialActivity {
    /**
     * Intent extra key under which callers pass the address to display.
     */
    public final static String BUNDLE_KEY_URL = "WebViewerActivity.BUNDLE_KEY_URL";

    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Set only from the intent extras in onCreate and reused by each refresh.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);

        initToolbar();
        initInstance();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString(BUNDLE_KEY_URL, null);
            if(TextUtils.isEmpty(url)) {
                // The dialog's button finishes the activity, so the user cannot stay on a blank
                // viewer.
                showErrorEmpty();
            }
        } else {
            showErrorEmpty();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadUrl();
    }

    private void showErrorEmpty() {
        DialogUtils.showAlertDialog(this, null, getString(R.string.error_url_not_found), new DialogUtils.OnOneClickListener() {
            @Override
            public void onOneClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    private void initToolbar() {
        ImageButton btnToolbarBack = findViewById(R.id.btnToolbarBack);
        ImageButton btnToolbarRefresh = findViewById(R.id.btnToolbarRefresh);

        TextView headerText = findViewById(R.id.toolbarTitle);
        // Back and refresh are looked up without null checks, so the layout must contain them
        // along with this title view.
        headerText.setText(getString(R.string.title_pac_job));

        btnToolbarRefresh.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                loadUrl();
            }
        });

        btnToolbarBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initInstance() {
        webView = findViewById(R.id.webViewer);

        // JavaScript is turned on for the loaded pages. Zoom works by pinch through the built-in
        // controls, while their on-screen buttons are hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap faviconBitmap) {
                super.onPageStarted(view, url, faviconBitmap);
                // progressDialog is assigned later in initInstance, but no page can start before
                // onPostCreate, so it already exists here.
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }

            // This overload exists only from API 23 (M), so older devices never reach it.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AppUtils.logE(error.toString());
                // Only the page itself failing is shown; a failed image or script is not.
                if (request.isForMainFrame()) {
                    DialogUtils.showAlertDialog(
                            WebViewerActivity.this,
                            getString(R.string.title_error),
                            getString(R.string.alert_please_try_again)
                    );
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.title_pac_job));
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the dialog stays up until onPageFinished dismisses it.
        progressDialog.setCancelable(false);
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }
}
