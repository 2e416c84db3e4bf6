package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * The last ENGINE_ON or ENGINE_OFF stop of a vehicle.
 */
@Parcel
public class LastPark {
    @SerializedName("park_type")
    String parkType;
    @SerializedName("time")
    String time;
    /**
     * "yyyy-MM-dd HH:mm:ss", kept as text.
     */
    @SerializedName("last_time")
    String lastTime;
    /**
     * Seconds since the stop.
     */
    @SerializedName("time_diff")
    long timeDiff;

    public String getParkType() {
        return parkType;
    }

    public String getTime() {
        return time;
    }

    public String getLastTime() {
        return lastTime;
    }

    public long getTimeDiff() {
        return timeDiff;
    }
}
