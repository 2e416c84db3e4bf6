// Stand-in for Crashlytics: exceptions handed to it are not reported anywhere.
package com.crashlytics.android;

public class Crashlytics {

    /**
     * The throwable is dropped, while the real Crashlytics records it as a non-fatal report.
     */
    public static void logException(Throwable throwable) {
    }
}
