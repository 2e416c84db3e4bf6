// Stand-in for Play services' LocationSettingsStatusCodes (with the common codes it inherits):
// compile-time constants with the real values.
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
