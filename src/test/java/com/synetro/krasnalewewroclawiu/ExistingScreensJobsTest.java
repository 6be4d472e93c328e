/*
 * Drives the ranking, log out, rules, events, gallery and edit-suggestion screens from where a
 * user opens them, against the local game server, then checks the rules they depend on. Tests seed
 * the server's users, finds and members maps before the app starts, then move through screens with
 * click, menu and next, which picks up the next started activity. drain clears the queue of
 * started activities so that next only sees screens opened afterwards. Sign-in answers the Google
 * sign-in screen with the local account and waits until the device is registered and a game id is
 * known.
 */
package com.synetro.krasnalewewroclawiu;

import static com.synetro.krasnalewewroclawiu.CoreJobsTest.clickText;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.find;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.waitFor;
import static com.synetro.krasnalewewroclawiu.ScreensJobsTest.lastKnown;
import static com.synetro.krasnalewewroclawiu.ScreensJobsTest.next;
import static com.synetro.krasnalewewroclawiu.ScreensJobsTest.row;
import static com.synetro.krasnalewewroclawiu.ScreensJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.synetro.krasnalewewroclawiu.Activities.*;
import com.synetro.krasnalewewroclawiu.Rank.EventItemData;
import com.synetro.krasnalewewroclawiu.Rank.EventsParser;
import com.synetro.krasnalewewroclawiu.Rank.Game;
import com.synetro.krasnalewewroclawiu.Utils.MD5;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import gameserver.GameServer;

/**
 * Issue 8, jobs 1-6 (ranking, log out, rules, events, gallery, suggest an edit), each from where
 * the user starts it, against the game-server stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExistingScreensJobsTest {

    /**
     * The name of event 1 on the server; the events list and the event screen must both show it.
     */
    static final String EVENT = "Wiosenne polowanie na krasnale";
    Application app;
    /**
     * Seconds since the epoch, taken once per test instance; find times and event windows are set
     * relative to it.
     */
    long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Forgets the activities started so far. */
    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Taps the button showing this text (its android:onClick runs). */
    static void click(Activity a, int text) {
        // Idling runs whatever the click posted to the main thread before the caller checks the
        // result.
        clickText(a, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the screen's options menu (its android:onClick runs). */
    static void menu(Activity a, int id) {
        // A fresh menu filled by the activity itself, so the item's own click handling runs.
        MenuBuilder m = new MenuBuilder(a);
        a.onCreateOptionsMenu(m);
        // True only if the id is in the menu and its action was handled.
        assertTrue(m.performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        // Pairs of key and value; keys must be Strings, and an odd count throws on the missing
        // value.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A player the server knows, with one find. */
    static void player(String gId, String name, int dwarfId, long t, int eventId) throws Exception {
        // The server knows the player only by game id and name.
        GameServer.users.put(gId, obj("userName", name));
        // The device id "d" plus the game id keeps seeded finds apart from this device's finds.
        GameServer.finds.add(obj("gId", gId, "userId", "d" + gId, "dwarfId", dwarfId, "t", t, "filePath", "", "eventId", eventId));
    }

    ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        // The boss id is set once the data has loaded; tests rely on both the map and the data.
        waitFor(() -> Krasnalove.map != null && Krasnalove.bossId != 0);
        return m;
    }

    /** Hands the Google sign-in screen's answer to the activity that asked for it. */
    static void signIn(Activity a) {
        // The sign-in screen is the next activity started for a result.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, i);
        // A game id longer than 3 characters shows the sign-in has produced one.
        waitFor(() -> GameServer.devices.containsKey(Krasnalove.androidId) && Krasnalove.game.firebaseId.length() > 3);
    }

    /** Signs in from the map's guest box. */
    MainActivity login() {
        MainActivity m = startMain().get();
        m.findViewById(R.id.sign_in_button).performClick();
        signIn(m);
        return m;
    }

    void touchTab(View sw, int tab) {
        // The period switch is four equal columns; the touch lands in the middle of one. For width
        // 400 and tab 0, x is 50.
        float x = sw.getWidth() * (tab + 0.5f) / 4;
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /**
     * A tall screen, so several rows are visible once the list scrolls to the player's place.
     */
    @Test
    @Config(qualifiers = "h891dp")
    public void rankingShowsMyPlaceSwitchesPeriodAndImportsEarlierFinds() throws Exception {
        // Thirty players with one find each, 100 days ago, all tied above the local player.
        for (int i = 0; i < 30; i++) player("g" + i, "P" + i, 515, now - 100 * 86400, 0);
        // a find this device reported before signing in
        GameServer.finds.add(obj("gId", JSONObject.NULL, "userId", Krasnalove.androidId, "dwarfId", 12, "t", now, "filePath", ""));
        login();
        drain();
        click(MainActivity.instance, R.string.button_rank);
        RankActivity rank = next(RankActivity.class).get();
        JSONObject check = GameServer.last("check_import.php");
        assertEquals(Krasnalove.androidId, check.getString("userId"));
        assertEquals(Krasnalove.game.firebaseId, check.getString("gId"));
        RecyclerView r = rank.findViewById(R.id.m_recycler_rank);
        LinearLayoutManager lm = (LinearLayoutManager) r.getLayoutManager();
        // 31 rows: the 30 players and this one, whose imported find of dwarf 12 brings 15 points.
        waitFor(() -> r.getAdapter().getItemCount() == 31 && Krasnalove.game.points == 15);
        // the import check attached the earlier find and opens the import screen 2 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(next(ImportActivity.class));
        // 30 tied players above me: my place 31 is scrolled into view
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        assertTrue(lm.findLastVisibleItemPosition() >= 30);
        View me = lm.findViewByPosition(30);
        assertEquals("31", text(me, R.id.tv_rank_no));
        assertEquals("Local Player", text(me, R.id.tv_rank_name));
        assertEquals(Typeface.BOLD, ((TextView) me.findViewById(R.id.tv_rank_name)).getTypeface().getStyle());
        assertEquals("15 pts", text(me, R.id.tv_rank_points));
        // One of the tied players, whose row shows no rank number.
        assertEquals("", text(lm.findViewByPosition(29), R.id.tv_rank_no));

        touchTab(rank.findViewById(R.id.period), 0);
        // The chosen period is stored as "1w" in the "prefs" file.
        assertEquals("1w", app.getSharedPreferences("prefs", 0).getString("period", ""));
        // Within one week only this player has a find, so they move to first place.
        waitFor(() -> Krasnalove.game.place == 1 && r.getAdapter().getItemCount() == 31);
        assertEquals("1w", GameServer.last("get_rank.php").getString("period"));
        assertEquals("Local Player", text(row(r, 0), R.id.tv_rank_name));
        assertEquals("0 pts", text(row(r, 1), R.id.tv_rank_points));
    }

    @Test
    public void logoutFromRankingMenuShowsGuestBoxAgain() {
        MainActivity m = login();
        // Signing in on the map hides the guest box.
        assertEquals(View.GONE, m.GameBox.getVisibility());
        RankActivity rank = next(RankActivity.class).get();
        menu(rank, R.id.menu_logout);
        // Logging out closes the ranking.
        assertTrue(rank.isFinishing());
        assertFalse(Krasnalove.game.getLoggedIn());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, m.GameBox.getVisibility());
        // the next start does not sign in by itself
        startMain();
        assertFalse(Krasnalove.game.getLoggedIn());
    }

    @Test
    public void rulesAcceptedGoOnAsTheirExtrasSay() {
        login();
        // the first sign-in on the map shows the rules, which lead on to the ranking
        RulesActivity first = next(RulesActivity.class).get();
        drain();
        click(first, R.string.button_accept);
        assertTrue(first.isFinishing());
        RankActivity rank = next(RankActivity.class).get();
        waitFor(() -> Krasnalove.game.rankData != null); // answered after the import check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Nothing is imported, so no screen follows the import check's 2 s delay.
        assertNull(shadowOf(app).getNextStartedActivity()); // nothing to import

        click(rank, R.string.button_rules);
        RulesActivity rules = next(RulesActivity.class).get();
        click(rules, R.string.button_accept);
        assertTrue(rules.isFinishing());
        // Rules reached from the ranking just close; they open nothing further.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eventsListEventRankJoinWithSignInFirstMapBoxLeaveAndHelp() throws Exception {
        // Ala's single find on event 1 is worth 10 points, shown below.
        player("gAla", "Ala", 1, now, 1);
        // Membership keys are the event id and game id joined by a space.
        GameServer.members.put("1 gAla", "member");
        ActivityController<MainActivity> mc = startMain();
        MainActivity m = mc.get();
        // logged out too, the map's invitation offers the public event running now
        waitFor(() -> !Krasnalove.game.events.isEmpty());
        drain();
        click(m, R.string.button_invite);
        // The invitation opens event 1, the public one running now.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("eventId", 0));
        menu(m, R.id.menu_events);
        EventsActivity list = next(EventsActivity.class).get();
        RecyclerView r = list.findViewById(R.id.recycler_events);
        waitFor(() -> r.getAdapter().getItemCount() == 2);
        assertEquals(EVENT, text(row(r, 0), R.id.tv_event_name));
        assertEquals(View.VISIBLE, row(r, 0).findViewById(R.id.tv_event_current).getVisibility());
        // The second event is private.
        assertEquals(app.getString(R.string.event_private), text(row(r, 1), R.id.tv_event_public));
        menu(list, R.id.menu_events_help);
        EventsHelpActivity help = next(EventsHelpActivity.class).get();
        assertNotNull(find(help.getWindow().getDecorView(), help.getString(R.string.events_help_text)));

        row(r, 0).performClick();
        ActivityController<EventActivity> ec = next(EventActivity.class);
        EventActivity e = ec.get();
        RecyclerView er = e.findViewById(R.id.m_recycler_event);
        waitFor(() -> er.getAdapter().getItemCount() == 1 && EVENT.equals(text(e, R.id.event_name)));
        assertEquals("Ala", text(row(er, 0), R.id.tv_rank_name));
        assertEquals("10 pts", text(row(er, 0), R.id.tv_rank_points));
        assertEquals("Participants: 1", text(e, R.id.event_participants));

        // logged out on a device never registered: join signs in first, then joins before the
        // registration has reached the server
        e.findViewById(R.id.joinButton).performClick();
        // Joining while logged out opens the sign-in screen, passing the event id along.
        Intent login = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(1, login.getIntExtra("eventId", 0));
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        l.findViewById(R.id.sign_in_button).performClick();
        Intent g = shadowOf(l).getNextStartedActivityForResult().intent;
        shadowOf(l).receiveResult(g, Activity.RESULT_OK, g);
        assertTrue(l.isFinishing());
        // The sign-in screen closes with OK after the Google answer.
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        // the event screen was closed meanwhile (turned, say): a new one has the result before it resumes
        ec.pause().stop().destroy();
        ec = Robolectric.buildActivity(EventActivity.class, e.getIntent()).create().start();
        EventActivity back = ec.get();
        // The result is delivered between start and resume, the order the system uses for a
        // recreated screen.
        shadowOf(back).receiveResult(login, Activity.RESULT_OK, new Intent());
        ec.resume();
        waitFor(() -> app.getString(R.string.event_joined).equals(ShadowToast.getTextOfLatestToast()));
        // the first sign-in's rules lead on to the event joined, once the device has registered
        RulesActivity rules = next(RulesActivity.class).get();
        // Accepting the rules must wait until the server lists this game id as a member.
        waitFor(() -> "member".equals(GameServer.members.get("1 " + Krasnalove.game.firebaseId)));
        click(rules, R.string.button_accept);
        EventActivity joined = next(EventActivity.class).get();
        assertEquals(1, joined.getIntent().getIntExtra("eventId", 0));
        waitFor(() -> joined.findViewById(R.id.joinButton).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, joined.findViewById(R.id.tv_event_subscribed).getVisibility());
        // The join raises the count from Ala alone to 2.
        assertEquals("Participants: 2", text(joined, R.id.event_participants));
        // the map's event box shows the event joined and opens it
        View box = m.findViewById(R.id.event_box);
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        assertEquals(EVENT, text(m, R.id.event_line));
        // The time left is shown as hours and two-digit minutes.
        assertTrue(text(m, R.id.event_time_to_end).matches("\\d+ h \\d\\d min"));
        box.performClick();
        assertEquals(1, next(EventActivity.class).getIntent().getIntExtra("eventId", 0));
        // the map closed: its event clock stops
        mc.pause().stop().destroy();
        TextView clock = m.findViewById(R.id.event_time_to_end);
        // Clearing the clock and advancing 30 s shows whether the tick still writes to it.
        clock.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("", clock.getText().toString());

        menu(back, R.id.menu_leave);
        waitFor(() -> !GameServer.members.containsKey("1 " + Krasnalove.game.firebaseId));
        // Leaving removes the membership and shows the left message.
        waitFor(() -> app.getString(R.string.event_left).equals(ShadowToast.getTextOfLatestToast()));
        menu(back, R.id.menu_event_help);
        assertNotNull(next(EventsHelpActivity.class));
    }

    @Test
    public void galleryShowsEveryDwarfsPictureAndATileOpensDetails() throws Exception {
        MainActivity m = startMain().get();
        POIs p = Krasnalove.pois;
        // Thumbnails are written where the server reads dwarf pictures, named small_ plus the MD5
        // of the dwarf's id.
        TestHost.DWARFS.mkdirs();
        for (int i = 0; i < p.getCount(); i++) {
            File f = new File(TestHost.DWARFS, "small_" + MD5.get("" + p.csv.dwarfs.valueAt(i).id) + ".jpg");
            ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", f);
        }
        click(m, R.string.button_profile);
        GalleryActivity g = next(GalleryActivity.class).get();
        ListView lv = g.findViewById(R.id.galleryList);
        // A fixed large size makes the list lay out every row at once.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 8000);
        List<ImageView> tiles = new ArrayList<>();
        for (int row = 0; row < lv.getChildCount(); row++) {
            // Four tiles per row; unused tiles are hidden, so only visible ones count.
            for (int id : new int[]{R.id.gal1, R.id.gal2, R.id.gal3, R.id.gal4}) {
                ImageView iv = lv.getChildAt(row).findViewById(id).findViewById(R.id.gallery_picture);
                if (iv.getVisibility() == View.VISIBLE) tiles.add(iv);
            }
        }
        // Exactly one visible tile per dwarf.
        assertEquals(p.getCount(), tiles.size());
        for (ImageView iv : tiles) {
                        // A width of 3 shows the tile holds the image downloaded for its dwarf.
                        waitFor(() -> {
                Drawable d = iv.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 3;
            });
        }
        tiles.get(2).performClick();
        Intent details = shadowOf(g).getNextStartedActivity();
        assertEquals(DwarfDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The third tile opens the third dwarf in the data's order, so tiles follow that order.
        assertEquals(p.csv.dwarfs.keyAt(2), details.getIntExtra("id", 0));
    }

    @Test
    public void editSuggestionIsSentWithThePositionOnlyWhenAsked() throws Exception {
        // The position sent with the edit when the box is ticked.
        lastKnown(51.1099, 17.0322);
        MainActivity m = startMain().get();
        Krasnalove.map.clickMarker(Krasnalove.pois.getMarker(12));
        m.findViewById(R.id.fabInfo).performClick();
        DwarfDetailsActivity d = next(DwarfDetailsActivity.class).get();
        for (boolean position : new boolean[]{true, false}) {
            menu(d, R.id.menu_edit);
            EditActivity e = next(EditActivity.class).get();
            assertEquals("Salt Trader", text(e, R.id.EditName));
            ((EditText) e.findViewById(R.id.editDescription)).setText("moved " + position);
            ((CheckBox) e.findViewById(R.id.editPosCB)).setChecked(position);
            click(e, R.string.button_send);
            assertTrue(e.isFinishing());
            // Each send adds one edit: 1 after the first pass, 2 after the second.
            waitFor(() -> GameServer.edits.size() == (position ? 1 : 2));
            JSONObject q = GameServer.last("edit.php");
            assertEquals(12, q.getInt("dwarfId"));
            assertEquals("moved " + position, q.getString("description"));
            assertEquals(Krasnalove.androidId, q.getString("userId"));
            // Without the box ticked the position is sent as 0, 0.
            assertEquals(position ? 51.1099 : 0, q.getDouble("x"), 1e-6);
            assertEquals(position ? 17.0322 : 0, q.getDouble("y"), 1e-6);
        }
    }

    // the rules the jobs rest on

    @Test
    public void rankReplyForAPeriodNoLongerChosenIsDropped() throws Exception {
        Game game = Krasnalove.game;
        // The stored period decides which rank reply is accepted.
        app.getSharedPreferences("prefs", 0).edit().putString("period", "1y").commit();
        game.ServerReponseReceived(obj("period", "1w", "rank", new org.json.JSONArray(), "place", 4, "points", 9).toString(), Game.ID_RANK);
        // A reply for another period changes nothing.
        assertNull(game.rankData);
        assertEquals(0, game.place);
        game.ServerReponseReceived(obj("period", "1y", "rank", new org.json.JSONArray(), "place", 4, "points", 9).toString(), Game.ID_RANK);
        // A reply for the stored period sets both place and points.
        assertEquals(4, game.place);
        assertEquals(9, game.points);
    }

    @Test
    public void rulesInPolishOpenTheRulesLink() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        login();
        RankActivity rank = next(RankActivity.class).get();
        Locale before = Locale.getDefault();
        // In Polish, the rules button opens the web page instead of the rules screen; the locale
        // is restored in finally since it is JVM-wide.
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            click(rank, R.string.button_rules);
        } finally {
            Locale.setDefault(before);
        }
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // A view intent for the Polish rules page.
        assertEquals("https://game.example/regulamin.html", i.getDataString());
    }

    @Test
    public void eventsParsedStoredAndTheInvitationChosen() throws Exception {
        // One event's JSON with placeholders for id, start, stop, and the public, current and
        // subscribed flags.
        String e = "{\"id\":%d,\"name_pl\":\"E\",\"logo\":\"l\",\"start\":%d,\"stop\":%d,\"start_place\":\"\",\"stop_place\":\"\","
                + "\"description_pl\":\"\",\"rule_pl\":\"\",\"public\":%d,\"current\":%d,\"subscribed\":%d,\"participants\":0}";
        long n = now;
        String json = "{\"events\":[" + String.format(e, 1, n + 99, n + 999, 1, 0, 0) // not started yet
                + "," + String.format(e, 2, n - 999, n - 99, 1, 0, 0)  // finished
                + ",{\"id\":3}"                                          // malformed: skipped
                + "," + String.format(e, 4, n - 99, n + 999, 0, 1, 0)  // private
                + "," + String.format(e, 5, n - 99, n + 999, 1, 1, 1)  // subscribed
                + "," + String.format(e, 6, n - 99, n + 999, 1, 1, 0)  // invited
                + "," + String.format(e, 7, n - 99, n + 999, 1, 1, 1)
                + "]}";
        List<EventItemData> list = EventsParser.parse(json);
        // Seven entries, one malformed and skipped.
        assertEquals(6, list.size());
        Game game = Krasnalove.game;
        game.storeEvents(new ArrayList<>(list));
        // The first subscribed event that is running becomes both the next and the current event.
        assertEquals(5, game.nextEvent);
        assertEquals(5, game.currentEvent);
        // The invitation goes to a public, running event the player has not joined.
        assertEquals(6, game.getInvitationEventId());
        assertTrue(game.getEvent(2).finished());
        // An empty reply parses to an empty list.
        assertTrue(EventsParser.parse("").isEmpty());
        // a reply that is no object, and an entry that is no object
        assertTrue(EventsParser.parse("[]").isEmpty());
        // The number 1 in the array is skipped and the event object after it is kept.
        assertEquals(1, EventsParser.parse("{\"events\":[1," + String.format(e, 8, n - 99, n + 999, 1, 1, 0) + "]}").size());
    }
}
