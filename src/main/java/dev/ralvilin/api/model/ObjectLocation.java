/*
 * Holds one location string read by Gson from the location key; it has no setter.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class ObjectLocation {
    /**
     * "lat,lng".
     */
    @SerializedName("location")
    String location;

    public String getLocation() {
        return location;
    }
}
