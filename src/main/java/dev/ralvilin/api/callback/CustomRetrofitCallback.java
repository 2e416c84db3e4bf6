/*
 * Wraps a Retrofit call with a callback that reports each outcome to a listener as OnSuccess or
 * OnError, passing the body through without JSON conversion. BaseResponse bodies are checked
 * against their success flag. A non-2xx response uses the error body text, or falls back to code,
 * message and URL, and a transport failure gives a fixed message. request() enqueues the stored
 * call, and getCallback exposes the same callback for another enqueue.
 */
package dev.ralvilin.api.callback;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import dev.ralvilin.R;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.BaseResponse;
import dev.ralvilin.common.Contextor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomRetrofitCallback<T> {

    private Call<T> caller;
    private ResponseAsyncListener listener;

    private Callback<T> callback = new Callback<T>() {
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            try {
                if (response.isSuccessful()) {
                    // A successful body that is not a BaseResponse, including a null body, is
                    // handed to OnSuccess as it is.
                    if (response.body() instanceof BaseResponse) {
                        if (response.body() != null) {
                            BaseResponse result = (BaseResponse) response.body();
                            if (result != null) {
                                // On success the whole body goes to the listener, not just its
                                // data.
                                if (result.getSuccess()) {
                                    if (listener != null) {
                                        listener.OnSuccess(response.body());
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.OnError(result.getError());
                                    }
                                }
                            } else {
                                listener.OnSuccess(null);
                            }

                        }
                    } else if (listener != null) {
                        listener.OnSuccess(response.body());
                    }

                } else {
                    String error = HttpManager.getResponseError(response.errorBody());
                    if (TextUtils.isEmpty(error)) {
                        // Fallback text such as "404 : Not Found" followed by the request URL in
                        // brackets on the next line.
                        error = response.code() + " : " + response.message() + "\n(" + response.raw().request().url() + ")";
                    }
                    if (listener != null) {
                        listener.OnError(error);
                    }
                }
            } catch (Exception ex) {
                // Any exception in this method, including one thrown by the listener's own
                // OnSuccess, is reported as OnError with the exception's message.
                if (listener != null) {
                    listener.OnError(ex.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (listener != null) {
                // The Throwable is dropped, and the listener only gets a localized "cannot
                // connect" string.
                listener.OnError(Contextor.getInstance().getContext().getString(R.string.error_cannot_connect_to_server));
            }
        }
    };

    public CustomRetrofitCallback(@NonNull Call<T> caller, @NonNull ResponseAsyncListener listener) {
        this.caller = caller;
        this.listener = listener;
    }

    /**
     * A null caller does nothing, and the listener is never called.
     */
    public void request() {
        if (caller != null) {
            caller.enqueue(callback);
        }
    }

    public Callback<T> getCallback() {
        return callback;
    }

}
