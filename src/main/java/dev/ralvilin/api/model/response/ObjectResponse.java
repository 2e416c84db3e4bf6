package dev.ralvilin.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope whose data is left untyped; the callback maps it to the requested class.
 */
public class ObjectResponse extends BaseResponse {
    /**
     * Declared as Object, so Gson yields a map for a JSON object and Double for a number.
     */
    @SerializedName("data")
    Object data;

    public Object getData() {
        return data;
    }
}
