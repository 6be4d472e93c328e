package com.synetro.krasnalewewroclawiu.Routes;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.POI;
import com.synetro.krasnalewewroclawiu.Utils.GreenChecker;

import java.util.ArrayList;

/**
 * One route from get_routes.php. points is the route's total, dwarfs holds the ids of its POIs.
 */
public class Route {
    public int routeId;
    public String title;
    public String img;
    public int points;
    public ArrayList<Integer> dwarfs = new ArrayList<>();

    /**
     * Points of the route's dwarfs that show green (found, or visited when logged out). Ids unknown
     * on the device count nothing.
     */
    public int getPointsEarned() {
        int sum = 0;
        for (int id : dwarfs) {
            POI p = Krasnalove.pois.getDwarf(id);
            if (p != null && GreenChecker.isGreen(id)) sum += p.points;
        }
        return sum;
    }
}
