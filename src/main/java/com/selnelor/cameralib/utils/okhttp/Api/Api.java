package com.selnelor.cameralib.utils.okhttp.Api;

import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The app server's calls. Each answers a JSON envelope {"code", "msg", "data"}; HttpRxObservable
 * turns it into the data or an ApiException. Query values are sent as their toString (Retrofit
 * takes no wildcard here, so callers build a HashMap<String, Object>).
 */
public interface Api {

    /**
     * Latest version of a package (app, device firmware or Wi-Fi list): "package" names it. Data:
     * {"version_code": int, "version", "app_desc", "path": download URL, "size": int, "create_at":
     * seconds}; code 1011 when the server holds no version of it.
     */
    @GET("updateApp")
    Observable<JsonObject> updateApp(@QueryMap Map<String, Object> params);

    /** Banner slides for a device: "device" names its product key. Data: {"slides": [{"url", "title", "type": int}]}. */
    @GET("getSlides")
    Observable<JsonObject> getSlides(@QueryMap Map<String, Object> params);
}
