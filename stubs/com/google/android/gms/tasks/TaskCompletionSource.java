package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' TaskCompletionSource (host absent here): lets the other stand-ins
 * make a Task and complete it with a result or an exception.
 */
public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public void setException(Exception e) {
        task.setException(e);
    }
}
