// Stand-in for Google Maps' LatLng: a latitude/longitude pair in degrees, with the public fields
// android-maps-utils reads.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given, whereas the Maps SDK clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
