// Stand-in for Play services' LocationSettingsResult: carries the status of a settings check; no
// per-provider states are kept.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {

    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public Object getLocationSettingsStates() {
        // Always null here, unlike Play services.
        return null;
    }
}
