/*
 * Asks for a mileage as an integer in a modal AlertDialog that the constructor builds once. show()
 * opens the dialog and focuses the field half a second later, and the field's focus listener then
 * posts a request for the soft keyboard. Confirm passes the parsed value to InputMileageCallback
 * and dismisses only when parsing succeeds; otherwise an error alert appears over the dialog.
 * Cancel only dismisses.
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

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.DialogUtils;

public class InputMileageDialog {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private InputMileageCallback inputMileageCallback;
    private Button btnConfirm;
    private Button btnCancel;
    private EditText edtMileage;

    public InputMileageDialog(AppCompatActivity activity, InputMileageCallback inputMileageCallback) {
        this.activity = activity;

        this.inputMileageCallback = inputMileageCallback;

        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_input_mileage, null);

        initInstance(dialogView);

        builder.setView(dialogView);
        this.alertDialog = builder.create();
        this.alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View dialogView) {
        edtMileage = (EditText) dialogView.findViewById(R.id.edtMileage);
        if(edtMileage != null) {
            // The field is emptied only here, at construction, so text left from an earlier show
            // of the same instance is still there on the next show.
            edtMileage.setText(null);

            edtMileage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, boolean b) {
                    // Runs on any focus change, gained or lost, and posts the keyboard request to
                    // the field's queue instead of asking at once.
                    edtMileage.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edtMileage, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        }

        btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
        btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                validateAndCallback();
            }
        });

        btnCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                dismiss();
            }
        });
    }

    private void validateAndCallback() {
        String mileage = null;

        if (edtMileage != null) {
            mileage = edtMileage.getText().toString();
        }

        // Empty input, text that is not an integer, or a number that does not fit in an int shows
        // an alert and leaves the dialog open.
        int value = 0;
        try {
            // Integer.parseInt accepts a leading sign, so "1234" gives 1234 and "-5" gives -5,
            // while "12a", " 12" or a null text throws and leads to the alert below.
            value = Integer.parseInt(mileage);
        } catch (NumberFormatException e) {
            mileage = null;
        }
        if (!TextUtils.isEmpty(mileage)) {
            if (inputMileageCallback != null) {
                inputMileageCallback.onConfirm(value);
            }

            // The dialog closes only after the callback returns.
            dismiss();
        } else {
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), activity.getString(R.string.alert_please_input_mileage));
        }
    }


    public void show() {
        this.alertDialog.show();

        if (edtMileage != null) {
            // Focus is requested 500 ms after show, and gaining it fires the focus listener above,
            // which asks for the keyboard; a failure is printed and sent to Crashlytics, not
            // rethrown.
            edtMileage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        edtMileage.requestFocus();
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

    public interface InputMileageCallback {
        void onConfirm(int mileage);
    }

}
