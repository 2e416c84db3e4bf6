/*
 * Shows a star rating bar with a confirm button and passes the chosen rating, cut to a whole
 * number, to a callback. The constructor builds the dialog at once, so setRatingTitle, show,
 * dismiss and cancel all work right after construction. Touching outside does not close it, and
 * confirming dismisses before calling back.
 */
package dev.ralvilin.dialog;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;

public class RatingDialog {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;

    private TextView ratingTitle;
    private RatingBar ratingBar;
    private Button btnConfirm;

    private OnRatingConfirmed onRatingConfirmed;

    public interface OnRatingConfirmed {
        void onConfirm(int rating);
    }

    public RatingDialog(AppCompatActivity activity, OnRatingConfirmed onRatingConfirmed) {
        this.activity = activity;
        this.onRatingConfirmed = onRatingConfirmed;
        initialDialog();
    }

    private void initialDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_rating, null);
        initInstance(view);
        builder.setView(view);

        alertDialog = builder.create();
        // Only outside touches are blocked; the dialog stays cancelable by other means such as the
        // back button.
        alertDialog.setCanceledOnTouchOutside(false);

    }

    private void initInstance(View view) {

        ratingTitle = (TextView) view.findViewById(R.id.ratingTitle);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The same view is reused, so the bar keeps its last value for the next show.
                dismiss();
                if (onRatingConfirmed != null) {
                    // Stays 0 if the bar was not found in the layout.
                    int rating = 0;
                    if (ratingBar != null) {
                        // The float rating is truncated toward zero, so 3.5 stars is reported as
                        // 3.
                        rating = Double.valueOf(ratingBar.getRating()).intValue();
                    }
                    onRatingConfirmed.onConfirm(rating);
                }
            }
        });

    }

    /**
     * The title view exists from construction, so this can be called before or after show().
     */
    public void setRatingTitle(String title) {
        if (ratingTitle != null) {
            ratingTitle.setText(title);
        }
    }

    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

}
