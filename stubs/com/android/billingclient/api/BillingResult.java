package com.android.billingclient.api;

/**
 * Stand-in for a Play Billing answer (the Play Store is absent here): a response code and a
 * message for the log.
 */
public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
