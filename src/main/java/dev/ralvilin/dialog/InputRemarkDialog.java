/*
 * Collects a free-text remark in a modal AlertDialog that the constructor builds once; the owner
 * can set an optional title and starting text. show() opens the dialog and focuses the field after
 * half a second, and the field's focus listener then asks for the soft keyboard. Save passes the
 * field's text to InputRemarkCallback without any check, so an empty string is passed too, and
 * then dismisses; cancel only dismisses.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;

public class InputRemarkDialog {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    /**
     * Package-private, unlike the other fields, and read when save is pressed; a null callback
     * makes save only close the dialog.
     */
    InputRemarkCallback inputRemarkCallback;
    private Button btnSave;
    private Button btnCancel;
    private EditText edtRemark;
    private TextView txtRemarkTitle;

    public InputRemarkDialog(AppCompatActivity activity, InputRemarkCallback inputRemarkCallback) {
        this.activity = activity;

        this.inputRemarkCallback = inputRemarkCallback;

        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_input_remark, null);

        initInstance(dialogView);

        builder.setView(dialogView);
        this.alertDialog = builder.create();
        this.alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View dialogView) {
        txtRemarkTitle = (TextView) dialogView.findViewById(R.id.inputRemarkTitle);
        edtRemark = (EditText) dialogView.findViewById(R.id.edtRemark);
        if(edtRemark != null) {
            // Emptied only when the dialog is built; setExistRemark sets or resets the text later.
            edtRemark.setText(null);

            // Fires on both gaining and losing focus; the keyboard request is posted to run after
            // the current event.
            edtRemark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, boolean b) {
                    edtRemark.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edtRemark, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        }

        btnSave = (Button) dialogView.findViewById(R.id.btnSave);
        btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                String remark = null;

                if (edtRemark != null) {
                    remark = edtRemark.getText().toString();
                }

                if (inputRemarkCallback != null) {
                    // The callback runs before dismiss and gets null only when the field view was
                    // not found.
                    inputRemarkCallback.onConfirmed(remark);
                }

                dismiss();
            }
        });

        btnCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Does nothing when the layout has no title view.
     */
    public void setInputRemarkTitle(String title) {
        if (txtRemarkTitle != null) {
            txtRemarkTitle.setText(title);
        }
    }

    /**
     * Replaces the field text and, for non-empty text, puts the cursor at its end, so "ok" places
     * it at position 2.
     */
    public void setExistRemark(String remark) {
        if (this.edtRemark != null) {
            this.edtRemark.setText(remark);
            if(!TextUtils.isEmpty(remark)) {
                this.edtRemark.setSelection(remark.length());
            }
        }
    }

    public void show() {
        this.alertDialog.show();

        if (edtRemark != null) {
            // After 500 ms the field is focused, which fires the focus listener above and so the
            // keyboard request; any failure is printed and logged to Crashlytics.
            edtRemark.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        edtRemark.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();

                        Crashlytics.logException(e);
                    }
                }
            }, 500);
        }
    }

    public void dismiss() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (this.alertDialog != null) {
            this.alertDialog.cancel();
        }
    }

    public interface InputRemarkCallback {
        void onConfirmed(String remark);
    }
}
