package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' Task: its host (Google Play services) is absent here, and the
 * Firebase and location stand-ins hand these out. A task completes once, with a result or an
 * exception. Listeners added before or after that run posted on the main thread, as the callers
 * expect.
 */
public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    protected Task() {
    }

    protected void setResult(TResult value) {
        finish(value, null);
    }

    protected void setException(Exception e) {
        finish(null, e);
    }

    private synchronized void finish(TResult value, Exception e) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = e;
        for (Runnable r : waiting) {
            mainHandler.post(r);
        }
        waiting.clear();
    }

    private synchronized void whenDone(Runnable r) {
        if (complete) mainHandler.post(r);
        else waiting.add(r);
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        whenDone(() -> listener.onComplete(this));
        return this;
    }

    /**
     * The listener is dropped if the activity is finishing or gone by the time the task completes.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        whenDone(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        whenDone(() -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenDone(() -> {
            if (exception != null) listener.onFailure(exception);
        });
        return this;
    }
}
