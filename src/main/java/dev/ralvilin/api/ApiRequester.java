/*
 * Provides static helpers that build Retrofit services and enqueue calls. Each service getter
 * builds a new Retrofit from HttpManager's prepared builder: the API server URL comes from
 * HttpManager, and the user server URL is read from the properties file on each call. Request and
 * RequestList pair a call with the callback for its response shape, ObjectResponse or
 * ListResponse, and that callback converts the data to clazz for the listener. The multipart
 * helpers return null for empty input.
 */
package dev.ralvilin.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import dev.ralvilin.api.callback.RetrofitCallback;
import dev.ralvilin.api.callback.RetrofitListCallback;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.api.service.ApiService;
import dev.ralvilin.api.service.UserServerService;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.PropertiesUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApiRequester {

    /**
     * Nothing is cached, so every call builds a new Retrofit and a new service proxy.
     */
    public static ApiService getService() {
        Retrofit retrofit = HttpManager.getInstance().prepareRetroFit()
                .baseUrl(HttpManager.getInstance().getApiServerUrl())
                .build();
        return retrofit.create(ApiService.class);
    }

    public static UserServerService getUserServerService() {
        Retrofit retrofit = HttpManager.getInstance().prepareRetroFit()
                .baseUrl(PropertiesUtils.getProperty(
                        PropertiesUtils.readPropertiesFile(
                                Contextor.getInstance().getContext(),
                                AppConstant.PROPERTIES_FILE_NAME
                        ),
                        AppConstant.PROPERTIES_KEY_USER_SERVER))
                .build();
        return retrofit.create(UserServerService.class);
    }

    public static RequestBody createRequestBodyParam(String value) {
        // A null or empty value gives a null body instead of an empty text part.
        return !TextUtils.isEmpty(value) ? RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), value) : null;
    }

    public static RequestBody createRequestBodyImage(File file) {
        return BeanUtils.isNotNull(file) ? RequestBody.create(MediaType.parse("image/*"), file) : null;
    }

    public static MultipartBody.Part createFormData(@NonNull String name, @NonNull String fileName, @NonNull RequestBody body) {
        return MultipartBody.Part.createFormData(name, fileName, body);
    }

    /**
     * clazz is passed to the callback so the generic data field can be mapped into T before the
     * listener sees it.
     */
    public static <T> void Request(Call<ObjectResponse> call, Class<T> clazz, ResponseAsyncListener responseListener) {
        call.enqueue(new RetrofitCallback(clazz, responseListener));
    }

    public static <T> void RequestList(Call<ListResponse> call, Class<T> clazz, ResponseAsyncListener responseListener) {
        call.enqueue(new RetrofitListCallback(clazz, responseListener));
    }

    /**
     * Reports enabled whenever a non-empty string is stored under the API preference key.
     */
    public static boolean isNodeServerEnabled() {
        return !TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_API));
    }
}
