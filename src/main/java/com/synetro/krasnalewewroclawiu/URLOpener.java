package com.synetro.krasnalewewroclawiu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class URLOpener {
    /**
     * Opens the url in the browser.
     */
    public static void open(String url, Context c) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        c.startActivity(i);
    }
}
