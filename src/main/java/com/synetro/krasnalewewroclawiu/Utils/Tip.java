/*
 * Opens, through URLOpener with the given context, the address that Firebase.getConfigString
 * returns for the TipURL key.
 */
package com.synetro.krasnalewewroclawiu.Utils;

import android.content.Context;

import com.synetro.krasnalewewroclawiu.URLOpener;

/**
 * Otwiera adres TipURL z konfiguracji
 */
public class Tip {

    public static void click(Context context) {
        URLOpener.open(Firebase.getConfigString("TipURL"), context);
    }

}
