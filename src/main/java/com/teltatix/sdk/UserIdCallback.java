package com.teltatix.sdk;

/**
 * Single-method callback; onResult is given the result as a String.
 */
public interface UserIdCallback {

    void onResult(String result);
}
