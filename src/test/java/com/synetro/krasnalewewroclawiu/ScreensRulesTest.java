/*
 * Covers the rules that the screen jobs rest on. It checks RoutesParser and BossParser on
 * well-formed and malformed replies, and points earned on a route. It also checks list order
 * without a location, the detector when no video is loaded, and the push service's token, topic
 * and unknown pushes. Last, it checks that a profile opened from an event's ranking asks for that
 * event's finds only. The helpers of ScreensJobsTest are reused, and setUp only starts TestHost:
 * unlike ScreensJobsTest, it grants no location permission.
 */
package com.synetro.krasnalewewroclawiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.synetro.krasnalewewroclawiu.Activities.DetectorActivity;
import com.synetro.krasnalewewroclawiu.Activities.EventActivity;
import com.synetro.krasnalewewroclawiu.Activities.ListActivity;
import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.Activities.UserDetails;
import com.synetro.krasnalewewroclawiu.Boss.BossParser;
import com.synetro.krasnalewewroclawiu.FCM.FCMServiceReceiver;
import com.synetro.krasnalewewroclawiu.Rank.RankItemData;
import com.synetro.krasnalewewroclawiu.Routes.Route;
import com.synetro.krasnalewewroclawiu.Routes.RoutesParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import gameserver.GameServer;

/**
 * The rules and error paths the jobs of issue 7 rest on: the parsers, route points, the list rows,
 * the detector without an ad, the push service, the event id of a profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensRulesTest {

    @Before
    public void setUp() {
        TestHost.start();
    }

    @Test
    public void routesParserKeepsWholeRoutesAndRefusesBadReplies() {
        // Route 4 has no "dwarfs" field and is dropped entirely; route 3 keeps all its ids,
        // including 9999, which no dwarf has.
        ArrayList<Route> r = RoutesParser.parse("{\"routes\":[{\"routeId\":3,\"title\":\"A\",\"img\":\"\",\"points\":20,"
                + "\"dwarfs\":[1,5,9999]},{\"routeId\":4,\"title\":\"no dwarfs\",\"img\":\"x\",\"points\":1}]}");
        assertEquals(1, r.size());
        assertEquals(3, r.get(0).routeId);
        assertEquals(Arrays.asList(1, 5, 9999), r.get(0).dwarfs);
        // Picasso refuses "", so no picture is null
        assertNull(r.get(0).img);
        // Empty text, HTML, a bare array and a "routes" value that is not an array each give an
        // empty list rather than an exception.
        for (String bad : new String[]{"", "<html>", "[]", "{\"routes\":{}}"}) {
            assertTrue(bad, RoutesParser.parse(bad).isEmpty());
        }

        // earned: points of the route's green dwarfs; unknown ids count nothing
        Krasnalove.pois.setVisited(1, true, RuntimeEnvironment.getApplication());
        Krasnalove.pois.setVisited(9999, true, RuntimeEnvironment.getApplication());
        // The route's own "points" field, 20, is not what getPointsEarned returns.
        assertEquals(10, r.get(0).getPointsEarned());
    }

    @Test
    public void bossParserReadsDataFileEntriesAsBossesAndRefusesBadReplies() {
        String entry = "{\"id\":77,\"qr\":0,\"points\":12,\"name_pl\":\"Szef\",\"name_en\":\"\",\"name_de\":\"Chef\","
                + "\"short_pl\":\"s\",\"short_en\":\" Short \",\"short_de\":\"s\",\"long_pl\":\"l\",\"long_en\":\"Long\",\"long_de\":\"l\","
                + "\"url_pl\":\"\",\"url_en\":\"http://u\",\"url_de\":\"\",\"url_text_pl\":\"\",\"url_text_en\":\"\",\"url_text_de\":\"\","
                + "\"limited_access\":1,\"x\":51.1,\"y\":17.0,\"alternative\":\"\",\"date_to\":1900000000}";
        // The second copy lacks date_to and is dropped, so only the first boss survives.
        ArrayList<POI> b = BossParser.parse("[" + entry + "," + entry.replace(",\"date_to\":1900000000", "") + "]");
        assertEquals(1, b.size());
        POI boss = b.get(0);
        assertEquals(Categories.BOSS, boss.category);
        assertEquals(1900000000, boss.date_to);
        // the data file's rules: empty name -> Polish, trimmed texts, url blanked without its text
        assertEquals("Szef", boss.name);
        assertEquals("Short", boss.shortDescription);
        // url_en is set but url_text_en is empty, so the url is blanked.
        assertEquals("", boss.url);
        assertTrue(boss.limited_access);
        // The entry's x is read as the latitude.
        assertEquals(51.1, boss.pos.latitude, 0);
        // Rejected alike: empty text, HTML, an object instead of an array, and an array whose
        // element is not an object.
        for (String bad : new String[]{"", "<html>", "{}", "[1]"}) {
            assertTrue(bad, BossParser.parse(bad).isEmpty());
        }
    }

    @Test
    public void listWithoutLocationShowsNoDistanceAndSortsByName() {
        // No last known location is set, so rows come sorted by name and the distance column is
        // empty.
        ListActivity a = Robolectric.buildActivity(ListActivity.class).setup().get();
        RecyclerView r = a.findViewById(R.id.recycler);
        View first = ScreensJobsTest.row(r, 0);
        assertEquals("Bell Ringer", ScreensJobsTest.text(first, R.id.list_item_name));
        assertEquals("", ScreensJobsTest.text(first, R.id.list_item_distance));
    }

    @Test
    public void detectorWithoutLoadedVideoSaysSoAndSendsNothing() {
        // Clearing the loaded ad puts the video button on its no-video path.
        adReward.rewardedAd = null;
        DetectorActivity d = Robolectric.buildActivity(DetectorActivity.class).setup().get();
        d.findViewById(R.id.detector_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(d.getString(R.string.detector_no_video), ShadowToast.getTextOfLatestToast());
        // The toast is shown, no add_meters.php request goes out, and the range stays at 0.
        assertEquals(0, ScreensJobsTest.requests("add_meters.php"));
        assertEquals("Detector range: 0 m", ((TextView) d.findViewById(R.id.detector_meters)).getText().toString());
    }

    @Test
    public void pushServiceTakesTokenSubscribesAndIgnoresUnknownPushes() {
        // Creating the main screen fetches the push token and subscribes to the "new_poi" topic.
        Robolectric.buildActivity(MainActivity.class).setup();
        ScreensJobsTest.waitFor(() -> Krasnalove.firebaseToken != null);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("new_poi"));

        FCMServiceReceiver s = Robolectric.setupService(FCMServiceReceiver.class);
        s.onNewToken("t2");
        assertEquals("t2", Krasnalove.firebaseToken);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A push with an unknown type and one with no type each post nothing.
        s.onMessageReceived(ScreensJobsTest.push("type", "unknown", "dwarfId", "5"));
        s.onMessageReceived(ScreensJobsTest.push("dwarfId", "5"));
        assertEquals(0, shadowOf(nm).size());
        // a bad number arrives as 0
        s.onMessageReceived(ScreensJobsTest.push("type", "rejected", "eventId", "x", "eventName", "E"));
        Intent i = shadowOf(shadowOf(nm).getNotification(666).contentIntent).getSavedIntent();
        // A default of -1 shows that the 0 really came from the extra.
        assertEquals(0, i.getIntExtra("eventId", -1));
    }

    @Test
    public void profileFromAnEventRankingShowsThatEventsFinds() throws Exception {
        // Two finds for the same user, one outside any event (eventId 0) and one in event 1.
        JSONObject ala = new JSONObject().put("userName", "Ala");
        GameServer.users.put("gAla", ala);
        GameServer.finds.add(new JSONObject().put("gId", "gAla").put("dwarfId", 1).put("t", 1767225600).put("filePath", "a").put("eventId", 0));
        GameServer.finds.add(new JSONObject().put("gId", "gAla").put("dwarfId", 5).put("t", 1767225600).put("filePath", "b").put("eventId", 1));
        // Events are loaded first so the event screen for id 1 finds its event.
        Krasnalove.game.getEvents();
        ScreensJobsTest.waitFor(() -> !Krasnalove.game.events.isEmpty());
        EventActivity e = Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("eventId", 1)).setup().get();
        // A ranking row built by hand, passed to onClick as if the user had tapped it.
        RankItemData row = new RankItemData();
        row.name = "Ala";
        row.id = "gAla";
        row.points = 10;
        row.place_no = 1;
        e.onClick(row);
        UserDetails u = ScreensJobsTest.next(UserDetails.class).get();
        ListView list = u.findViewById(R.id.user_dwarfs);
        ScreensJobsTest.waitFor(() -> list.getAdapter() != null);
        // The profile's request carries eventId 1, so only the event-1 find, dwarf 5, is listed.
        assertEquals(1, GameServer.last("get_user_points.php").getInt("eventId"));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Bell Ringer"));
        // The header takes place and points from the clicked row, not from the server.
        assertEquals("Place 1 · 10 pts", ((TextView) u.findViewById(R.id.user_points)).getText().toString());
    }
}
