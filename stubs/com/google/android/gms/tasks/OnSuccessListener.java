package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' success listener (host absent here): called with the task's result.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
