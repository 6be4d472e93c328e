package com.synetro.krasnalewewroclawiu.UserInfo;

/**
 * One dwarf a player found: its photo path, when (seconds since the epoch) and, for dwarfs the app
 * does not know, the name and points the server sent.
 */
public class UserInfoItem {
    public int dwarfId;
    public String filePath;
    public int t;
    public int points;
    public String dwarfName;
}
