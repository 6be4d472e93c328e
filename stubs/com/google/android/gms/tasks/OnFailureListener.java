package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' failure listener (host absent here): called with the task's exception.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
