package com.teltatix.sdk.net;

/**
 * Status line and body of a server answer.
 */
public class HttpResponse {
    private int statusCode;
    private String statusMessage;
    private String body;

    public HttpResponse(int statusCode, String statusMessage, String body) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getBody() {
        return body;
    }
}
