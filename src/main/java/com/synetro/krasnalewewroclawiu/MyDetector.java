package com.synetro.krasnalewewroclawiu;

/**
 * Meters of the detector (radar) the player can still use. The server's value replaces it on every
 * points reply; videos, QR codes and purchases add to it in between.
 */
public class MyDetector {
    public static long extra_meters = 0;
}
