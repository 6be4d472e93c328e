/*
 * Checks the rules the app's journeys depend on: how JsonData merges downloaded and bundled dwarfs
 * and which language it picks, which pin IconGenerator draws for each dwarf state, and how the
 * logged-out visit points add up. Each test starts from a fresh app whose start-up update has
 * finished. Tests then overwrite the downloaded data file with write() and build a new JsonData
 * from it. Pin checks compare centre pixels against the pin drawables.
 */
package com.synetro.krasnalewewroclawiu;

import static com.synetro.krasnalewewroclawiu.CoreJobsTest.pinColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.Routes.Route;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The rules the jobs rest on: which data JsonData keeps and in which language, which pin a dwarf
 * gets, and the points of the logged-out game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreRulesTest {
    /**
     * The application context, read after freshApp has replaced the process.
     */
    private Context app;

    @BeforeClass
    public static void servers() {
        // up before the app is created, so its start-up data update surely runs, and ends before a test
        TestHost.startServers();
    }

    @Before
    public void setUp() throws Exception {
        // Shared with the journey tests, so the start-up update has ended and cannot overwrite the
        // file that write() puts in place.
        CoreJobsTest.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void jsonDataFallsBackToBundledDataAndPicksTheLanguage() throws Exception {
        // fewer than 10 downloaded dwarfs: the bundled ones come on top and win on the same id
        write(entry(12, "Downloaded", "Pobrany", "Geladen"), entry(9000, "", "Tylko", "Nur"),
                entry(9001, "Boss", "Boss", "Boss").put("category", 4), new JSONObject().put("id", 9002));
        // Four downloaded entries: fewer than ten, so the bundled dwarfs are merged in.
        JsonData few = new JsonData(app);
        assertEquals("Salt Trader", few.dwarfs.get(12).name);
        // An empty English name falls back to the Polish one.
        assertEquals("Tylko", few.dwarfs.get(9000).name);
        // Category 4 is dropped, and so is an entry with nothing but an id.
        assertNull(few.dwarfs.get(9001));
        assertNull(few.dwarfs.get(9002));
        // The bundled dwarfs plus 9000, the only new downloaded entry kept.
        assertEquals(13, few.dwarfs.size());

        JSONObject[] ten = new JSONObject[10];
        for (int i = 0; i < 10; i++) ten[i] = entry(9100 + i, "Ten " + i, "Dziesiec", "Zehn");
        write(ten);
        // Ten downloaded dwarfs are enough, so no bundled one is added.
        assertEquals(10, new JsonData(app).dwarfs.size());

        Locale before = Locale.getDefault();
        try {
            // German picks the de names.
            Locale.setDefault(Locale.GERMAN);
            assertEquals("Zehn", new JsonData(app).dwarfs.get(9100).name);
            Locale.setDefault(Locale.FRENCH);
            // French has no names of its own, so English is used.
            assertEquals("Ten 0", new JsonData(app).dwarfs.get(9100).name);
        } finally {
            // The default locale is JVM-wide, so it is restored or other tests would run in the
            // wrong language.
            Locale.setDefault(before);
        }
    }

    @Test
    public void markerPinsFollowCategoryVisitedFoundAndRoute() throws Exception {
        // Building the map fills Krasnalove.pois, which the icon generator reads.
        Robolectric.buildActivity(MainActivity.class).setup();
        IconGenerator icons = new IconGenerator(app);
        POIs pois = Krasnalove.pois;
        assertEquals(pinColour(R.drawable.pin_red), colour(icons, 5));
        assertEquals(pinColour(R.drawable.pin_white), colour(icons, 200));
        assertEquals(pinColour(R.drawable.red_star), colour(icons, 300));
        assertEquals(pinColour(R.drawable.yellow_star), colour(icons, 400));
        pois.getDwarf(102).isNew = true;
        // A dwarf marked new gets the yellow pin over its regular one.
        assertEquals(pinColour(R.drawable.pin_yelow), colour(icons, 102));

        // logged out: the dwarfs marked visited here are green
        pois.setVisited(5, true, app);
        pois.setVisited(102, true, app);
        assertEquals(pinColour(R.drawable.pin_green), colour(icons, 5));
        assertEquals(pinColour(R.drawable.pin_green), colour(icons, 102));

        // logged in: only what the server counts as found; a found puzzle turns yellow
        Krasnalove.game.setLoggedIn(true);
        Krasnalove.game.found(1);
        Krasnalove.game.found(300);
        assertEquals(pinColour(R.drawable.pin_red), colour(icons, 5));
        assertEquals(pinColour(R.drawable.pin_green), colour(icons, 1));
        // The puzzle keeps its star shape when found, drawn in the yellow star's colour.
        assertEquals(pinColour(R.drawable.yellow_star), colour(icons, 300));

        // a route shrinks the pins of dwarfs off it, not the selected one
        Route route = new Route();
        route.routeId = 1;
        route.dwarfs = new ArrayList<>(Arrays.asList(1, 5));
        Krasnalove.routes.add(route);
        // Routes must be indexed after being added, or the lookup would not see route 1.
        Krasnalove.indexRoutes();
        Krasnalove.routeId = 1;
        // Dwarf 5 is on route 1, so its pin size is the reference.
        int onRoute = icons.generateFor(5).getBitmap().getWidth();
        assertTrue(icons.generateFor(12).getBitmap().getWidth() < onRoute);
        MainActivity.selectedId = 12;
        // The selected dwarf's pin is larger than a route pin, even though dwarf 12 is off the
        // route.
        assertTrue(icons.generateFor(12).getBitmap().getWidth() > onRoute);
        // a route not known has no dwarfs
        assertFalse(Krasnalove.onRoute(5, 2));
    }

    @Test
    public void visitedPointsCountTheDwarfsThatCanBeFound() {
        POIs pois = POIs.getInstance(app);
        // The maximum counts only the dwarfs that can be found.
        assertEquals(120, pois.maxPoints());
        pois.setVisited(12, true, app);
        pois.setVisited(300, true, app);
        pois.setVisited(200, true, app);
        // the puzzle and the info point are not counted
        assertEquals(15, pois.visitPoints());
        assertTrue(pois.getVisited(300));
        pois.setVisited(12, false, app);
        assertEquals(0, pois.visitPoints());
        // Visits are kept in the "visited" string set of the "prefs" file, as strings of the ids.
        assertTrue(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getStringSet("visited", null).contains("300"));
    }

    private static int colour(IconGenerator icons, int id) {
        Bitmap b = icons.generateFor(id).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Builds a full entry: every field JsonData reads, plus name, short, long, url and url_text in
     * en, pl and de; only the names differ between languages.
     */
    private static JSONObject entry(int id, String en, String pl, String de) throws Exception {
        JSONObject e = new JSONObject().put("id", id).put("category", 0).put("qr", 0).put("points", 10)
                .put("limited_access", 0).put("x", 51.11).put("y", 17.03).put("alternative", "");
        String[][] names = {{"en", en}, {"pl", pl}, {"de", de}};
        for (String[] n : names) {
            e.put("name_" + n[0], n[1]).put("short_" + n[0], "").put("long_" + n[0], "")
                    .put("url_" + n[0], "").put("url_text_" + n[0], "");
        }
        return e;
    }

    private void write(JSONObject... entries) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject e : entries) a.put(e);
        // Replaces the downloaded data file that JsonData reads from the files directory.
        Files.write(new File(app.getFilesDir(), "myfile.json").toPath(), a.toString().getBytes(StandardCharsets.UTF_8));
    }
}
