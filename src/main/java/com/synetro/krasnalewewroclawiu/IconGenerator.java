/*
 * Builds and caches map marker icons for POIs. On the first generateFor call, init() renders every
 * style from its drawable at scales 1.0, 0.55 and 0.2 into per-style SparseArrays keyed by size
 * constant. generateFor then picks a size from the selection and route state in MainActivity and
 * Krasnalove, and a style from the POI's category, puzzle progress, visited state and new flag.
 * generate() and generateForMap() make fresh bitmaps on every call.
 */
package com.synetro.krasnalewewroclawiu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.Utils.GreenChecker;

public class IconGenerator {

    /**
     * Once init has run, each cache holds entries for SIZE_BIG, SIZE_NORMAL and SIZE_SMALL only;
     * no SIZE_TINY entry is stored, so get with it returns null.
     */
    private SparseArray<BitmapDescriptor> bitmapVisited    = new SparseArray<>();
    private SparseArray<BitmapDescriptor> bitmapUnvisited  = new SparseArray<>();
    private SparseArray<BitmapDescriptor> bitmapNew        = new SparseArray<>();
    private SparseArray<BitmapDescriptor> bitmapInfo       = new SparseArray<>();
    private SparseArray<BitmapDescriptor> bitmapPuzzleBefore = new SparseArray<>();
    private SparseArray<BitmapDescriptor> bitmapPuzzleAfter = new SparseArray<>();
    private SparseArray<BitmapDescriptor> bitmapLandmark   = new SparseArray<>();
    private SparseArray<BitmapDescriptor> bitmapBoss       = new SparseArray<>();
    private Context           context;
    /**
     * Set last in init(); generateFor checks it so the icons are rendered once, on first use.
     */
    boolean initialized = false;

    final int SIZE_BIG    = 0;
    final int SIZE_NORMAL = 1;
    final int SIZE_SMALL  = 2;
    final int SIZE_TINY   = 3;
    public IconGenerator(Context c) {
        context = c;
    }

    /**
     * Decodes and scales 24 bitmaps (8 styles by 3 sizes), so the first generateFor call pays the
     * whole cost.
     */
    void init() {
        bitmapVisited.put(SIZE_BIG    , generateVisited(1.0));
        bitmapVisited.put(SIZE_NORMAL , generateVisited(0.55));
        bitmapVisited.put(SIZE_SMALL  , generateVisited(0.2));

        bitmapUnvisited.put(SIZE_BIG    , generateUnvisited(1.0));
        bitmapUnvisited.put(SIZE_NORMAL , generateUnvisited(0.55));
        bitmapUnvisited.put(SIZE_SMALL  , generateUnvisited(0.2));

        bitmapNew.put(SIZE_BIG    , generateNew(1.0));
        bitmapNew.put(SIZE_NORMAL , generateNew(0.55));
        bitmapNew.put(SIZE_SMALL  , generateNew(0.2));

        bitmapInfo.put(SIZE_BIG    , generateInfo(1.0));
        bitmapInfo.put(SIZE_NORMAL , generateInfo(0.55));
        bitmapInfo.put(SIZE_SMALL  , generateInfo(0.2));

        bitmapPuzzleBefore.put(SIZE_BIG,     generatePuzzleBefore(1.0));
        bitmapPuzzleBefore.put(SIZE_NORMAL,  generatePuzzleBefore(0.55));
        bitmapPuzzleBefore.put(SIZE_SMALL,   generatePuzzleBefore(0.2));

        bitmapPuzzleAfter.put(SIZE_BIG,     generatePuzzleAfter(1.0));
        bitmapPuzzleAfter.put(SIZE_NORMAL,  generatePuzzleAfter(0.55));
        bitmapPuzzleAfter.put(SIZE_SMALL,   generatePuzzleAfter(0.2));

        bitmapLandmark.put(SIZE_BIG,        generateLandMark(1.0));
        bitmapLandmark.put(SIZE_NORMAL,     generateLandMark(0.55));
        bitmapLandmark.put(SIZE_SMALL,      generateLandMark(0.2));

        bitmapBoss.put(SIZE_BIG,        generateBoss(1.0));
        bitmapBoss.put(SIZE_NORMAL,     generateBoss(0.55));
        bitmapBoss.put(SIZE_SMALL,      generateBoss(0.2));
        initialized = true;
    }

    /**
     * Truncates toward zero; at density 2.0, 53 dp gives 106 px.
     */
    private int dp2pix(int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * metrics.density);
    }

    private BitmapDescriptor generateVisited(double scale) {
        return generate(R.drawable.pin_green, scale);
    }
    public BitmapDescriptor generateUnvisited(double scale) {
        return generate(R.drawable.pin_red, scale);
    }
    private BitmapDescriptor generateInfo(double scale) {
        return generate(R.drawable.pin_white, scale);
    }
    private BitmapDescriptor generatePuzzleBefore(double scale) {
        return generate(R.drawable.red_star, scale);
    }
    private BitmapDescriptor generatePuzzleAfter(double scale) {
        return generate(R.drawable.yellow_star, scale);
    }
    /**
     * Tourist points reuse the yellow star of a found puzzle, so the two look the same on the map.
     */
    private BitmapDescriptor generateLandMark(double scale) {
        return generate(R.drawable.yellow_star, scale);
    }
    private BitmapDescriptor generateBoss(double scale) {
        return generate(R.drawable.pin_black, scale);
    }
    public BitmapDescriptor generateNew(double scale) {
        return generate(R.drawable.pin_yelow, scale);
    }
    /**
     * Target size is 53 by 57 dp times scale, each truncated to int. Example: density 3.0 and
     * scale 0.55 give 159 by 171 px, then 87 by 94 px.
     */
    public BitmapDescriptor generate(int id, double scale) {
        int x = (int) (dp2pix(53) * scale);
        int y = (int) (dp2pix(57) * scale);

        Bitmap bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap pic = BitmapFactory.decodeResource(context.getResources(), id);

        // The drawable is first stretched to exactly x by y without filtering, since drawBitmap at
        // (0, 0) with no matrix draws at source size.
        canvas.drawBitmap(Bitmap.createScaledBitmap(pic, x, y, false), 0, 0, null);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Returns null for an id not in Krasnalove.pois. Checks run in a fixed order: puzzle,
     * tourist point, info point, visited, boss, new, unvisited. A visited boss therefore gets the
     * visited pin, and reordering changes which icon wins.
     */
    public BitmapDescriptor generateFor(int id) {
        if (!initialized) init();
        POI poi = Krasnalove.pois.getDwarf(id);
        if (poi == null) {
            return null;
        }
        int size = SIZE_NORMAL;
        // The selected marker is always big and is never shrunk by route mode.
        if (id == MainActivity.selectedId) {
            size = SIZE_BIG;
        }
        // in route mode, shrink markers that are not on the route
        if (id != MainActivity.selectedId && Krasnalove.routeId > 0) {
            // A routeId of 0 or less means no route is active.
            if (!Krasnalove.onRoute(id, Krasnalove.routeId)) {
                size = SIZE_SMALL;
            }
        }
        if (poi.category == Categories.PUZZLE) {
            // A found puzzle switches from the red to the yellow star.
            if (Krasnalove.game.was_found(id)) {
                return bitmapPuzzleAfter.get(size);
            } else {
                return bitmapPuzzleBefore.get(size);
            }
        }
        if (poi.category == Categories.TOURIST_POINT) {
            return bitmapLandmark.get(size);
        }
        if (poi.category == Categories.INFO_POINT) {
            return bitmapInfo.get(size);
        }
        // Checked before isNew, so a visited new POI also shows the green pin.
        if (GreenChecker.isGreen(id)) {
            return bitmapVisited.get(size);
        }
        if (poi.category == Categories.BOSS) {
            return bitmapBoss.get(size);
        }
        if (poi.isNew) {
            return bitmapNew.get(size);
        }
        return bitmapUnvisited.get(size);
    }

    /**
     * A fixed 18 by 18 dp red pin, independent of init() and the caches.
     */
    public BitmapDescriptor generateForMap() {
        int x = dp2pix(18);
        int y = dp2pix(18);

        Bitmap bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_red);

        canvas.drawBitmap(Bitmap.createScaledBitmap(pic, x, y, false), 0, 0, null);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
