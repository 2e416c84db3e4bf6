package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class UserServer {
    /**
     * The domain that replaces {DOMAIN} in the API_SERVER template.
     */
    @SerializedName("user_server_url")
    String userServerUrl;

    /**
     * Null when the response has no user_server_url key.
     */
    public String getUserServerUrl() {
        return userServerUrl;
    }
}
