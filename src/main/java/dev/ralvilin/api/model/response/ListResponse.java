package dev.ralvilin.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope whose data is a JSON array, mapped to a list of the requested class by the callback.
 */
public class ListResponse extends BaseResponse {
    /**
     * Elements arrive untyped: JSON objects as maps and numbers as Double.
     */
    @SerializedName("data")
    List<Object> data;

    public List<Object> getData() {
        return data;
    }
}
