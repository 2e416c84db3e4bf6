/*
 * Builds a signature pad dialog with an optional name field, a full-screen button, and Confirm,
 * Clear and Cancel buttons. The dialog is built once in the constructor, but the button references
 * exist only after show(), which starts Confirm disabled. Confirm is then enabled by the pad's
 * signed listener and the name text watcher according to isCheckSignedRequired and
 * isSignatureNameRequired, and disabled again when the pad is cleared. Confirm hands the
 * transparent bitmap, the name text and the extra bundle to the accept listener and resets the
 * fields. The full-screen button cancels this dialog and starts SignatureFullScreenActivity for a
 * result with the flags, title and extras.
 */
package dev.ralvilin.plugin.signature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;

public class SignatureDialog {

    private AppCompatActivity activity;
    private SignaturePad signaturePad;
    private EditText signatureName;
    private OnAcceptSignatureListeners onAcceptSignatureListeners;
    private AlertDialog alertDialog;
    private ImageButton btnSignatureFullScreen;
    private TextView signatureTitle;
    /**
     * Both are null until show() fetches them from the shown dialog.
     */
    private Button btnClear,btnConfirm;

    private boolean isSignatureNameEnabled = true;//by default
    private boolean isSignatureNameRequired = true;//by default
    private boolean isCheckSignedRequired = true;//by default
    /**
     * Applied once in initialDialog; later changes go through setCanceledOnTouchOutside, which
     * also updates the built dialog.
     */
    private boolean canceledOnTouchOutside = false;//by default
    /**
     * Extras passed unchanged to onAccept and to the full-screen activity; the three-argument
     * constructor replaces this bundle, putExtraBundle merges into it.
     */
    private Bundle extraBundle = new Bundle();
    private OnOneClickListener onClickFullScreen = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // This dialog is cancelled before the activity starts; the pad strokes are not carried
            // over, only the flags, title text and extras in the bundle, with request code 153.
            alertDialog.cancel();

            Bundle fullScreenBundle = new Bundle();
            fullScreenBundle.putBoolean("SignatureDialog.IS_SIGNATURE_NAME_ENABLE",isSignatureNameEnabled);
            fullScreenBundle.putBoolean("SignatureDialog.IS_SIGNATURE_NAME_REQUIRED",isSignatureNameRequired);
            fullScreenBundle.putBoolean("SignatureDialog.IS_CHECK_SIGNED_REQUIRED",isCheckSignedRequired);
            fullScreenBundle.putString("SignatureDialog.SIGNATURE_TITLE",signatureTitle.getText().toString());
            fullScreenBundle.putBundle("SignatureDialog.EXTRA_BUNDLE",extraBundle);

            AppUtils.startNewActivityWithResult(activity, SignatureFullScreenActivity.class, fullScreenBundle, 153);
        }
    };

    private TextWatcher defaultTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only acts when a name is required. For example after a signature, typing "Ann"
            // enables Confirm and erasing it disables it again; a name typed before signing leaves
            // Confirm disabled until onSigned runs.
            if(btnConfirm!=null && isSignatureNameRequired) {
                if(TextUtils.isEmpty(s.toString())){
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_light_nodisable));
                } else if (isSigned && !TextUtils.isEmpty(s.toString())) {
                    isSigned = true;
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.white));
                }
            }
        }
    };
    /**
     * Whether this dialog's pad holds a signature.
     */
    private boolean isSigned = false;
    private SignaturePad.OnSignedListener defaultOnSignedListeners = new SignaturePad.OnSignedListener() {

        @Override
        public void onStartSigning() {}

        @Override
        public void onSigned() {
            // Runs the check on a worker thread and posts every view change back with
            // runOnUiThread, because views may only be touched on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With the check turned off, any stroke counts as a signature; a required name
                    // must still be filled in before confirm is enabled.
                    if (!isCheckSignedRequired) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (btnConfirm != null && (!isSignatureNameRequired || !TextUtils.isEmpty(signatureName.getText().toString()))) {
                                    btnConfirm.setEnabled(true);
                                    btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.white));
                                }
                                isSigned = true;
                            }
                        });
                        return;
                    }

                    // If this check returns false nothing changes: Confirm stays as it was and
                    // isSigned keeps its value.
                    if (SignatureUtils.signatureIsDrawn(signaturePad.getTransparentSignatureBitmap())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSignatureNameRequired) {
                                    if (!TextUtils.isEmpty(signatureName.getText().toString())) {
                                        if (btnConfirm != null) {
                                            btnConfirm.setEnabled(true);
                                            btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.white));
                                        }
                                    } else {
                                        // Signed but with a required name empty, an error is shown
                                        // on the name field; since isSigned becomes true below,
                                        // the text watcher enables Confirm once a name is typed.
                                        signatureName.setError(activity.getString(R.string.hint_signature_name));
                                    }
                                } else {
                                    if (btnConfirm != null) {
                                        btnConfirm.setEnabled(true);
                                        btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.white));
                                    }
                                }
                                isSigned = true;
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onClear() {
            // Clearing resets the signed state, so Confirm needs a new signature before it can be
            // enabled again; this handler uses btnConfirm and so relies on show() having run.
            isSigned = false;
            btnConfirm.setEnabled(false);
            btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_light_nodisable));
        }
    };

    public SignatureDialog(AppCompatActivity activity,OnAcceptSignatureListeners onAcceptSignatureListeners) {
        this(activity,onAcceptSignatureListeners,null);
    }

    public SignatureDialog(AppCompatActivity activity) {
        this(activity,null);
    }

    public SignatureDialog(AppCompatActivity activity,OnAcceptSignatureListeners onAcceptSignatureListeners,Bundle extraBundle) {

        this.activity = activity;
        this.onAcceptSignatureListeners = onAcceptSignatureListeners;
        // A null extraBundle keeps the empty default, so the later puts and reads never see null.
        if(extraBundle != null) {
            this.extraBundle = extraBundle;
        }
        this.initialDialog();
    }

    private void initialDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_signature, null);
        signaturePad = (SignaturePad) view.findViewById(R.id.signature_pad);
        signatureName = (EditText) view.findViewById(R.id.signature_name);
        signatureTitle = (TextView) view.findViewById(R.id.titleSignature);
        btnSignatureFullScreen = (ImageButton) view.findViewById(R.id.btnSignatureFullScreen);

        // The pad height is a quarter of SignatureUtils.getScreenHeight, e.g. 1920 gives 480 px;
        // the float is truncated to an int below.
        final float heightSignature = (SignatureUtils.getScreenHeight(activity)/4);
        final LinearLayout.LayoutParams paramsSignaturePad = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Float.valueOf(heightSignature).intValue());
        // Margins are given in dp and converted to pixels for the current display.
        paramsSignaturePad.topMargin = SignatureUtils.convertDpToPx(activity,2);
        paramsSignaturePad.leftMargin = SignatureUtils.convertDpToPx(activity,10);
        paramsSignaturePad.rightMargin = SignatureUtils.convertDpToPx(activity,10);
        signaturePad.setLayoutParams(paramsSignaturePad);

        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(activity.getString(R.string.signature_confirm), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                if (onAcceptSignatureListeners != null) {
                    onAcceptSignatureListeners.onAccept(signaturePad.getTransparentSignatureBitmap(true),signatureName.getText().toString(),extraBundle);
                }
                // Resetting the pad and name lets the same instance be shown again empty.
                if (signaturePad != null) {
                    signaturePad.clear();
                }
                if (signatureName != null) {
                    signatureName.setText(null);
                }
                dialog.dismiss();
            }
        });
        // Placeholder only: show() replaces this button's click handler after the dialog exists,
        // so pressing Clear wipes the pad without closing the dialog.
        dialogBuilder.setNeutralButton(activity.getString(R.string.signature_clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialogBuilder.setNegativeButton(activity.getString(R.string.signature_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (signaturePad != null) {
                    signaturePad.clear();
                }
                if (signatureName != null) {
                    signatureName.setText(null);
                }
                dialog.cancel();
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // Listeners are attached once here, before any show, and stay for the life of this
        // instance.
        signatureName.addTextChangedListener(defaultTextWatcher);
        signaturePad.setOnSignedListener(defaultOnSignedListeners);
        btnSignatureFullScreen.setOnClickListener(onClickFullScreen);
    }

    public OnAcceptSignatureListeners getOnAcceptSignatureListeners() {
        return onAcceptSignatureListeners;
    }

    public void setOnAcceptSignatureListeners(OnAcceptSignatureListeners onAcceptSignatureListeners) {
        this.onAcceptSignatureListeners = onAcceptSignatureListeners;
    }

    /**
     * Buttons can only be fetched from a shown AlertDialog, so each call looks them up again and
     * resets Confirm to disabled.
     */
    public void show(){
        alertDialog.show();
        btnConfirm = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.button_dialog_theme));
        btnClear = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        btnClear.setBackground(activity.getResources().getDrawable(R.drawable.button_dialog_red));
        btnClear.setTextColor(activity.getResources().getColor(android.R.color.white));
        btnConfirm.setEnabled(false);
        btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_light_nodisable));
        // Replacing the neutral button's handler on the view stops the dialog from closing when
        // Clear is pressed.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
    }

    public void dismiss(){
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }

    public void cancel(){
        if(alertDialog != null){
            alertDialog.cancel();
        }
    }

    public boolean isSignatureNameEnabled() {
        return isSignatureNameEnabled;
    }

    /**
     * Stored only in the view; the full-screen handler reads the title back from it.
     */
    public void setSignatureTitle(String title){
        if(signatureTitle != null){
            signatureTitle.setText(title);
        }
    }

    /**
     * Hiding the field leaves isSignatureNameRequired unchanged, so a hidden but required name
     * still keeps Confirm disabled.
     */
    public void setSignatureNameEnabled(boolean signatureNameEnabled) {
        isSignatureNameEnabled = signatureNameEnabled;
        if(signatureName != null){
            signatureName.setVisibility(isSignatureNameEnabled?View.VISIBLE:View.GONE);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if(alertDialog != null){
            alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /**
     * Read only when the text watcher or signed listener fires, so a change takes effect at the
     * next keystroke or signature.
     */
    public void setSignatureNameRequired(boolean signatureNameRequired) {
        isSignatureNameRequired = signatureNameRequired;
    }

    /**
     * Merges into the current extras; keys in the given bundle overwrite keys already present.
     */
    public void putExtraBundle(Bundle extraBundle) {
        if(extraBundle != null) {
            this.extraBundle .putAll(extraBundle);
        }
    }
}
