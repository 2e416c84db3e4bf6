package dev.ralvilin.plugin.signature;

import android.content.Context;
import android.graphics.Bitmap;

import dev.ralvilin.common.util.AppUtils;

/**
 * Helpers for the signature screens.
 */
public class SignatureUtils {

    /**
     * True when any pixel of the (transparent background) signature bitmap is not fully
     * transparent. Reads one row at a time, so it may run on a worker thread.
     */
    public static boolean signatureIsDrawn(Bitmap signature) {
        int width = signature.getWidth();
        int[] row = new int[width];
        // A bitmap of height 0 has no rows and returns false.
        for (int y = 0; y < signature.getHeight(); y++) {
            signature.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                // >>> 24 leaves the alpha byte as 0..255. Example: 0x01000000 has alpha 1 and
                // counts as drawn.
                if ((pixel >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int convertDpToPx(Context context, int size) {
        return AppUtils.convertDpToPx(context, size);
    }
}
