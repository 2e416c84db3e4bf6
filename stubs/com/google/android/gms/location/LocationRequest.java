// Stand-in for Play services' LocationRequest: keeps the update interval that the fused location
// stand-in passes to the platform LocationManager; priority and fastest interval are only
// accepted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // The priority is ignored here, whereas Play services keeps it.
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
