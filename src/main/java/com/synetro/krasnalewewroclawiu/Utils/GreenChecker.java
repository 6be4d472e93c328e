package com.synetro.krasnalewewroclawiu.Utils;

import com.synetro.krasnalewewroclawiu.Krasnalove;

public class GreenChecker {
    /**
     * Logged in, a dwarf is green when the server counts it found; logged out, when the user
     * marked it visited on this device.
     */
    public static boolean isGreen(int id) {
        if (Krasnalove.game.getLoggedIn()) return Krasnalove.game.was_found(id);
        return Krasnalove.pois.getVisited(id);
    }
}
