/*
 * Gives a one-shot flag per id: get returns true until it has been called once, and then stores
 * false under the id in the prefs file. reset removes that key so that the next get returns true
 * again.
 */
package com.synetro.krasnalewewroclawiu.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class OnceTrue {

    private String id;

    public OnceTrue(String id) {
        this.id = id;
    }

    public boolean get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // A missing key reads as true, so the first call ever sees true and then writes false.
        boolean ret = prefs.getBoolean(id, true);
        if(ret) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(id, false);
            editor.commit();
        }
        return ret;
    }

    public void reset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if(prefs.contains(id)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(id);
            editor.commit();
        }
    }

}
