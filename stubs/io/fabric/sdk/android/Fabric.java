// Stand-in for Fabric: there is no kit to start, so with() does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Unlike this void stub, Fabric's with() returns a Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
