/*
 * Keeps privacy-policy consent and two opt-in flags in the prefs file. Acceptance is stored as one
 * boolean per policy version. getLastDecision scans down from CURRENT_VERSION to find the newest
 * accepted version, and decide marks the current version as accepted. getRFB treats acceptance of
 * the current version as consent, so its stored flag matters only until that acceptance.
 */
package com.synetro.krasnalewewroclawiu.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Zarządzanie zaakceptowaniem polityki prywatności
 */
public class PrivacyPolicy {

    /**
     * Raising this means an earlier acceptance no longer counts as current, since decide writes
     * this version and getRFB compares against it.
     */
    public static final int CURRENT_VERSION = 1;

    private static final String JUSTTAG_FLAG = "privacy_policy_justtag";
    private static final String RFB_FLAG = "privacy_policy_rfb";

    public static int getLastDecision(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Version 0 is never checked, so a result of 0 means nothing was accepted; with
        // CURRENT_VERSION 1, only the key privacy_policy_accepted_ver1 is read.
        for(int version=CURRENT_VERSION;version>0;version--) {
            if(prefs.getBoolean("privacy_policy_accepted_ver"+version, false))
                return version;
        }

        return 0;
    }

    public static void decide(Context context) {
        // The event is logged before the flag is written.
        Firebase.event("PPAccepted");
        SharedPreferences.Editor prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        prefs.putBoolean("privacy_policy_accepted_ver"+CURRENT_VERSION,true);
        prefs.commit();
    }

    public static void setJustTag(Context context, boolean value) {
        Log.i("Privacy","Setting JustTag: "+value);
        SharedPreferences.Editor prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        prefs.putBoolean(JUSTTAG_FLAG, value);
        prefs.commit();
    }

    public static boolean getJustTag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Reads false until setJustTag has stored a value.
        return prefs.getBoolean(JUSTTAG_FLAG, false);
    }

    public static void setRFB(Context context, boolean value) {
        Log.i("Privacy","Setting RFB: "+value);
        SharedPreferences.Editor prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        prefs.putBoolean(RFB_FLAG, value);
        prefs.commit();
    }

    public static boolean getRFB(Context context) {
        // Zaakceptowanie aktualnej wersji polityki oznacza zgodę na RFB
        if(getLastDecision(context) == CURRENT_VERSION)
            return true;

        // Reached only while the current version is not accepted; an unset flag reads as false.
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean(RFB_FLAG, false);
    }
}
