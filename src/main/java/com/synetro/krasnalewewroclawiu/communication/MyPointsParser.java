/*
 * Parses the player's points reply into public fields (place, points, total and limited-access
 * points, detector meters) plus a list of items for the player's paths. Each item takes its dwarf
 * id, first file path and time from the reply, but its points from the loaded POI list. Items
 * whose dwarf is not found there are dropped.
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

public class MyPointsParser {

    public ArrayList<UserInfoItem> items;
    public int points = 0;
    public int place = 0;
    public int total_points = 0;
    public int limited_access_points = 0;
    public int detector_meters = 0;

    public void parse(String reply) {
        // items is replaced on every call. After a failure, the list holds what was built so far,
        // and any number fields not yet reached keep their earlier values.
        items = new ArrayList<>();
        try {

            JSONObject json = (JSONObject) new JSONTokener(reply).nextValue();

            place = json.getInt("place");
            points = json.getInt("points");
            total_points = json.getInt("total_points");
            limited_access_points = json.getInt("limited_access_points");
            detector_meters = json.getInt("detector_meters");

            Log.d("reward", "downloaded meters: " + detector_meters);

            // A missing or non-array paths value throws and ends the parse after the numbers have
            // been set.
            JSONArray paths = (JSONArray) json.get("paths");

            for (int i = 0; i < paths.length(); i++) {
                JSONObject path = (JSONObject) paths.get(i);
                UserInfoItem item = new UserInfoItem();
                item.dwarfId = path.getInt("dwarfId");
                JSONArray filePaths = path.getJSONArray("filePath");
                // An empty filePath array throws here and stops the parse, which drops every later
                // path.
                item.filePath = filePaths.getString(0);         // only one for paths
                item.t = path.getInt("t");

                // is there time to read points from pois ?!
                POI p = Krasnalove.pois.getDwarf(item.dwarfId);
                if (p != null) {
                    item.points = p.points;

                    items.add(item);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
