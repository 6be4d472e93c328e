package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' PendingResult (the Play services host is absent here): the
 * result of a call. The stand-ins know it at once; a callback still gets it posted on the main
 * looper, as from the real service.
 */
public class PendingResult<R> {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        handler.post(() -> callback.onResult(result));
    }
}
