/*
 * getApi caches one Api together with the base URL it was built for. It builds a new Api whenever
 * the property now names another address, with 15 s connect and read timeouts, Gson conversion and
 * RxJava2 call adapters. Because the property is read on every call, a changed setting takes
 * effect on the next call.
 */
package com.selnelor.cameralib.utils.okhttp.Api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Api instance over okhttp. The server address is a setting: the system property
 * "dv.api.baseUrl" when set, otherwise DEFAULT_BASE_URL. The same setting redirects every other
 * server address the app names (firmware list, feedback, log upload): see toServer.
 */
public class ApiUtils {
    public static final String BASE_URL_PROPERTY = "dv.api.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://updatehost/";
    private static final int TIMEOUT_SECONDS = 15;

    private static volatile Api api;
    private static volatile String apiBaseUrl;

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Retrofit needs the base URL to end with a slash.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * A server URL as written ("http://host/watch/index.php?r=x") with its scheme, host and port
     * replaced by dv.api.baseUrl when that is set ("http://127.0.0.1:8080/watch/index.php?r=x";
     * "http://host" gives "http://127.0.0.1:8080"); unset, the URL as given.
     */
    public static String toServer(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        int scheme = url == null ? -1 : url.indexOf("://");
        // With no setting, a blank one, or a URL that has no scheme, the URL is returned
        // unchanged.
        if (base == null || base.trim().isEmpty() || scheme < 0) {
            return url;
        }
        // The first '/' after "://" starts the path; searching from scheme + 3 skips the slashes
        // of the scheme itself.
        int path = url.indexOf('/', scheme + 3);
        // Trailing slashes of the setting are dropped, so the joined URL has exactly one slash
        // before the path.
        base = base.trim().replaceAll("/+$", "");
        return path < 0 ? base : base + url.substring(path);
    }

    public static Api getApi() {
        String baseUrl = getBaseUrl();
        // The unlocked test spares the lock on the usual path, and the second test inside the lock
        // keeps two threads from building twice; both fields are volatile.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            synchronized (ApiUtils.class) {
                if (api == null || !baseUrl.equals(apiBaseUrl)) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .build();
                    api = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(Api.class);
                    // The base URL is recorded with the instance, so the next call with the same
                    // setting reuses it.
                    apiBaseUrl = baseUrl;
                }
            }
        }
        return api;
    }
}
