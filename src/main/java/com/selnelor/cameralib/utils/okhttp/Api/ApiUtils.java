package com.selnelor.cameralib.utils.okhttp.Api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Api instance over okhttp. The server address is a setting: the system property
 * "dv.api.baseUrl" when set, otherwise DEFAULT_BASE_URL.
 */
public class ApiUtils {
    public static final String BASE_URL_PROPERTY = "dv.api.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://updatehost/";
    private static final int TIMEOUT_SECONDS = 15;

    private static volatile Api api;

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Retrofit needs the base URL to end with a slash.
        return url.endsWith("/") ? url : url + "/";
    }

    public static Api getApi() {
        if (api == null) {
            synchronized (ApiUtils.class) {
                if (api == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .build();
                    api = new Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(Api.class);
                }
            }
        }
        return api;
    }
}
