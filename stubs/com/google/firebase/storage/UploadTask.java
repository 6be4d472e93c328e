package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Storage's upload (Firebase's servers are absent here): the task of a
 * copy into the bucket's folder on this machine.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    void succeed() {
        setResult(new TaskSnapshot());
    }

    void fail(Exception e) {
        setException(e);
    }

    public class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
