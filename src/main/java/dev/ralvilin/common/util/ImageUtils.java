package dev.ralvilin.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;

import dev.ralvilin.common.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: save to a file, load from a file, scale and rotate.
 */
public class ImageUtils {

    public interface OnImageGeneratedListeners {
        void onImageGenerated(String path);
    }

    /**
     * Writes the bitmap to targetPath at full quality and hands the written path to the listener.
     * A path without the format's extension gets it appended. The file is passed to the media
     * scanner so pictures saved under DCIM show up in the gallery.
     */
    public static void saveImageFile(Context context, String targetPath, Bitmap bitmap,
                                     Bitmap.CompressFormat format, OnImageGeneratedListeners listeners) throws IOException {
        // Every format but PNG, WEBP included, gets the JPG extension.
        String extension = format == Bitmap.CompressFormat.PNG ? AppConstant.EXTENSION_PNG : AppConstant.EXTENSION_JPG;
        // endsWith is case-sensitive, so a differently cased extension gets the extension appended
        // again.
        String path = targetPath.endsWith(extension) ? targetPath : targetPath + extension;

        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            // The mkdirs result is not checked. A failure shows up as FileNotFoundException on the
            // next line.
            file.getParentFile().mkdirs();
        }

        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // PNG is lossless and ignores the quality value of 100.
            if (!bitmap.compress(format, 100, outputStream)) {
                throw new IOException("Cannot write image " + path);
            }
            outputStream.flush();
        } finally {
            // Closed even when compress fails. A partly written file is not deleted.
            outputStream.close();
        }

        // The scan runs asynchronously, so the listener may be called before the gallery sees the
        // file.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);

        if (listeners != null) {
            listeners.onImageGenerated(path);
        }
    }

    /**
     * Returns null when the file is missing or is not an image.
     */
    public static Bitmap getBitmapFromFilePath(Context context, File file) {
        if (file == null || !file.exists())
            return null;

        // decodeFile returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Scales the bitmap down to newHeight dp, keeping its aspect ratio. A bitmap that is not
     * taller than that is returned as it is, and a null bitmap gives null.
     */
    public static Bitmap scaleDownBitmap(Context context, Bitmap bitmap, int newHeight) {
        if (bitmap == null)
            return null;

        float density = context.getResources().getDisplayMetrics().density;
        // 100 dp at density 2 gives 200 px.
        int height = (int) (newHeight * density);
        if (height >= bitmap.getHeight())
            return bitmap;

        // Keeps the aspect ratio: 800x600 scaled to height 200 gives width 266.
        int width = (int) (height * bitmap.getWidth() / (double) bitmap.getHeight());

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For a rotation that changes nothing, createBitmap may return source itself instead of a
        // copy.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
