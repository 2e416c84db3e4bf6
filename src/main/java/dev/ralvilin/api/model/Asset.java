package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * An asset (vehicle group) offered by the vehicle filter; id -1 stands for "all".
 */
public class Asset {
    @SerializedName("asset_id")
    int assetId;
    @SerializedName("asset_name")
    String assetName;

    public int getAssetId() {
        return assetId;
    }

    /**
     * Lets an entry such as the id -1 "all" choice be built in code, as well as parsed by Gson.
     */
    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }
}
