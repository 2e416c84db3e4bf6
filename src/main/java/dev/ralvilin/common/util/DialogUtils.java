/*
 * Static helpers that show progress, alert, confirm, two-button and picker dialogs. One progress
 * dialog and one alert-style dialog are tracked in static fields. Each show call overwrites its
 * field, so dismiss and visibility checks act on the most recent dialog. Alert-style buttons use
 * the nested OnOneClickListener, which ignores further taps while one is being handled; a null
 * listener is replaced by one that cancels the dialog. Pickers open at the current date or time
 * and write the chosen value into a TextView.
 */
package dev.ralvilin.common.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogUtils {

    /**
     * Null when no progress dialog is tracked.
     */
    static ProgressDialog mProgressDialog;
    /**
     * Shared by every alert, confirm and two-button dialog; a new show replaces the reference
     * without dismissing the previous dialog.
     */
    private static AlertDialog dialog;

    public static void showProgressDialog(final Context context, final String title,
                                          final String message,
                                          final boolean cancelable) {
        showProgressDialog(context, title, message, null, cancelable);
    }

    public static void showProgressDialog(final Context context, final String title,
                                          final String message, final Drawable drawable,
                                          final boolean cancelable) {
        // Only an Activity that is not finishing gets a dialog; any other Context shows nothing
        // and leaves the current progress dialog in place.
        if (context instanceof Activity
                && !((Activity) context).isFinishing()) {
            // A new progress dialog replaces the previous one, which is dismissed first.
            dismissProgressDialog();
            // The fourth argument makes the progress indeterminate.
            mProgressDialog = ProgressDialog.show(context, title, message, true);
            mProgressDialog.setIcon(drawable);
            mProgressDialog.setCancelable(cancelable);
        }
    }

    /**
     * Reports whether a dialog is tracked, not whether it is on screen; one closed by other means
     * still counts until dismissProgressDialog clears the field.
     */
    public static boolean isProgressDialogVisible() {
        return mProgressDialog != null;
    }

    public static void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so isProgressDialogVisible turns false.
        mProgressDialog = null;
    }

    public static void setProgressDialogMessage(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    public static boolean isAlertOrConfirmDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public static void dismissAlertOrConfirmDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void showAlertDialog(final Context context, final String title, final String message) {
        showAlertDialog(context, title, message, null);
    }

    public static void showAlertDialog(final Context context, final String title,
                                       final String message, OnOneClickListener listener) {

        // The default button action just cancels the dialog.
        if (listener == null) {
            listener = new OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton("Ok", listener);

        // The message is rendered as HTML only when it contains both <html> and </html>; API 24
        // and later use FROM_HTML_MODE_COMPACT, older versions use the single-argument form.
        if (BeanUtils.isNotNull(message) && message.contains("<html>") && message.contains("</html>")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
            } else {
                //noinspection deprecation
                builder.setMessage(Html.fromHtml(message));
            }
        } else {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        dialog = builder.create();
        // The back key and outside taps cannot close it, so the positive button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showAlertDialog(final Context context, final String title,
                                       final String message, final String positiveButtonLabel, OnOneClickListener listener) {

        if (listener == null) {
            listener = new OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveButtonLabel, listener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showConfirmDialog(final Context context,
                                         final String message, OnOneClickListener onPositiveClickListener,
                                         OnOneClickListener onNegativeClickListener) {
        // Shows no title, with "Confirm" and "Cancel" as the button labels.
        showConfirmDialog(context, null, message, onPositiveClickListener, onNegativeClickListener, "Confirm", "Cancel");
    }

    public static void showConfirmDialog(final Context context,
                                         final String message, OnOneClickListener onPositiveClickListener,
                                         OnOneClickListener onNegativeClickListener, String positiveLabel,
                                         String negativeLabel) {
        showConfirmDialog(context, null, message, onPositiveClickListener, onNegativeClickListener, positiveLabel,
                negativeLabel);
    }

    public static void showConfirmDialog(final Context context, final String title, final String message,
                                         OnOneClickListener onPositiveClickListener,
                                         OnOneClickListener onNegativeClickListener, String positiveLabel,
                                         String negativeLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (onPositiveClickListener == null) {
            onPositiveClickListener = new OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }

        if (onNegativeClickListener == null) {
            onNegativeClickListener = new OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(positiveLabel,
                        onPositiveClickListener)
                .setNegativeButton(negativeLabel,
                        onNegativeClickListener);

        dialog = builder.create();
        // setCancelable is not called here, so unlike the alert dialogs the back key can still
        // close this one, without calling either listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showDialog(final Context context,
                                  final String message, final String labelPos, final String labelNeg,
                                  @NonNull OnOneClickListener listener) {
        // @NonNull is not enforced at runtime, so the null check is explicit.
        if(listener == null)
            throw new NullPointerException("Action listener cannot be null");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // One listener serves both buttons; its which argument is BUTTON_POSITIVE or
        // BUTTON_NEGATIVE and tells them apart.
        builder.setMessage(message)
                .setPositiveButton(labelPos, listener)
                .setNegativeButton(labelNeg, listener);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * format is a SimpleDateFormat pattern; it is applied only when the user picks a date, so an
     * invalid pattern throws IllegalArgumentException at that point.
     */
    public static void showDatePickerDialog(Context context, final String format, final TextView textView) {
        final Calendar dateTime = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        format);
                // monthOfYear is zero-based, as Calendar.set expects, so it is passed through
                // unchanged.
                dateTime.set(year, monthOfYear, dayOfMonth);
                textView.setText(dateFormat.format(
                        dateTime.getTime()).toString());
            }

        }, dateTime.get(Calendar.YEAR), dateTime
                .get(Calendar.MONTH), dateTime
                .get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    public static void showTimePickerDialog(Context context, final TextView textView) {
        final Calendar dateTime = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay,
                                  int minute) {

                // The result is 12-hour text with an AM/PM marker; in an English locale 14:05
                // becomes 02:05 PM.
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateTime.set(Calendar.MINUTE, minute);
                textView.setText(dateFormat.format(
                        dateTime.getTime()).toString());

            }
        }, dateTime.get(Calendar.HOUR_OF_DAY), dateTime
                .get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    /**
     * Dialog-button version of the one-click guard. The first tap sets a flag and calls
     * onOneClick, and further taps are ignored until reset. Only the positive button is disabled
     * and re-enabled, and the casts mean the dialog must be an AlertDialog.
     */
    public abstract static class OnOneClickListener implements
            DialogInterface.OnClickListener {
        private DialogInterface dialogInterface;
        private boolean isViewClicked = false;
        private boolean autoReset = true;

        public OnOneClickListener() {

        }

        public OnOneClickListener(boolean autoReset) {
            this.autoReset = autoReset;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!isViewClicked) {
                try {
                    isViewClicked = true;
                    this.dialogInterface = dialog;
                    disableView();
                    onOneClick(dialog, which);
                } catch (Exception e) {
                    e.printStackTrace();
                    new Exception(e);
                } finally {
                    // Runs even if onOneClick throws, re-enabling the positive button when
                    // autoReset is true.
                    if (autoReset) reset();
                }
            }
        }

        public abstract void onOneClick(DialogInterface dialog, int which);

        public void reset() {
            isViewClicked = false;
            enableView();
        }

        public void disableView() {
            ((AlertDialog) dialogInterface)
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setEnabled(false);
            ((AlertDialog) dialogInterface)
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setClickable(false);
            ((AlertDialog) dialogInterface)
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setFocusable(false);
        }

        public void enableView() {
            ((AlertDialog) dialogInterface)
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setEnabled(true);
            ((AlertDialog) dialogInterface)
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setClickable(true);
            ((AlertDialog) dialogInterface)
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setFocusable(true);
        }
    }

}
