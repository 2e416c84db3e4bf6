/*
 * Downloads a PDF from a URL passed in the intent and pages through it in a view pager placed
 * inside a container layout. onCreate reads the URL and title, wires the toolbar, then starts the
 * download. The pager reports back through the DownloadFile.Listener callbacks. On success, an
 * adapter over the saved file is attached and the pager is added to the layout; on failure, the
 * error is logged and shown. A missing or empty URL brings up an alert whose button closes the
 * screen, and refresh repeats the download.
 */
package dev.ralvilin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.common.activity.InitialActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.DialogUtils;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class RemotePDFViewerActivity extends InitialActivity implements DownloadFile.Listener {
    
    /**
     * Intent extra keys the launcher must use for the document URL and the toolbar title.
     */
    public static final String BUNDLE_KEY_URL = "RemotePDFViewerActivity.BUNDLE_KEY_URL";
    public static final String BUNDLE_KEY_TITLE = "RemotePDFViewerActivity.BUNDLE_KEY_TITLE";
    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;
    private String url;
    private String title;
    private LinearLayout pdfViewPagerLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both values are null when their extra is absent. A null title leaves the toolbar
            // title blank.
            url = bundle.getString(BUNDLE_KEY_URL, null);
            title = bundle.getString(BUNDLE_KEY_TITLE, null);
    
            if (TextUtils.isEmpty(url)) {
                showErrorEmpty();
            }
    
        } else {
            showErrorEmpty();
        }
        
        // Toolbar and layout are bound before loadPDF, because the download callbacks use
        // pdfViewPagerLayout.
        initToolbar();
        initInstance();
        
        loadPDF();
        
    }
    
    private void loadPDF() {
    
        if (!TextUtils.isEmpty(url)) {
            DialogUtils.showProgressDialog(this, null, getString(R.string.loading), false);
            // Creating the pager starts the download, with this activity as both context and
            // listener. Each call, including a refresh, builds a new pager, and the progress
            // dialog stays up until onSuccess or onFailure runs.
            remotePDFViewPager = new RemotePDFViewPager(this, url, this);
    
        } else {
            showErrorEmpty();
        }
    }
    
    private void showErrorEmpty() {
        // The alert's button finishes the activity, so the user does not stay on an empty viewer.
        DialogUtils.showAlertDialog(this, null, getString(R.string.error_url_not_found), new DialogUtils.OnOneClickListener() {
            @Override
            public void onOneClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }
    
    private void initToolbar() {
        ImageButton btnToolbarBack = (ImageButton) findViewById(R.id.btnToolbarBack);
        ImageButton btnToolbarRefresh = (ImageButton) findViewById(R.id.btnToolbarRefresh);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
    
        toolbarTitle.setText(title);
        
        btnToolbarRefresh.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                loadPDF();
            }
        });
        
        btnToolbarBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });
    }
    
    private void initInstance() {
        pdfViewPagerLayout = (LinearLayout) findViewById(R.id.pdfViewPagerLayout);
    }
    
    @Override
    public void onSuccess(String url, String destinationPath) {
        DialogUtils.dismissProgressDialog();
        
        // The adapter opens the file by the name taken from the URL, so it relies on the
        // downloader saving it under that name. An earlier load's adapter is closed first.
        if (adapter != null) {
            adapter.close();
        }
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        
        // Old views are removed first, so only one pager is in the layout after a refresh.
        pdfViewPagerLayout.removeAllViewsInLayout();
        
        pdfViewPagerLayout.addView(remotePDFViewPager,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    
    @Override
    public void onFailure(Exception e) {
        // The exception is logged locally and to Crashlytics, then the dialog is closed and its
        // message shown. The screen stays open, so refresh can retry.
        e.printStackTrace();
        Crashlytics.logException(e);
        DialogUtils.dismissProgressDialog();
        DialogUtils.showAlertDialog(this, getString(R.string.title_error), e.getMessage());
    }
    
    @Override
    public void onProgressUpdate(int progress, int total) {
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The adapter only exists after a successful download
        if (adapter != null) {
            adapter.close();
        }
    }
}
