/*
 * Holds one event as parsed by EventsParser; start and stop are seconds since the epoch.
 */
package com.synetro.krasnalewewroclawiu.Rank;

public class EventItemData {
    public String name = null;
    public String logo = null;
    public String description = null;
    public String rules = null;
    public String start_place = null;
    public String stop_place = null;

    public int id;
    public int start = 0;
    public int stop = 0;
    public int event_public = 0;
    public int participants = 0;
    public int counter = 0;
    public boolean current = false;
    public boolean subscribed = false;

    /**
     * Compares stop with the current epoch second, so stop = 0 (the default) always counts as
     * finished.
     */
    public boolean finished() {
        long now = System.currentTimeMillis() / 1000;
        return (stop < now);
    }
}
