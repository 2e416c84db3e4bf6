package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * The address of a position and the nearest point of interest.
 */
public class CurrentAddress {
    /**
     * Null when the JSON lacks the key, because Gson leaves missing fields unset.
     */
    @SerializedName("address")
    Address address;
    @SerializedName("poi")
    Poi poi;

    public Address getAddress() {
        return address;
    }

    public Poi getPoi() {
        return poi;
    }

    public static class Address {
        @SerializedName("short_address")
        String shortAddress;

        public String getShortAddress() {
            return shortAddress;
        }
    }

    /**
     * Also held by RealTimeData, whose wrapper carries these fields.
     */
    @Parcel
    public static class Poi {
        @SerializedName("name")
        String name;
        @SerializedName("latlng")
        String latlng;
        /**
         * In metres.
         */
        @SerializedName("distance")
        double distance;

        public String getName() {
            return name;
        }

        public String getLatlng() {
            return latlng;
        }

        public double getDistance() {
            return distance;
        }
    }
}
