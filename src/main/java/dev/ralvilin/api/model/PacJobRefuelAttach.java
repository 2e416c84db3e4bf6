package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A refuel photo. Type 1 is the mileage, 2 the station monitor and 3 the receipt slip.
 */
@Parcel
public class PacJobRefuelAttach {
    @SerializedName("id")
    int id;
    /**
     * Stored as sent. A type outside 1 to 3 is kept, not rejected.
     */
    @SerializedName("type")
    int type;
    /**
     * Relative URL, file name included.
     */
    @SerializedName("path")
    String path;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
