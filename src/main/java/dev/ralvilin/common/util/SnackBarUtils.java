/*
 * Shows styled snackbars anchored to the activity's content view. The last one shown is kept in a
 * static field so that dismissSnackBar and isSnackShown act on it. Each show method replaces that
 * field, so earlier snackbars can no longer be dismissed here. Styling is applied to the
 * snackbar's view and text after show is called.
 */
package dev.ralvilin.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import dev.ralvilin.R;

/**
 * <p>
 *     Utility class for managing snack bar.
 * </p>
 */
public class SnackBarUtils {

    /**
     * Holds only the most recently shown snackbar; it stays null until one is shown.
     */
    private static Snackbar snack;


    public static void showSnackBar(Activity activity, String message) {
        showSnackBar(activity, message, Snackbar.LENGTH_LONG);
    }

    /**
     * type is passed to Snackbar.make as its duration, for example Snackbar.LENGTH_LONG, which the
     * two-argument overload uses.
     */
    public static void showSnackBar(Activity activity, String message, int type) {
        snack = Snackbar.make(activity.findViewById(android.R.id.content), message, type);
        snack.show();
        View view = snack.getView();
        view.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        TextView tv = (TextView)view.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        // The pixel value converted from 6 dp is what setTextSize receives.
        tv.setTextSize(AppUtils.convertDpToPx(activity, 6));
        tv.setTextColor(Color.WHITE);
    }

    public static void showErrorSnackBar(Activity activity, String message) {
        snack = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snack.show();
        View view = snack.getView();
        view.setBackgroundColor(activity.getResources().getColor(R.color.red_dark));
        TextView tv = (TextView)view.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(Color.WHITE);
        // Appends " !" to the message that make already placed in the text view.
        tv.setText(tv.getText().toString().concat(" !"));

    }


    public static void showSnackBarWithOnClick(Activity activity, String message, View.OnClickListener onClickListener) {
        // The action label is always "ACTION", and onClickListener runs when it is tapped.
        snack = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("ACTION", onClickListener);
        snack.show();
        View view = snack.getView();
        view.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        TextView tv = (TextView)view.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(Color.WHITE);
    }

    public static void dismissSnackBar() {
        if (snack != null)
            snack.dismiss();
    }

    /**
     * Returns false when no snackbar has been shown yet.
     */
    public static boolean isSnackShown()
    {
        if (snack != null)
        {
            return snack.isShown();
        }
        return false;
    }

}
