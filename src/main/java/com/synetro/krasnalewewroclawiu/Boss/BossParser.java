package com.synetro.krasnalewewroclawiu.Boss;

import com.synetro.krasnalewewroclawiu.Categories;
import com.synetro.krasnalewewroclawiu.JsonData;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.POI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BossParser {
    /**
     * Reads the boss.php reply: an array of entries shaped like those of the data file (without
     * category) plus date_to. Every entry becomes a boss (category 4). Returns an empty list
     * unless the text is an array; an entry missing a field is skipped and the rest are kept.
     */
    public static ArrayList<POI> parse(String data) {
        ArrayList<POI> dwarfs = new ArrayList<>();

        try {
            JSONArray list = new JSONArray(data);

            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject obj = list.getJSONObject(i);
                    POI boss = new POI();

                    boss.id = obj.getInt("id");
                    boss.category = Categories.BOSS;
                    JsonData.readEntry(boss, obj, Krasnalove.instance.getResources());
                    boss.date_to = obj.getInt("date_to");

                    dwarfs.add(boss);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dwarfs;
    }
}
