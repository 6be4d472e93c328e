package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei's task success listener (HMS is not served here).
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
