/*
 * Gson model of one page of jobs: success and error come from BaseResponse, the jobs from data,
 * and hasMoreData tells the caller whether another page follows.
 */
package dev.ralvilin.api.model.customresponse;

import com.google.gson.annotations.SerializedName;

import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.response.BaseResponse;

import java.util.List;

/**
 * One page of jobs.
 */
public class PacJobList extends BaseResponse {
    @SerializedName("data")
    List<PacJob> data;
    /**
     * Both the snake_case and camelCase keys are accepted; when neither is present the flag reads
     * false.
     */
    @SerializedName(value = "has_more_data", alternate = {"hasMoreData"})
    boolean hasMoreData;

    public List<PacJob> getData() {
        return data;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }
}
