package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError (the ads service is absent here): why an ad could
 * not be loaded.
 */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
