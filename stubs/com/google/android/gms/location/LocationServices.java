// Stand-in for Play services' LocationServices: entry points to the settings and fused location
// stand-ins.
package com.google.android.gms.location;

public class LocationServices {

    /**
     * Token for GoogleApiClient.Builder.addApi; the stand-in client needs no API registration.
     */
    public static final Object API = new Object();
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
