package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Huawei's task type: HMS is not served here and its host, HMS Core, is absent.
 * A task made already finished, with a result or (when the exception is not null) a failure;
 * its listeners run posted on the main thread.
 */
public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) mainHandler.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) mainHandler.post(() -> listener.onFailure(exception));
        return this;
    }
}
