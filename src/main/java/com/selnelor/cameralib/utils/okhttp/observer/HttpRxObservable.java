/*
 * Builds the Observable a screen subscribes to with an HttpRxObserver. The map step runs on the io
 * thread with the request, so a failure code becomes onError there, and results arrive on the main
 * thread. Each item is JSON text, never a parsed object.
 */
package com.selnelor.cameralib.utils.okhttp.observer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Wraps an Api call: runs it on the io scheduler, answers on the main thread, unwraps the
 * server's envelope {"code", "msg", "data"} and, given a lifecycle, drops the request at event.
 */
public class HttpRxObservable {
    /** Envelope code of a successful answer. */
    public static final int CODE_SUCCESS = 200;

    public static Observable<Object> getObservable(Observable<JsonObject> apiObservable,
            LifecycleProvider<ActivityEvent> lifecycle, ActivityEvent event) {
        // The map sits before subscribeOn, so the envelope is unwrapped off the main thread;
        // observeOn only moves the delivery.
        Observable<Object> observable = apiObservable
                .map(new Function<JsonObject, Object>() {
                    @Override
                    public Object apply(JsonObject response) throws Exception {
                        return unwrap(response);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Without a lifecycle the request runs until it ends; with one, bindUntilEvent ends the
        // stream at the given activity event, so no callback reaches a closed screen.
        if (lifecycle != null) {
            observable = observable.compose(lifecycle.<Object>bindUntilEvent(event));
        }
        return observable;
    }

    /** The data of a successful answer as JSON text; a body without an envelope is taken whole. */
    private static Object unwrap(JsonObject response) throws ApiException {
        // A body with no "code" field is passed on whole, as JSON text.
        if (!response.has("code")) {
            return response.toString();
        }
        // For example {"code":1011,"msg":"x"} becomes ApiException(1011, "x"); a missing or null
        // msg gives an empty message.
        int code = response.get("code").getAsInt();
        if (code != CODE_SUCCESS) {
            JsonElement msg = response.get("msg");
            throw new ApiException(code, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
        }
        JsonElement data = response.get("data");
        // Success with missing or null data gives the empty string, so onSuccess never receives
        // null.
        return data == null || data.isJsonNull() ? "" : data.toString();
    }
}
