package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' completion listener (host absent here): called with the finished task.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
