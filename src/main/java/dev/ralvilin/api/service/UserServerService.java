package dev.ralvilin.api.service;

import dev.ralvilin.api.model.response.ObjectResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The user directory, relative to the USER_SERVER base URL. It tells which server holds a user.
 */
public interface UserServerService {
    /**
     * Form-encoded, so the username travels in the request body as a "username" field.
     */
    @FormUrlEncoded
    @POST("checkServer")
    Call<ObjectResponse> checkServer(@Field("username") String username);
}
