package com.synetro.krasnalewewroclawiu.Routes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesParser {
    /**
     * Reads {"routes":[{"routeId","title","img","points","dwarfs":[ids]}]}. Returns an empty list
     * unless the text is such an object; a route missing a field is skipped and the rest are kept.
     */
    public static ArrayList<Route> parse(String data) {
        ArrayList<Route> routes = new ArrayList<>();

        try {
            JSONArray list = new JSONObject(data).getJSONArray("routes");

            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject obj = list.getJSONObject(i);
                    Route route = new Route();

                    route.routeId = obj.getInt("routeId");
                    route.title = obj.getString("title");
                    route.img = obj.getString("img");
                    // Picasso refuses an empty path, so no picture is kept as null.
                    if (route.img.isEmpty()) route.img = null;
                    route.points = obj.getInt("points");

                    JSONArray ids = obj.getJSONArray("dwarfs");
                    for (int j = 0; j < ids.length(); j++) {
                        route.dwarfs.add(ids.getInt(j));
                    }

                    routes.add(route);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }
}
