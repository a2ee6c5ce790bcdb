package com.selnelor.cameralib.utils.okhttp.Api;

import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The app server's calls. Each answers a JSON envelope {"code", "msg", "data"}; HttpRxObservable
 * turns it into the data or an ApiException.
 */
public interface Api {

    /** Latest version of a package (app, device firmware or Wi-Fi list): "package" names it. */
    @GET("updateApp")
    Observable<JsonObject> updateApp(@QueryMap Map<String, ?> params);

    /** Banner slides for a device: "device" names its package. */
    @GET("getSlides")
    Observable<JsonObject> getSlides(@QueryMap Map<String, Object> params);
}
