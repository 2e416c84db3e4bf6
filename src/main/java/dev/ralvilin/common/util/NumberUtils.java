package dev.ralvilin.common.util;

import android.content.Context;

import java.text.NumberFormat;

/**
 * Keeps a number format for the locale the app started in, set up once by the Application.
 */
public class NumberUtils {

    private static NumberFormat numberFormat;

    /**
     * Call before numberFormat is used. A later locale change is not picked up until this runs
     * again.
     */
    public static void initial(Context context) {
        numberFormat = NumberFormat.getInstance(context.getResources().getConfiguration().locale);
    }
}
