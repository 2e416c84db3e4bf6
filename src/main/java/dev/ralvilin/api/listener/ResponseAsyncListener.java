package dev.ralvilin.api.listener;

/**
 * Result of an API request: the parsed data, a server or HTTP error message, or a transport
 * failure.
 */
public interface ResponseAsyncListener<T> {

    void OnSuccess(T data);

    void OnError(String message);

    /**
     * RetrofitCallback never calls this; it reports transport failures through OnError.
     */
    void OnFailure(String message, Throwable t);
}
