/*
 * Handles a response wrapped in a ListResponse envelope the same way the object callback does. The
 * data becomes a list of typeClass, read through a Gson tree by JsonUtils. Missing data or a
 * missing typeClass gives an empty list instead of null. A false success flag, a non-2xx status
 * and thrown exceptions all end in OnError.
 */
package dev.ralvilin.api.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.ralvilin.R;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.JsonUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitListCallback implements Callback<ListResponse> {

    private ResponseAsyncListener listener;
    private Class<?> typeClass;

    public RetrofitListCallback(Class<?> clazz, ResponseAsyncListener responseListener) {
        this.typeClass = clazz;
        this.listener = responseListener;
    }

    @Override
    public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
        try {
            if (response.isSuccessful()) {
                // A successful response without a body throws here and reaches the catch as
                // OnError.
                if (response.body().getSuccess()) {
                    if (response.body().getData() != null && typeClass != null) {
                        Gson gson = new Gson();
                        // The generic data is rebuilt as a JSON tree so JsonUtils can map each
                        // element to typeClass.
                        JsonElement json = gson.toJsonTree(response.body().getData());
                        if (listener != null) {
                            listener.OnSuccess(JsonUtils.readJsonElementToPojoList(typeClass, json));
                        }
                    } else {
                        if (listener != null) {
                            // An empty list lets listeners iterate the result without a null
                            // check.
                            listener.OnSuccess(new ArrayList<>());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.OnError(response.body().getError());
                    }
                }
            } else {
                String error = HttpManager.getResponseError(response.errorBody());
                if (TextUtils.isEmpty(error)) {
                    // The fallback error reads like "500 : Server Error" with the request URL on
                    // the next line.
                    error = response.code() + " : " + response.message() + "\n(" + response.raw().request().url() + ")";
                }
                if (listener != null) {
                    listener.OnError(error);
                }
            }
        } catch (Exception e) {
            // Exceptions are reported without a printed stack trace, and an exception thrown by
            // the listener's OnSuccess is also turned into OnError.
            if (listener != null) {
                listener.OnError(e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<ListResponse> call, Throwable t) {
        if (listener != null) {
            // Unlike RetrofitCallback, transport failures arrive through OnFailure together with
            // the Throwable.
            listener.OnFailure(Contextor.getInstance().getContext().getString(R.string.error_cannot_connect_to_server), t);
        }
    }
}
