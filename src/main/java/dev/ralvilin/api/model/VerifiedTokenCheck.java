/*
 * Gson reads the server's matched flag into a primitive boolean, which stays false when the key is
 * absent.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class VerifiedTokenCheck {
    @SerializedName("matched")
    boolean matched;

    public boolean isMatched() {
        return matched;
    }
}
