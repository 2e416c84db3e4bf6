/*
 * One break point of a job, read by Gson and written into a Parcel by the PacJobDirection wrapper,
 * which sets these package-private fields directly.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * One break point; carried by the PacJobDirection wrapper.
 */
@Parcel
public class PacJobDirectionList {
    @SerializedName("direction_id")
    int directionId;
    /**
     * The position of this point within the job's list.
     */
    @SerializedName("direction_list_order")
    int directionListOrder;
    /**
     * 1 once checked in, else 0.
     */
    @SerializedName("direction_check_in")
    int directionCheckIn;
    @SerializedName("direction_latlng")
    String directionLatLng;
    @SerializedName("direction_address")
    String directionAddress;

    public int getDirectionId() {
        return directionId;
    }

    public int getDirectionListOrder() {
        return directionListOrder;
    }

    public int getDirectionCheckIn() {
        return directionCheckIn;
    }

    /**
     * The only setter here, so the check-in flag is the one value callers can change after
     * parsing; a changed value is also what the wrapper writes.
     */
    public void setDirectionCheckIn(int directionCheckIn) {
        this.directionCheckIn = directionCheckIn;
    }

    public String getDirectionLatLng() {
        return directionLatLng;
    }

    public String getDirectionAddress() {
        return directionAddress;
    }
}
