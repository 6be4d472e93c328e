/*
 * Posts a photo report for a dwarf, an event and a gId, with this device's id as the reporter. The
 * request has no receiver, so the reply is ignored.
 */
package com.synetro.krasnalewewroclawiu.communication;

import com.synetro.krasnalewewroclawiu.Krasnalove;

import org.json.JSONException;

public class PhotoReport {

    public void  call(int eventId, String gId, int dwarfId) {

        APIRequest r = new APIRequest("photo_report.php");
        try {
            r.put("dwarfId", dwarfId);
            r.put("eventId", eventId);
            r.put("gId", gId);
            r.put("reporterUserId", Krasnalove.androidId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.call();

    }
}
