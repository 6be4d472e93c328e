/*
 * Posts the same request as DecisionAccept, with decision set to reject; the reply is not read.
 */
package com.synetro.krasnalewewroclawiu.communication;

import org.json.JSONException;

public class DecisionReject {

    public void  call(int eventId, String gId) {

        APIRequest r = new APIRequest("decision_event.php");
        try {
            r.put("decision", "reject");
            r.put("eventId", eventId);
            r.put("gId", gId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.call();

    }
}
