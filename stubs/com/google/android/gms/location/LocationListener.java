// Stand-in for Play services' location LocationListener: receives each fix the fused location
// stand-in forwards.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
