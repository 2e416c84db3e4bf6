package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class SignaturePath {
    /**
     * Relative to the server address.
     */
    @SerializedName("path")
    String path;

    /**
     * Null when the response has no path key.
     */
    public String getPath() {
        return path;
    }
}
