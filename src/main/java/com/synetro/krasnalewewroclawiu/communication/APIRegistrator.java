/*
 * Registers the user with the server, sending identity, app and device details and, when one is
 * known, the current position. launch returns silently when there is no non-empty gId or GToken
 * has no token. Otherwise it posts through callWithToken, which first has GToken send the token.
 */
package com.synetro.krasnalewewroclawiu.communication;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.synetro.krasnalewewroclawiu.GToken;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.Utils.LocationChecker;

import java.util.Locale;

import org.json.JSONException;

public class APIRegistrator {

    private final Context c;

    public APIRegistrator(Context c) {
        this.c = c;
    }

    public void launch() {
        // Values are read from the shared game state at call time, so they must be set before
        // launch.
        String userId = Krasnalove.androidId;
        String displayName = Krasnalove.game.displayName;
        String gId = Krasnalove.game.firebaseId;
        if (gId == null || gId.isEmpty()) return;
        if (!GToken.hasToken()) return;
        APIRequest r = new APIRequest("register_user.php");
        Log.i("login","registering as " + gId);
        try {
            r.put("userId", userId);
            r.put("os", "android");
            if (displayName != null) r.put("userName", displayName);
            if (Krasnalove.firebaseToken != null)
                r.put("FCMToken", Krasnalove.firebaseToken);
            r.put("gId", gId);
            // Stays 0 when the package lookup fails, so the server then sees version 0.
            int appVersion = 0;
            try {
                appVersion = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            r.put("appVer", appVersion);
            // The stored time of the last data update, or 0 when none was saved.
            r.put("dataVer", CheckUpdate.dataVersion(c));
            r.put("mail", Krasnalove.game.email);
            r.put("lang", Locale.getDefault().getLanguage());
            r.put("osVersion", Build.VERSION.SDK_INT);
            LatLng pos = LocationChecker.myPos(c);
            if (pos != null) {
                r.put("x", pos.latitude);
                r.put("y", pos.longitude);
            }
        } catch (JSONException e) {
        }
        // Any JSONException above is dropped, and the request goes out with the fields put before
        // it.
        r.callWithToken();
    }

}
