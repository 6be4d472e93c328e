/*
 * Turns the reply's data array into one item per entry, each holding the dwarf id, time and first
 * file path. A failure on any entry stops the loop, and the items built so far are returned.
 */
package com.synetro.krasnalewewroclawiu.communication;

import android.util.Log;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.POI;
import com.synetro.krasnalewewroclawiu.UserInfo.UserInfoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserPointsParser {

    public ArrayList<UserInfoItem> parse (String reply) {

        ArrayList<UserInfoItem> items = new ArrayList<>();

        try {

            JSONObject json = (JSONObject) new JSONTokener(reply).nextValue();

            JSONArray data = (JSONArray) json.get("data");
            for (int i=0; i< data.length(); i++) {
                JSONObject point = (JSONObject) data.get(i);
                UserInfoItem item = new UserInfoItem();
                item.dwarfId = point.getInt("dwarfId");
                item.t = point.getInt("t");

                JSONArray filePaths = point.getJSONArray("filePath");
                // Only the first path is kept, and an empty array throws and ends the loop.
                item.filePath = filePaths.getString(0);         // only one for paths

                Log.i("game","user info parser: " + item.dwarfId + " : " + item.filePath);

                // is there time to read points from pois ?!
                POI p = Krasnalove.pois.getDwarf(item.dwarfId);
                if (p != null) {
                    item.dwarfName = p.name;
                    item.points = p.points;
                } else {
                    item.dwarfName = point.getString("name");
                    item.points = point.getInt("points");
                }

                items.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;

    }
}
