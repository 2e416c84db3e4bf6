/*
 * Gson model of one page of refuels: success and error come from BaseResponse, the refuels from
 * data, and hasMoreData tells the caller whether another page follows.
 */
package dev.ralvilin.api.model.customresponse;

import com.google.gson.annotations.SerializedName;

import dev.ralvilin.api.model.PacJobRefuel;
import dev.ralvilin.api.model.response.BaseResponse;

import java.util.List;

/**
 * One page of refuels.
 */
public class PacJobRefuelList extends BaseResponse {
    /**
     * Stays null when the answer has no data key.
     */
    @SerializedName("data")
    List<PacJobRefuel> data;
    @SerializedName(value = "has_more_data", alternate = {"hasMoreData"})
    boolean hasMoreData;

    public List<PacJobRefuel> getData() {
        return data;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }
}
