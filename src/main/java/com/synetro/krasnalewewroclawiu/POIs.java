package com.synetro.krasnalewewroclawiu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashSet;
import java.util.Set;

/**
 * The dwarfs (one shared instance, also Krasnalove.pois), their map markers and the visited
 * flags of the logged-out game, kept on this device.
 */
public class POIs {
    private static POIs instance;
    /**
     * Set when a route was chosen: the next showRoute fits the camera to it.
     */
    public static boolean adjustRoute = false;

    public JsonData csv;
    private final Context c;
    private final IconGenerator iconGenerator;
    private GoogleMap map;
    private final SparseArray<Marker> markers = new SparseArray<>();
    private final Set<String> visited = new HashSet<>();

    private POIs(Context c) {
        this.c = c.getApplicationContext();
        csv = new JsonData(this.c);
        iconGenerator = new IconGenerator(this.c);
        SharedPreferences prefs = this.c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        visited.addAll(prefs.getStringSet("visited", new HashSet<>()));
    }

    /**
     * One instance per Application; it keeps only the application context.
     */
    public static synchronized POIs getInstance(Context c) {
        if (instance == null || instance.c != c.getApplicationContext()) instance = new POIs(c);
        return instance;
    }

    /**
     * Reloads the data after a download. It runs on a worker thread, so the new data and the
     * markers are put in place on the main thread. The boss comes from the server, not from the
     * file, and is kept.
     */
    public static void reset(Context c) {
        POIs pois = getInstance(c);
        JsonData fresh = new JsonData(pois.c);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < pois.csv.dwarfs.size(); i++) {
                POI poi = pois.csv.dwarfs.valueAt(i);
                if (poi.category == Categories.BOSS) fresh.dwarfs.put(poi.id, poi);
            }
            pois.csv = fresh;
            if (pois.map != null) pois.createMarkers(pois.map);
        });
    }

    public POI getDwarf(int id) {
        return csv.dwarfs.get(id);
    }

    public int getCount() {
        return csv.dwarfs.size();
    }

    /**
     * One marker per dwarf, tagged with its id and draggable (a drag suggests a position
     * correction). On the map that already has them, the markers are kept and brought up to date;
     * those of dwarfs no longer in the data go.
     */
    public void createMarkers(GoogleMap map) {
        if (map != this.map) markers.clear();
        this.map = map;
        for (int i = markers.size() - 1; i >= 0; i--) {
            POI poi = csv.dwarfs.get(markers.keyAt(i));
            if (poi == null || poi.pos == null) {
                markers.valueAt(i).remove();
                markers.removeAt(i);
            }
        }
        for (int i = 0; i < csv.dwarfs.size(); i++) placeMarker(csv.dwarfs.valueAt(i));
    }

    /**
     * The markers of one category, e.g. after the boss arrived. Without a map yet,
     * createMarkers(map) makes them later.
     */
    public void createMarkers(GoogleMap map, int category) {
        if (map == null) return;
        if (map != this.map) markers.clear();
        this.map = map;
        for (int i = 0; i < csv.dwarfs.size(); i++) {
            POI poi = csv.dwarfs.valueAt(i);
            if (poi.category == category) placeMarker(poi);
        }
    }

    private void placeMarker(POI poi) {
        if (poi.pos == null) return;
        Marker m = markers.get(poi.id);
        if (m != null) {
            m.setPosition(poi.pos);
            m.setIcon(iconGenerator.generateFor(poi.id));
            return;
        }
        m = map.addMarker(new MarkerOptions()
                .position(poi.pos)
                .icon(iconGenerator.generateFor(poi.id))
                .draggable(true));
        m.setTag(poi.id);
        markers.put(poi.id, m);
    }

    public Marker getMarker(int id) {
        return markers.get(id);
    }

    public int getId(Marker m) {
        return (int) m.getTag();
    }

    public void updateMarker(GoogleMap map, int id) {
        Marker m = markers.get(id);
        if (m != null) m.setIcon(iconGenerator.generateFor(id));
    }

    public void updateMarkers() {
        for (int i = 0; i < markers.size(); i++) {
            markers.valueAt(i).setIcon(iconGenerator.generateFor(markers.keyAt(i)));
        }
    }

    /**
     * Route 0 is no route. The camera fits the route's dwarfs once after adjustRoute was set; the
     * marker sizes come from IconGenerator.
     */
    public void showRoute(GoogleMap map, int routeId, Context c) {
        if (map == null || routeId == 0 || !adjustRoute) return;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        boolean any = false;
        for (int i = 0; i < csv.dwarfs.size(); i++) {
            POI poi = csv.dwarfs.valueAt(i);
            if (poi.pos != null && Krasnalove.onRoute(poi.id, routeId)) {
                bounds.include(poi.pos);
                any = true;
            }
        }
        if (!any) return;
        adjustRoute = false;
        int padding = (int) (40 * c.getResources().getDisplayMetrics().density);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
    }

    public boolean getVisited(int id) {
        return visited.contains(Integer.toString(id));
    }

    public void setVisited(int id, boolean v, Context c) {
        if (v) visited.add(Integer.toString(id));
        else visited.remove(Integer.toString(id));
        SharedPreferences prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs.edit().putStringSet("visited", new HashSet<>(visited)).apply();
    }

    /**
     * Points of the dwarfs marked visited, out of maxPoints: the dwarfs that count for finding
     * (those a photo is taken of).
     */
    public int visitPoints() {
        int sum = 0;
        for (int i = 0; i < csv.dwarfs.size(); i++) {
            POI poi = csv.dwarfs.valueAt(i);
            if (Categories.allowPhoto(poi.category) && getVisited(poi.id)) sum += poi.points;
        }
        return sum;
    }

    public int maxPoints() {
        int sum = 0;
        for (int i = 0; i < csv.dwarfs.size(); i++) {
            POI poi = csv.dwarfs.valueAt(i);
            if (Categories.allowPhoto(poi.category)) sum += poi.points;
        }
        return sum;
    }
}
