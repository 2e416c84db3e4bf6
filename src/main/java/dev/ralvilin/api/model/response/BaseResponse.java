package dev.ralvilin.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope every API answer shares: {"success": bool, "error": String, "data": ...}.
 */
public class BaseResponse {
    @SerializedName("success")
    boolean success;
    @SerializedName("error")
    String error;

    /**
     * The name is getSuccess, not isSuccess. A missing "success" key reads as false.
     */
    public boolean getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
