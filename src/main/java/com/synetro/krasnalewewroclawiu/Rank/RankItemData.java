/*
 * Plain holder for one ranking row built by RankAdapter.setData.
 */
package com.synetro.krasnalewewroclawiu.Rank;

public class RankItemData {
    public String name;
    public int place_no;
    public int points;
    public String id;
    public boolean ex_aequo;
}
