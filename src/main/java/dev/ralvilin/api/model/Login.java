/*
 * Gson target for the login reply: top-level token and api strings, plus a nested user_data object
 * mapped into UserData, all exposed read-only through getters.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class Login {
    @SerializedName(value = "api")
    private String api;
    @SerializedName(value = "token")
    private String token;
    @SerializedName(value = "user_data")
    private UserData userData;

    public String getToken() {
        return token;
    }

    public UserData getUserData() {
        return userData;
    }

    /**
     * Non-static inner class holding the user_data fields. Each field maps to its JSON key through
     * the annotation, so renaming a Java field does not change what it reads.
     */
    public class UserData {

        @SerializedName(value = "user_group_id")
        private String userGroupId;
        @SerializedName(value = "user_name")
        private String name;
        @SerializedName(value = "zone_name")
        private String zoneName;
        @SerializedName(value = "user_username")
        private String username;
        /**
         * Primitive fields keep 0 or false when their key is missing from the JSON. An objectId of
         * 0 therefore cannot be told apart from an absent one.
         */
        @SerializedName(value = "object_id")
        private int objectId;
        @SerializedName(value = "object_license_plate")
        private String objectLicensePlate;
        @SerializedName(value = "is_pacjob_user")
        private boolean isPacjobUser;
        @SerializedName(value = "is_vendor_user")
        private boolean isVendorUser;
        @SerializedName(value = "verified_token")
        private String verifiedToken;

        public String getUsername() {
            return username;
        }

        public String getUserGroupId() {
            return userGroupId;
        }

        public String getName() {
            return name;
        }

        public String getZoneName() {
            return zoneName;
        }

        public int getObjectId() {
            return objectId;
        }

        public String getObjectLicensePlate() {
            return objectLicensePlate;
        }

        public boolean isPacjobUser() {
            return isPacjobUser;
        }

        public boolean isVendorUser() {
            return isVendorUser;
        }

        public String getVerifiedToken() {
            return verifiedToken;
        }
    }

    public String getApi() {
        return api;
    }
}
