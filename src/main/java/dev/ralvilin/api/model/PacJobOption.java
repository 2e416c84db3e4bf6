/*
 * Record for one configuration entry tied to pac_id: a key, a flag and a numeric status. Gson
 * parses it, and its wrapper class passes it through Parcels.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class PacJobOption {

    /**
     * These string values are what configKey and configFlag hold when they match. The flag whose
     * constant name says SHIPPING holds AFTER_DELIVERY.
     */
    public static final String CONFIG_KEY_CONFIRM_CLOSING_ZONE = "CONFIRM_CLOSING";
    public static final String CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_RECEIVE = "AFTER_RECEIVE";
    public static final String CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_SHIPPING = "AFTER_DELIVERY";


    public static final String CONFIG_KEY_SATISFACTION = "SATISFACTION";
    public static final String CONFIG_KEY_STANDARD_SHIPPING = "STANDARD_SHIPPING";
    public static final String CONFIG_KEY_UPDATE_POI_SHIPPING = "UPDATE_POI_SHIPPING";

    /**
     * Compare configStatus with these values. A config_status missing from the JSON leaves 0,
     * which equals STATUS_DISABLED.
     */
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_ENABLED = 1;


    @SerializedName(value = "id")
    int id;
    @SerializedName(value = "pac_id")
    int pacId;
    @SerializedName(value = "config_key")
    String configKey;
    @SerializedName(value = "config_flag")
    String configFlag;
    @SerializedName(value = "config_status")
    int configStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigFlag() {
        return configFlag;
    }

    public void setConfigFlag(String configFlag) {
        this.configFlag = configFlag;
    }

    public int getConfigStatus() {
        return configStatus;
    }

    public void setConfigStatus(int configStatus) {
        this.configStatus = configStatus;
    }
}
