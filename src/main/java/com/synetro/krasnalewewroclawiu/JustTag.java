/*
 * Runs on each resume once started is set: reporting is switched on only when privacy-policy
 * consent and the remote flag JustTag are both true, and switched off when consent is missing,
 * whatever the remote flag says. Each check is reported to Firebase.
 */
package com.synetro.krasnalewewroclawiu;

import android.content.Context;
import android.util.Log;

import com.teltatix.sdk.TeltaTix;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.Utils.PrivacyPolicy;

/**
 * Turns TeltaTix reporting on or off on each resume, depending on consent and a remote flag.
 */
public class JustTag {
    public static boolean started = false;

    public static void onResume(Context context) {
            Firebase.report("JustTagStarted", started);
            if (!started) {
            return;
        }
        boolean policyTag = PrivacyPolicy.getJustTag(context);
        Firebase.report("JustTagCheckPolicy", policyTag);

        boolean remoteTag  = Firebase.getConfigBool("JustTag");
        Firebase.report("JustTagCheckRemote", remoteTag);
        if (policyTag && remoteTag) {
            Firebase.event("JustTagActive");
            Log.d("Koala", "reportig: " + TeltaTix.isReportingEnabled());
            if (!TeltaTix.isReportingEnabled()) {
                TeltaTix.setReportingEnabled(true);
                Log.d("Koala", "reporting: " + TeltaTix.isReportingEnabled());
            }
        } else {
            Firebase.event("JustTagInactive");
        }
        // Rereads consent instead of reusing policyTag; with consent given but the remote flag
        // false, reporting that is already on stays on.
        if (TeltaTix.isReportingEnabled() && PrivacyPolicy.getJustTag(context) == false) {
            Firebase.event("JustTagStopping");
            TeltaTix.setReportingEnabled(false);
        }

    }
}
