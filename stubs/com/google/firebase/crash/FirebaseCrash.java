// Stand-in for Firebase Crash Reporting's FirebaseCrash: nothing is collected, so the switch does
// nothing.
package com.google.firebase.crash;

public class FirebaseCrash {

    public static void setCrashCollectionEnabled(boolean enabled) {
    }
}
