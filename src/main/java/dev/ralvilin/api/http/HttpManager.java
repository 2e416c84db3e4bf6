/*
 * Builds one shared set of HTTP tools: a Gson with a fixed date format, an OkHttp client, and a
 * Retrofit builder wired to both. The client adds a no-cache header to every request, and also a
 * Basic Authorization header when a token is stored in shared preferences. Server URLs are built
 * by putting a domain into a template from a properties file. That domain comes from the
 * properties when the dev flag is "true", and from shared preferences otherwise. The properties
 * are read once in the constructor, while preference values are read again on each call or
 * request.
 */
package dev.ralvilin.api.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.PropertiesUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    private static final String DEFAULT_IMAGE_PREFIX_URL = "src/images/";
    private static final String DEFAULT_FILE_PREFIX_URL = "src/file/";
    private static final String DEFAULT_DATA_PREFIX_URL = "serv/";

    /**
     * Created lazily by getInstance; the constructor is private, so no other code can create a
     * second instance.
     */
    private static HttpManager instance;
    private Gson gson;
    private OkHttpClient httpClient;
    private Properties properties;
    private String urlTemplate;
    private Retrofit.Builder retroFitBuilder;

    /**
     * Order matters here: gson must exist before prepareRetroFit passes it to the converter, and
     * properties must be loaded before urlTemplate is read from them. Contextor must already hold
     * a context when the first getInstance call runs.
     */
    private HttpManager() {
        gson = new GsonBuilder()
                .setDateFormat(AppConstant.JSON_DATE_TIME_FORMAT_2)
                .create();

        httpClient = getHttpClient();

        properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), AppConstant.PROPERTIES_FILE_NAME);
        urlTemplate = PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_API_SERVER);
        // prepareRetroFit calls getHttpClient again, so this builder holds its own client with the
        // same settings rather than the httpClient field.
        retroFitBuilder = prepareRetroFit();
    }

    public static HttpManager getInstance() {
        if (instance == null)
            instance = new HttpManager();
        return instance;
    }

    /**
     * Reads the body text, which consumes it, so call this only once per response. If the text is
     * a JSON object with an "error" key, that value is returned. A missing key or non-JSON text
     * returns the raw text, and a failed read returns the exception's message. Example:
     * {"error":"bad"} gives bad, while plain oops gives oops.
     */
    public static String getResponseError(ResponseBody body) {
        String response = "";
        try {
            response = body.string();
        } catch (Exception e) {
            return e.getMessage();
        }

        try {
            JSONObject obj = new JSONObject(response);
            return obj.get("error").toString();
        } catch (Exception e) {
            //cannot parse to JSONObject
            return response;
        }
    }

    private OkHttpClient getHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each of the three timeouts is ten minutes, so a stalled call can hang that long before
        // it fails.
        builder.writeTimeout(10, TimeUnit.MINUTES);
        builder.readTimeout(10, TimeUnit.MINUTES);
        builder.connectTimeout(10, TimeUnit.MINUTES);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC level logs only the request and response lines, so no header or body (credentials,
        // tokens) reaches the device log.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(logging);
        // Added after the logging interceptor, so it runs later in the chain. The token is read
        // from preferences on every request, so a token saved after login takes effect without
        // rebuilding the client.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                String savedToken = SharedPreferenceUtils.getInstance()
                        .getStringPreferences(AppConstant.PREF_KEY_AUTHEN_TOKEN);
                Request.Builder requestBuilder;
                // An empty or missing token sends no Authorization header. Otherwise the stored
                // value is sent unchanged after "Basic ", so it must already be in the form the
                // server expects. In both branches the method and body are copied over, so only
                // the headers differ.
                if (!TextUtils.isEmpty(savedToken)) {
                    requestBuilder = request.newBuilder()
                            .header("Authorization", "Basic " + savedToken)
                            .header("Cache-Control", "no-cache")
                            .method(request.method(), request.body());
                } else {
                    requestBuilder = request.newBuilder()
                            .header("Cache-Control", "no-cache")
                            .method(request.method(), request.body());

                }
                Request newRequest = requestBuilder.build();
                return chain.proceed(newRequest);
            }
        });
        // Redirects are followed, including those that switch between http and https.
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        return builder.build();

    }

    /**
     * Each call returns a fresh builder with a new client. Callers still have to set a base URL
     * before build.
     */
    public Retrofit.Builder prepareRetroFit() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getHttpClient());
    }

    /**
     * Replaces {DOMAIN} in the template, or returns null when the chosen domain is empty. The dev
     * flag is compared case-insensitively, so TRUE also selects the dev domain. Example: template
     * x{DOMAIN}y with domain d gives xdy.
     */
    public String getServer() {
        String domain;
        if (PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_API_IS_DEV).equalsIgnoreCase("true"))
            domain = PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_API_DEV_DOMAIN);
        else
            domain = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_API_SERVER);

        if (!TextUtils.isEmpty(domain))
            return urlTemplate.replace("{DOMAIN}", domain);
        return null;
    }

    /**
     * Appends the data prefix from properties, or serv/ when it is unset, straight onto the server
     * string. No separator is added, so any slash between the two has to come from the template.
     * Returns null when there is no server.
     */
    public String getApiServerUrl() {
        String server = getServer();
        if (!TextUtils.isEmpty(server)) {
            String urlPrefix = PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_URL_DATA_PREFIX);
            if (TextUtils.isEmpty(urlPrefix))
                urlPrefix = DEFAULT_DATA_PREFIX_URL;
            return server + urlPrefix;
        }

        return null;
    }

    /**
     * A stored value that does not start with "http" (which also covers "https") is treated as
     * relative and prefixed with the server, when one exists. A trailing slash is then added.
     * Example: node/api with server S/ becomes S/node/api/. An empty stored value is returned as
     * it was, and a relative value with no server only gets the slash.
     */
    public String getApiNodeUrl() {
        String nodeUrl = SharedPreferenceUtils.getInstance().getStringPreferences(AppConstant.PREF_KEY_API);

        if (!TextUtils.isEmpty(nodeUrl)) {
            if (!nodeUrl.startsWith("http")) {
                String server = getServer();
                if (!TextUtils.isEmpty(server))
                    nodeUrl = server + nodeUrl;
            }

            if (!nodeUrl.endsWith("/"))
                nodeUrl = nodeUrl + "/";
        }
        return nodeUrl;
    }

    /**
     * Same pattern as getApiServerUrl, using the image prefix and falling back to src/images/.
     */
    public String getImageSrcPath() {
        String server = getServer();

        if (!TextUtils.isEmpty(server)) {
            String urlPrefix = PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_URL_IMAGE_PREFIX);
            if (TextUtils.isEmpty(urlPrefix))
                urlPrefix = DEFAULT_IMAGE_PREFIX_URL;
            return server + urlPrefix;
        }

        return null;
    }

    /**
     * Same pattern again, using the file prefix and falling back to src/file/.
     */
    public String getFileSrcPath() {
        String server = getServer();

        if (!TextUtils.isEmpty(server)) {
            String urlPrefix = PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_URL_FILE_PREFIX);
            if (TextUtils.isEmpty(urlPrefix))
                urlPrefix = DEFAULT_FILE_PREFIX_URL;
            return server + urlPrefix;
        }

        return null;
    }


}
