// Stand-in for MagicalCamera's PictureUtils: scales a photo so its longer side equals the given
// size (it may enlarge).
package com.frosquivel.magicalcamera.Utilities;

import android.graphics.Bitmap;

public class PictureUtils {

    public static Bitmap resizePhoto(Bitmap photo, float maxSize, boolean filter) {
        float ratio = maxSize / Math.max(photo.getWidth(), photo.getHeight());
        return Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * ratio), Math.round(photo.getHeight() * ratio), filter);
    }
}
