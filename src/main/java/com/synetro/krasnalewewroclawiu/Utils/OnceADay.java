/*
 * Reports true the first time get is called on each new day for a given id, by keeping the last
 * seen day number in the prefs file under a key built from that id.
 */
package com.synetro.krasnalewewroclawiu.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class OnceADay {

    private final String id;

    public OnceADay(String id) {
        this.id = id;
    }

    public boolean get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        long date = prefs.getLong("onceADay_"+id, 0);
        // Whole days since the epoch, by integer division of milliseconds; for example 90000000 ms
        // gives 90000 s, 1500 min, 25 h and so day 1.
        long now = System.currentTimeMillis() / 1000 / 60 / 60 / 24;

        if (now > date) { // jest nowy dzień
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("onceADay_"+id, now);
            editor.commit();
            return true;
        } else { // ten sam dzień
            return false;
        }
    }
}
