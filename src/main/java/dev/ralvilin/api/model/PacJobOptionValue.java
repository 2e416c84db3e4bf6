package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * The value given to a PacJobOption for a zone. The list is also sent back as JSON, so the names
 * below are wire names both ways.
 */
@Parcel
public class PacJobOptionValue {
    /**
     * Missing ids arrive as 0, the int default, so an absent id cannot be told from an id of 0.
     */
    @SerializedName("option_id")
    int optionId;
    @SerializedName("pac_id")
    int pacId;
    @SerializedName("zone_id")
    int zoneId;
    /**
     * A PacJobStandard id for standard-shipping values.
     */
    @SerializedName("ref")
    int ref;
    /**
     * A new field only crosses a parcel once both write and read in PacJobOptionValue$$Parcelable
     * handle it, at the same position.
     */
    @SerializedName("option_value")
    String optionValue;

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }
}
