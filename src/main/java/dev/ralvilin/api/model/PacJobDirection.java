/*
 * Holds the list of PacJobDirectionList break points read by Gson from direction_list; the list
 * stays null when the key is absent.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

/**
 * The break points of a multi-destination job.
 */
@Parcel
public class PacJobDirection {
    @SerializedName("direction_list")
    List<PacJobDirectionList> directionList;

    public List<PacJobDirectionList> getDirectionList() {
        return directionList;
    }
}
