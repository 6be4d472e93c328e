/*
 * Defines the integer POI category codes and decides from a code whether a photo may be taken:
 * only regular and boss points allow one.
 */
package com.synetro.krasnalewewroclawiu;

public class Categories {
    // POI categories:
    public static final int REGULAR = 0;
    public static final int INFO_POINT = 1;
    public static final int PUZZLE = 2;
    public static final int TOURIST_POINT = 3;
    public static final int BOSS = 4;

    public static boolean allowPhoto(int category) {
        switch (category) {
            case BOSS:
            case REGULAR:
                return true;

            case TOURIST_POINT:
            case PUZZLE:
            case INFO_POINT:
                return false;
        }
        // Unknown codes fall through here and refuse photos.
        return false;
    }
}
