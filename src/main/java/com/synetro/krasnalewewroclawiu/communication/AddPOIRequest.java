package com.synetro.krasnalewewroclawiu.communication;

import android.content.Context;

import org.json.JSONException;

/**
 * Sends a proposed new dwarf. The reply is ignored; new_report_list.php lists the proposals with
 * the same field names.
 */
public class AddPOIRequest {

    public void launch(Context c, String name, String location, String comments, String userId, double lat, double lng) {

        APIRequest r = new APIRequest("new_report.php");
        try {
            r.put("name", name);
            r.put("location", location);
            r.put("description", comments);
            r.put("userId", userId);
            // x holds latitude and y longitude, as in every other request.
            r.put("x", lat);
            r.put("y", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.call();

    }
}
