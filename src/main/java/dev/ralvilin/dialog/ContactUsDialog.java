/*
 * Presents a contact screen as a support-library DialogFragment. The screen has an OK button that
 * dismisses it, two image buttons that open a Facebook page and a LINE account, and a call-centre
 * number that opens the phone app. onCreateView inflates the layout and attaches listeners that
 * are held in fields. Each listener builds an ACTION_VIEW intent and starts it from the fragment.
 * The Facebook and LINE listeners choose between an app URI and a web URL, but in different ways:
 * LINE checks the installed packages first, while Facebook tries the app URI and falls back on
 * failure.
 */
package dev.ralvilin.dialog;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;

public class ContactUsDialog extends DialogFragment {
    private Button btnOk;
    private ImageView btnFacebookPage;
    private ImageView btnLineOfficial;
    private TextView txtCallCenterTel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_contact_us, container, false);

        // init view
        btnOk = (Button) view.findViewById(R.id.btnOk);
        btnFacebookPage = (ImageView) view.findViewById(R.id.btnFacebookPage);
        btnLineOfficial = (ImageView) view.findViewById(R.id.btnLineOfficial);
        txtCallCenterTel = (TextView) view.findViewById(R.id.txtCallCenterTel);

        // add listeners
        btnOk.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                dismiss();
            }
        });
        btnFacebookPage.setOnClickListener(onClickFacebookPage);
        btnLineOfficial.setOnClickListener(onClickLineOfficial);

        // The number is underlined and made clickable only when the layout supplies non-empty
        // text. The text comes from the layout, not from code here.
        if (txtCallCenterTel != null && !TextUtils.isEmpty(txtCallCenterTel.getText().toString())) {
            SpannableString content = new SpannableString(txtCallCenterTel.getText().toString());
            // The underline spans the whole text, from index 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            txtCallCenterTel.setText(content);

            txtCallCenterTel.setOnClickListener(onClickTel);
        }
        return view;
    }

    private OnOneClickListener onClickFacebookPage = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // Opening the page in the Facebook app fails when it isn't installed; fall back to the web page
            try {
                boolean isInstall = isFacebookAppInstalled();
                Uri uri = Uri.parse("fb://page/1234567890123456");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            } catch (Exception ex) {
                Uri uri = Uri.parse("https://facebook.com/1234567890123456");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    };

    private OnOneClickListener onClickLineOfficial = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // The app scheme is used only when the LINE package is found, so devices without it
            // get the browser URL instead.
            final String lineUrl = isLineAppInstalled() ? "line://ti/p/@examplecompany" : "https://line.me/R/p/@examplecompany";
            Uri uri = Uri.parse(lineUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    private OnOneClickListener onClickTel = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // The visible text is appended to tel: unchanged, so spaces or dashes in it reach the
            // dialer as written. ACTION_VIEW on a tel: URI opens the dialer rather than placing
            // the call.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + txtCallCenterTel.getText().toString()));
            startActivity(intent);
        }
    };

    /**
     * Reports whether the Facebook app package is installed. getApplicationInfo throws
     * NameNotFoundException for an absent package, and that is the only case that returns false.
     */
    private boolean isFacebookAppInstalled() {
        try {
            ApplicationInfo info = getActivity().getApplicationContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same check as isFacebookAppInstalled, for the LINE package. Its result decides which URI
     * onClickLineOfficial opens.
     */
    private boolean isLineAppInstalled() {
        try {
            ApplicationInfo info = getActivity().getApplicationContext().getPackageManager().getApplicationInfo("jp.naver.line.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
