// Stand-in for MagicalCamera's MagicalCamera: only the JPEG format constant is used.
package com.frosquivel.magicalcamera;

import android.graphics.Bitmap;

public class MagicalCamera {

    public static final Bitmap.CompressFormat JPEG = Bitmap.CompressFormat.JPEG;
}
