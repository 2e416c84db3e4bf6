/*
 * Extends BaseResponse with the asset list under data and a show-all flag.
 */
package dev.ralvilin.api.model.customresponse;

import com.google.gson.annotations.SerializedName;

import dev.ralvilin.api.model.Asset;
import dev.ralvilin.api.model.response.BaseResponse;

import java.util.List;

/**
 * Envelope of map/getAssetList. canShowAll allows the "all" entry in the filter.
 */
public class AssetList extends BaseResponse {
    @SerializedName("data")
    List<Asset> data;
    /**
     * alternate lets Gson accept either can_show_all or canShowAll; when neither key appears, the
     * flag stays false and the list stays null.
     */
    @SerializedName(value = "can_show_all", alternate = {"canShowAll"})
    boolean canShowAll;

    public List<Asset> getData() {
        return data;
    }

    public boolean isCanShowAll() {
        return canShowAll;
    }
}
