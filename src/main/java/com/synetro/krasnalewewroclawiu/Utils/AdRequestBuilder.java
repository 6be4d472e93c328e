package com.synetro.krasnalewewroclawiu.Utils;

import com.google.android.gms.ads.AdRequest;

public class AdRequestBuilder {
    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
