/*
 * Handles a response wrapped in an ObjectResponse envelope. When the HTTP call succeeds and the
 * success flag is set, the data is turned into a Gson tree, read into typeClass, and passed to
 * OnSuccess; missing data or a missing typeClass gives OnSuccess(null). A false flag passes the
 * server's error to OnError. Non-2xx responses, exceptions and transport failures all end in
 * OnError as well.
 */
package dev.ralvilin.api.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.ralvilin.R;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallback implements Callback<ObjectResponse> {

    private ResponseAsyncListener listener;
    private Class<?> typeClass;

    public RetrofitCallback(Class<?> clazz, ResponseAsyncListener responseListener) {
        this.typeClass = clazz;
        this.listener = responseListener;
    }

    @Override
    public void onResponse(Call<ObjectResponse> call, Response<ObjectResponse> response) {
        try {
            if (response.isSuccessful()) {
                // A successful response without a body throws here, and the catch turns that into
                // OnError with the exception's message.
                if (response.body().getSuccess()) {
                    if (response.body().getData() != null && typeClass != null) {
                        Gson gson = new Gson();
                        // The generic data object is first rebuilt as a JsonElement tree so that
                        // JsonUtils can read it into the target class.
                        JsonElement jsonObject = gson.toJsonTree(response.body().getData());
                        if (listener != null) {
                            listener.OnSuccess(JsonUtils.readJsonElementToPojo(typeClass, jsonObject));
                        }
                    } else {
                        if (listener != null) {
                            listener.OnSuccess(null);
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
                    // If the error body gives no text, the message is built from the status code,
                    // the reason and the request URL.
                    error = response.code() + " : " + response.message() + "\n(" + response.raw().request().url() + ")";
                }
                if (listener != null) {
                    listener.OnError(error);
                }
            }
        } catch (Exception ex) {
            // The stack trace is logged before the listener hears of the error, and exceptions
            // thrown by the listener's own OnSuccess land here too.
            ex.printStackTrace();
            if (listener != null) {
                listener.OnError(ex.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<ObjectResponse> call, Throwable t) {
        t.printStackTrace();
        if (listener != null) {
            // The transport failure is reported through OnError, not OnFailure, and the Throwable
            // is only printed.
            listener.OnError(Contextor.getInstance().getContext().getString(R.string.error_cannot_connect_to_server));
        }
    }
}
