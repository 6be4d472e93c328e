/*
 * A plain holder of report fields: user name, name, description, trust, coordinates and location
 * text.
 */
package com.synetro.krasnalewewroclawiu.communication;

public class newReport {

    public String userName;
    public String name;
    public String description;
    public int trust;
    public double x;
    public double y;
    public String location;
}
