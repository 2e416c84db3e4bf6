/*
 * Builds its screen in code around the dialog's signature layout and keeps the dialog's confirm
 * rule. Intent extras set whether a name is shown and required, whether a drawn stroke is checked,
 * the title, and a bundle to pass back. The pad's signed and cleared callbacks and the name
 * field's watcher each update state and call updateConfirmButton, the only place where confirm is
 * enabled or disabled. Confirm calls returnSignature, which ends the activity with RESULT_OK only
 * when the PNG is written.
 */
package dev.ralvilin.plugin.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.gcacace.signaturepad.views.SignaturePad;

import dev.ralvilin.R;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.InitialActivity;
import dev.ralvilin.common.util.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Full-screen version of SignatureDialog, started by it with request code 153. On confirm the
 * signature is written to a temporary PNG, and the result carries its path under
 * "SignatureDialog.SIGNATURE_FILE_PATH" plus every entry of "SignatureDialog.EXTRA_BUNDLE" at top
 * level. The receiver decodes and deletes the file.
 */
public class SignatureFullScreenActivity extends InitialActivity {

    private SignaturePad signaturePad;
    private EditText signatureName;
    private Button btnConfirm;

    private boolean isSignatureNameRequired;
    private boolean isCheckSignedRequired;
    /**
     * Starts false, so confirm stays disabled until the pad reports a stroke. It changes only in
     * the pad callbacks below.
     */
    private boolean isSigned = false;
    private Bundle extraBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extras bundle becomes an empty one, so each flag below falls back to true, and
        // the title and the extra bundle become null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        isSignatureNameRequired = extras.getBoolean("SignatureDialog.IS_SIGNATURE_NAME_REQUIRED", true);
        isCheckSignedRequired = extras.getBoolean("SignatureDialog.IS_CHECK_SIGNED_REQUIRED", true);
        extraBundle = extras.getBundle("SignatureDialog.EXTRA_BUNDLE");

        // The dialog layout is reused: it fills the screen above a row of the dialog's buttons.
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        View view = getLayoutInflater().inflate(R.layout.dialog_signature, container, false);
        // A height of 0 with weight 1 gives the dialog layout all the height the button bar does
        // not take.
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        signaturePad = (SignaturePad) view.findViewById(R.id.signature_pad);
        signaturePad.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        signaturePad.setOnSignedListener(onSignedListener);
        signatureName = (EditText) view.findViewById(R.id.signature_name);
        signatureName.setVisibility(extras.getBoolean("SignatureDialog.IS_SIGNATURE_NAME_ENABLE", true) ? View.VISIBLE : View.GONE);
        signatureName.addTextChangedListener(nameWatcher);
        ((TextView) view.findViewById(R.id.titleSignature)).setText(extras.getString("SignatureDialog.SIGNATURE_TITLE"));
        // Hidden because this screen is already the full-screen version.
        view.findViewById(R.id.btnSignatureFullScreen).setVisibility(View.GONE);

        LinearLayout buttonBar = new LinearLayout(this);
        Button btnClear = addButton(buttonBar, R.string.signature_clear);
        Button btnCancel = addButton(buttonBar, R.string.signature_cancel);
        btnConfirm = addButton(buttonBar, R.string.signature_confirm);
        btnClear.setBackground(getResources().getDrawable(R.drawable.button_dialog_red));
        btnClear.setTextColor(getResources().getColor(android.R.color.white));
        btnConfirm.setBackground(getResources().getDrawable(R.drawable.button_dialog_theme));
        container.addView(buttonBar);
        setContentView(container);
        // Sets the starting state once the button exists: disabled, because isSigned starts false.
        updateConfirmButton();

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no intent, so the extra bundle is not handed back.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSignature();
            }
        });
    }

    private Button addButton(LinearLayout buttonBar, int textId) {
        Button button = new Button(this);
        button.setText(textId);
        // A width of 0 with weight 1 splits the bar equally among the buttons, placed left to
        // right in call order: Clear, Cancel, Confirm.
        buttonBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /**
     * Same rule as the dialog: confirm needs a signature and, when required, a name.
     */
    private void updateConfirmButton() {
        // Example: with a name required and the pad signed, typing a name and then deleting it
        // turns confirm on and then off again. When no name is required, a stroke alone enables
        // it.
        boolean enabled = isSigned && (!isSignatureNameRequired || !TextUtils.isEmpty(signatureName.getText().toString()));
        btnConfirm.setEnabled(enabled);
        // Grey text marks the disabled state, white the enabled one.
        btnConfirm.setTextColor(getResources().getColor(enabled ? android.R.color.white : android.R.color.secondary_text_light_nodisable));
    }

    private void returnSignature() {
        try {
            Bitmap signature = signaturePad.getTransparentSignatureBitmap(true);
            // createTempFile picks a unique name in the cache directory, so two confirms never
            // write to the same file.
            File file = File.createTempFile("signature", AppConstant.EXTENSION_PNG, getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 is ignored, and the format keeps the
                // transparent background.
                signature.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally, so a failed compress does not leave the stream open. The
                // exception still reaches the catch below.
                out.close();
            }

            Intent result = new Intent();
            if (extraBundle != null) {
                // The bundle's entries are copied first, so the path put next wins if the bundle
                // holds a key with the same name.
                result.putExtras(extraBundle);
            }
            result.putExtra("SignatureDialog.SIGNATURE_FILE_PATH", file.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), e.getMessage());
        }
    }

    private SignaturePad.OnSignedListener onSignedListener = new SignaturePad.OnSignedListener() {
        @Override
        public void onStartSigning() {
        }

        @Override
        public void onSigned() {
            // With the check off, any signed callback enables confirm. With it on, the bitmap is
            // scanned for a pixel that is not fully transparent, so a stroke that left no visible
            // pixels keeps confirm disabled.
            isSigned = !isCheckSignedRequired || SignatureUtils.signatureIsDrawn(signaturePad.getTransparentSignatureBitmap());
            updateConfirmButton();
        }

        @Override
        public void onClear() {
            isSigned = false;
            updateConfirmButton();
        }
    };

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so confirm follows the name field while it is typed.
            updateConfirmButton();
        }
    };
}
