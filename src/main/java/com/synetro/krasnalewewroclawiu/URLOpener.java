package com.synetro.krasnalewewroclawiu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class URLOpener {
    /**
     * Opens the url in the browser. A plain Context needs a new task; a url nothing can open (an
     * empty remote config value, for example) is only logged.
     */
    public static void open(String url, Context c) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.i("URLOpener", "no app for " + url);
        }
    }
}
