/*
 * Adapts RxJava's Observer to two callbacks: every error arrives wrapped as an ApiException, and
 * the delivered item is cast to T without a check.
 */
package com.selnelor.cameralib.utils.okhttp.observer;

import com.selnelor.cameralib.utils.okhttp.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one request from HttpRxObservable: onStart when it is sent, then onSuccess with
 * the server's data as JSON text (typed T by callers that name it), or onError with an ApiException.
 */
public abstract class HttpRxObserver<T> implements Observer<Object> {

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(Object o) {
        // The cast is unchecked; items from HttpRxObservable are Strings, so a T other than String
        // fails only where the caller uses the value.
        onSuccess((T) o);
    }

    @Override
    public void onError(Throwable e) {
        // Errors that are already an ApiException pass as they are; any other, such as a timeout,
        // gets code UNKNOWN with the original error as its cause.
        onError(e instanceof ApiException ? (ApiException) e : new ApiException(e));
    }

    @Override
    public void onComplete() {
    }

    protected void onStart(Disposable d) {
    }

    protected abstract void onError(ApiException e);

    protected abstract void onSuccess(T result);
}
