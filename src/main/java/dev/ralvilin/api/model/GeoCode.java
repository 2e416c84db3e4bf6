/*
 * Holds a geocoded short address in two forms, read by Gson from short_address and
 * short_address_en.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class GeoCode {
    @SerializedName("short_address")
    String shortAddress;
    @SerializedName("short_address_en")
    String shortAddressEn;

    public String getShortAddress() {
        return shortAddress;
    }

    public String getShortAddressEn() {
        return shortAddressEn;
    }
}
