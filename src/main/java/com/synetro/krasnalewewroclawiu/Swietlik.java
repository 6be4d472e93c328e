/*
 * Holds three mutable static values: an integer ID set to 40 and two strings.
 */
package com.synetro.krasnalewewroclawiu;

public class Swietlik {
    public static int ID = 40;
    public static String date = "";
    public static String line = "";
}
