// Stand-in for Google Maps' UiSettings: the stand-in map has no gestures, compass or toolbar, so
// the switches do nothing.
package com.google.android.gms.maps;

public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
