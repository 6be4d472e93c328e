package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' OptionalPendingResult (the Play services host is absent
 * here): a PendingResult whose result may already be there; with the stand-ins it always is.
 */
public class OptionalPendingResult<R> extends PendingResult<R> {

    public OptionalPendingResult(R result) {
        super(result);
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }
}
