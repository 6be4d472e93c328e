/*
 * Reads userName from the reply's user object into a new RankItemData. On any failure the object
 * is still returned, never null, with its name unset.
 */
package com.synetro.krasnalewewroclawiu.communication;

import com.synetro.krasnalewewroclawiu.Rank.RankItemData;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserInfoParser {

    public RankItemData parse(String reply) {

        RankItemData rid = new RankItemData();

        try {
            JSONObject json = (JSONObject) new JSONTokener(reply).nextValue();
            JSONObject user = (JSONObject) json.get("user");
            rid.name = user.getString("userName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rid;
    }
}
