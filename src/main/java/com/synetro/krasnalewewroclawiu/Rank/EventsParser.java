/*
 * Turns a JSON object holding an "events" array into EventItemData items, reading the "_pl" text
 * fields. An entry with any key missing or of the wrong type is skipped, and parsing carries on
 * with the next entry. Bad top-level JSON or no "events" key gives an empty list, so the result is
 * never null.
 */
package com.synetro.krasnalewewroclawiu.Rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsParser {
    public static ArrayList<EventItemData> parse(String data) {
        ArrayList<EventItemData> eventList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray events = jsonObject.getJSONArray("events");

            for (int i = 0; i < events.length(); i++) {
                // Each entry has its own try, so one malformed event drops only itself from the
                // list.
                try {
                    JSONObject obj = events.getJSONObject(i);
                    EventItemData item = new EventItemData();

                    // Every listed key is required; getString and getInt throw on a missing key,
                    // and the item is then never added.
                    item.name = obj.getString("name_pl");
                    item.logo = obj.getString("logo");
                    item.start = obj.getInt("start");
                    item.stop = obj.getInt("stop");
                    item.start_place = obj.getString("start_place");
                    item.stop_place = obj.getString("stop_place");
                    item.description = obj.getString("description_pl");
                    item.rules = obj.getString("rule_pl");
                    item.event_public = obj.getInt("public");
                    // Only the integer 1 sets current or subscribed; 0, 2 or any other value means
                    // false.
                    item.current = (obj.getInt("current") == 1);
                    item.subscribed = (obj.getInt("subscribed") == 1);
                    item.participants = obj.getInt("participants");
                    item.id = obj.getInt("id");

                    eventList.add(item);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventList;
    }
}
