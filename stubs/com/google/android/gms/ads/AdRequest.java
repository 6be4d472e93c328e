package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (the ads service is absent here): a request for an ad.
 * There is no ad server to send it to, so it carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
