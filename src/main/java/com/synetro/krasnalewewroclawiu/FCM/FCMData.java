package com.synetro.krasnalewewroclawiu.FCM;

import java.util.Map;

/**
 * The fields of one push. type is new_dwarf, photo_report, rejected or join_request; numbers
 * arrive as decimal strings, and a missing or bad one reads 0.
 */
public class FCMData {
    public String type;
    public int dwarfId;
    public String name;
    public String usergId;
    public String userName;
    public int eventId;
    public String eventName;

    public FCMData(Map<String, String> data) {
        type = data.get("type");
        dwarfId = toInt(data.get("dwarfId"));
        name = data.get("name");
        usergId = data.get("gId");
        userName = data.get("userName");
        eventId = toInt(data.get("eventId"));
        eventName = data.get("eventName");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
