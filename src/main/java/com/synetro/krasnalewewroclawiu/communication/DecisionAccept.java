/*
 * Posts an accept decision for an event and the given gId. The request has no receiver, so the
 * reply is not read.
 */
package com.synetro.krasnalewewroclawiu.communication;

import org.json.JSONException;

public class DecisionAccept {

    public void  call(int eventId, String gId) {

        APIRequest r = new APIRequest("decision_event.php");
        try {
            r.put("decision", "accept");
            r.put("eventId", eventId);
            r.put("gId", gId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.call();

    }
}
