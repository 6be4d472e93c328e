/*
 * Runs the app's screens end to end under Robolectric against GameServer, starting each job from
 * the screen a user would tap in. The tests fill GameServer's static collections and check them
 * afterwards. setUp starts TestHost and grants location before every test. The helpers cover the
 * recurring steps: waitFor pumps the main looper while background replies arrive, next picks the
 * next started activity of a class, row lays out a RecyclerView so its holders exist, and requests
 * counts logged server commands. startMain and login chain these so a test begins on the map,
 * either logged out or signed in, with Krasnalove's static state loaded.
 */
package com.synetro.krasnalewewroclawiu;

import static com.synetro.krasnalewewroclawiu.ExistingScreensJobsTest.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.synetro.krasnalewewroclawiu.Activities.AboutActivity;
import com.synetro.krasnalewewroclawiu.Activities.AddActivity;
import com.synetro.krasnalewewroclawiu.Activities.DecisionActivity;
import com.synetro.krasnalewewroclawiu.Activities.DetectorActivity;
import com.synetro.krasnalewewroclawiu.Activities.DwarfDetailsActivity;
import com.synetro.krasnalewewroclawiu.Activities.EventActivity;
import com.synetro.krasnalewewroclawiu.Activities.ListActivity;
import com.synetro.krasnalewewroclawiu.Activities.LoginActivity;
import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.Activities.PhotosActivity;
import com.synetro.krasnalewewroclawiu.Activities.QRActivity;
import com.synetro.krasnalewewroclawiu.Activities.RankActivity;
import com.synetro.krasnalewewroclawiu.Activities.RoutesActivity;
import com.synetro.krasnalewewroclawiu.Activities.SplashActivity;
import com.synetro.krasnalewewroclawiu.Activities.UserDetails;
import com.synetro.krasnalewewroclawiu.FCM.FCMServiceReceiver;
import com.synetro.krasnalewewroclawiu.communication.CheckUpdate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The jobs of issue 7, each from where the user starts it, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    /**
     * Robolectric's application for the current test, fetched anew in setUp; tests use it for
     * shared preferences, the package manager, permissions and system services.
     */
    Application app;

    @Before
    public void setUp() {
        // Called before each test; ScreensRulesTest calls the same method, so both classes share
        // whatever it prepares.
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front, so screens that read the last known
        // location see the fixes set by lastKnown.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Polls at most 800 times, sleeping 25 ms and then draining the main looper each time, so it
     * waits roughly 20 s. Draining lets callbacks that background threads posted to the main
     * thread run. A condition that is already true returns at once without any idling.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            // An interrupt only shortens that one sleep; polling continues.
            try { Thread.sleep(25); } catch (InterruptedException ignored) { }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last idle, so a condition that became true during the final
        // drain still passes; otherwise the test fails here.
        assertTrue(done.getAsBoolean());
    }

    /** Builds the next started activity of class c (others started meanwhile are skipped). */
    static <T extends Activity> ActivityController<T> next(Class<T> c) {
        // Each getNextStartedActivity call removes one intent from the queue, so intents for other
        // classes are dropped for good. An empty queue fails the assertNotNull with the wanted
        // class name.
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("not started: " + c.getSimpleName(), i);
        } while (i.getComponent() == null || !c.getName().equals(i.getComponent().getClassName()));
        // The matching intent is passed in so its extras reach the activity; setup drives it
        // through create, start and resume.
        return Robolectric.buildActivity(c, i).setup();
    }

    /**
     * Measures at an exact 1080 x 8000 so the RecyclerView binds many rows at once.
     * findViewHolderForAdapterPosition returns null for a position that was not laid out, which
     * would throw here. Every call lays out again, so rows reflect any change made to the adapter
     * since the last call.
     */
    static View row(RecyclerView r, int i) {
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 8000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        // Fails with a cast error if the id is not a TextView, and with a NullPointerException if
        // the view has no such id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Locks the log while streaming it so concurrent server threads cannot change it mid-count.
     */
    static int requests(String cmd) {
        synchronized (GameServer.log) {
            // The trailing space in the prefix stops a command from also counting longer commands
            // that start with the same name.
            return (int) GameServer.log.stream().filter(e -> e.startsWith("/api/" + cmd + " ")).count();
        }
    }

    /** From the launcher: the splash sets the remote config defaults and hands over to the map. */
    ActivityController<MainActivity> startMain() {
        // The splash is created and the main looper's clock is advanced 2 seconds, so a delayed
        // handover has run before next looks for the MainActivity intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<MainActivity> c = next(MainActivity.class);
        // Tests start only once the map, the routes and the boss id have arrived, because several
        // of them read these directly.
        waitFor(() -> Krasnalove.map != null && !Krasnalove.routes.isEmpty() && Krasnalove.bossId != 0);
        return c;
    }

    /** Signs in from the map's game button, as a user does (the sign-in screen answers with its account). */
    MainActivity login() {
        MainActivity m = startMain().get();
        // The game button starts the sign-in screen for a result; its intent is kept so the result
        // can be routed back to the main screen.
        m.gameClicked(null);
        Intent toLogin = shadowOf(m).getNextStartedActivityForResult().intent;
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        l.findViewById(R.id.sign_in_button).performClick();
        Intent i = shadowOf(l).getNextStartedActivityForResult().intent;
        // The intent the sign-in button started is returned to the sign-in screen as its own
        // RESULT_OK data, playing the answer of the account picker.
        shadowOf(l).receiveResult(i, Activity.RESULT_OK, i);
        // On that answer the sign-in screen finishes itself, and the result it set is what the
        // main screen receives next.
        assertTrue(l.isFinishing());
        shadowOf(m).receiveResult(toLogin, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        // Done once GameServer has registered the device under androidId and the game's firebaseId
        // holds more than 3 characters.
        waitFor(() -> GameServer.devices.containsKey(Krasnalove.androidId) && Krasnalove.game.firebaseId.length() > 3);
        return m;
    }

    /** The last known location of every provider. */
    static void lastKnown(double lat, double lon) {
        // One Location object serves all three providers, so the app gets the same fix whichever
        // provider it asks.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(p, here);
        }
    }

    @Test
    public void searchListsByDistanceFiltersAndOpensDetails() {
        // Set before the list is built, so distances are measured from this point.
        lastKnown(51.11423, 17.04195);
        ListActivity a = Robolectric.buildActivity(ListActivity.class).setup().get();
        RecyclerView r = a.findViewById(R.id.recycler);
        // Rows are sorted by distance, nearest first: row 0 is at the point itself ("0 m"), row 4
        // is in the 500s of metres, and row 11 has switched to kilometres with one decimal.
        assertEquals("Bridge Watcher", text(row(r, 0), R.id.list_item_name));
        assertEquals("0 m", text(row(r, 0), R.id.list_item_distance));
        assertEquals("Sand Island", text(row(r, 1), R.id.list_item_name));
        assertTrue(text(row(r, 4), R.id.list_item_distance).matches("5\\d\\d m"));
        assertEquals("Opera Singer", text(row(r, 11), R.id.list_item_name));
        assertTrue(text(row(r, 11), R.id.list_item_distance).matches("1\\.\\d km"));

        ((EditText) a.findViewById(R.id.list_search)).setText("twins");
        // The search text filters as it is typed, with no extra step, down to one matching row.
        assertEquals(1, r.getAdapter().getItemCount());
        View twins = row(r, 0);
        assertEquals(View.GONE, twins.findViewById(R.id.list_item_visited).getVisibility());
        // logged out, the image marks the dwarf visited
        twins.findViewById(R.id.list_item_img).performClick();
        assertTrue(Krasnalove.pois.getVisited(102));
        // The row is fetched again because marking it visited rebinds it.
        assertEquals(View.VISIBLE, row(r, 0).findViewById(R.id.list_item_visited).getVisibility());

        ((EditText) a.findViewById(R.id.list_search)).setText("");
        a.filterClicked(null);
        // Choosing item 1 of the filter dialog leaves 11 rows, none of them the dwarf just marked
        // visited.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(11, r.getAdapter().getItemCount());
        for (int i = 0; i < 11; i++) assertFalse("Gingerbread Twins".equals(text(row(r, i), R.id.list_item_name)));

        row(r, 0).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(DwarfDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first row after filtering is dwarf 103, passed to the details screen as the "id"
        // extra.
        assertEquals(103, details.getIntExtra("id", 0));
    }

    @Test
    public void routesAreListedShownOnTheMapAndClosed() {
        ActivityController<MainActivity> c = startMain();
        MainActivity m = c.get();
        m.routesClicked(null);
        RoutesActivity ra = next(RoutesActivity.class).get();
        RecyclerView r = ra.findViewById(R.id.recycler_routes);
        assertEquals(2, r.getAdapter().getItemCount());
        assertEquals("Rynek", text(row(r, 0), R.id.route_item_title));
        // Points read earned / total: nothing visited yet of this route's 65.
        assertEquals("0 / 65 pts", text(row(r, 0), R.id.route_item_points));
        row(r, 0).performClick();
        // Picking a route closes the routes screen.
        assertTrue(ra.isFinishing());

        // Pausing and resuming plays the return to the map, which is when the chosen route box
        // shows.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, m.findViewById(R.id.route_box).getVisibility());
        assertEquals("Rynek", text(m, R.id.route_box_title));
        assertEquals("0 / 65 pts", text(m, R.id.route_box_points));
        // Icon bitmap width tells marker sizes apart: dwarf 1 is on the route, dwarf 101 is not
        // and is drawn smaller.
        int onRoute = Krasnalove.pois.getMarker(1).getIcon().getBitmap().getWidth();
        int offRoute = Krasnalove.pois.getMarker(101).getIcon().getBitmap().getWidth();
        assertTrue(offRoute < onRoute);

        m.routeCloseClick(null);
        assertEquals(View.GONE, m.findViewById(R.id.route_box).getVisibility());
        assertEquals(0, Krasnalove.routeId);
        // Closing sets routeId back to 0, and the off-route marker regains the on-route width.
        assertEquals(onRoute, Krasnalove.pois.getMarker(101).getIcon().getBitmap().getWidth());
    }

    @Test
    public void bossGetsMarkerAndDialogOnceADay() {
        // first_launch is stored as false before starting, so this run counts as a repeat launch.
        app.getSharedPreferences("prefs", 0).edit().putBoolean("first_launch", false).commit();
        MainActivity m = startMain().get();
        Marker boss = Krasnalove.pois.getMarker(9001);
        assertTrue(Krasnalove.map.getMarkers().contains(boss));
        assertEquals(Categories.BOSS, Krasnalove.pois.getDwarf(9001).category);
        // The boss dialog comes after the boss reply, so its arrival has to be waited for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.boss_dialog_title), shadowOf(d).getTitle().toString());
        // The positive button moves the camera to the boss marker and selects id 9001.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(boss.getPosition(), Krasnalove.map.getCameraPosition().target);
        assertEquals(9001, MainActivity.selectedId);

        // Forgets the first dialog, so a null latest dialog below means the second request showed
        // none.
        ShadowAlertDialog.reset();
        // Emptied so that their return can serve as the signal that both replies were handled.
        Krasnalove.routes.clear();
        m.getBossInfo();
        m.getRoutes();
        // replies come in order: once the routes are back, the boss reply was handled
        waitFor(() -> !Krasnalove.routes.isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void profileFromRankingShowsFindsAndReportsAPhoto() throws Exception {
        // Seeds a second ranked user with one find of dwarf 1, which the profile then lists.
        GameServer.users.put("gAla", obj("userName", "Ala"));
        GameServer.finds.add(obj("gId", "gAla", "dwarfId", 1, "t", 1767225600, "filePath", "images/gAla/1_1767225600.jpg", "eventId", 0));

        login();
        // After sign-in the app opens the ranking itself.
        RankActivity rank = next(RankActivity.class).get();
        RecyclerView r = rank.findViewById(R.id.m_recycler_rank);
        // Two rows: the seeded user and the device that just signed in. Their order is not fixed,
        // so the row is chosen by its name below.
        waitFor(() -> r.getAdapter().getItemCount() == 2);
        View alaRow = text(row(r, 0), R.id.tv_rank_name).equals("Ala") ? row(r, 0) : row(r, 1);
        alaRow.performClick();

        UserDetails u = next(UserDetails.class).get();
        assertEquals("Ala", text(u.getWindow().getDecorView(), R.id.user_name));
        ListView list = u.findViewById(R.id.user_dwarfs);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Each profile line begins with the dwarf's name and its points, here 10 for dwarf 1.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Market Keeper (10 pts)"));
        // Clicking a find opens the photos screen for it.
        shadowOf(list).performItemClick(0);

        ActivityController<PhotosActivity> pc = next(PhotosActivity.class);
        // turned: the system rebuilds the page
        pc.recreate();
        PhotosActivity p = pc.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Report, then confirm in the dialog.
        p.findViewById(R.id.photos_report).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> GameServer.photoReports.size() == 1);
        JSONObject report = GameServer.photoReports.get(0);
        assertEquals("gAla", report.getString("gId"));
        assertEquals(1, report.getInt("dwarfId"));
        // The report names the photo's owner and dwarf, and the reporter is this device's
        // androidId.
        assertEquals(Krasnalove.androidId, report.getString("reporterUserId"));
    }

    @Test
    public void detectorShowsMetersAndAddsThemByVideoAndCityMapQrButNotUnpaid() throws Exception {
        MainActivity m = login();
        // The rewarded video must be loaded before the video button can add meters.
        waitFor(() -> adReward.ready());
        m.detectorClicked(null);
        ActivityController<DetectorActivity> dc = next(DetectorActivity.class);
        DetectorActivity d = dc.get();
        TextView meters = d.findViewById(R.id.detector_meters);
        assertEquals("Detector range: 0 m", meters.getText().toString());

        d.findViewById(R.id.detector_video).performClick();
        // One video adds 1000 m on the server, from 0 to 1000, and the request is tagged "video".
        waitFor(() -> GameServer.meters.getOrDefault(Krasnalove.androidId, 0) == 1000);
        assertEquals("Detector range: 1000 m", meters.getText().toString());
        assertEquals("video", GameServer.last("add_meters.php").getString("source"));

        // With the store unpaid, buying adds nothing: the range stays put and add_meters.php is
        // still counted once.
        d.findViewById(R.id.detector_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Detector range: 1000 m", meters.getText().toString());
        assertEquals(1, requests("add_meters.php"));

        // the phone's back camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        d.findViewById(R.id.detector_qr).performClick();
        // Paused as the QR screen covers it, and resumed later so it shows the new range.
        dc.pause();
        QRActivity qr = next(QRActivity.class).get();
        // what the camera reads from the city map
        qr.onQRCodeRead("https://citymap.example/qr.php?id=mapa_krasnali", null);
        // The city map code adds 2000 m on top of the 1000, so both the server and
        // MyDetector.extra_meters reach 3000.
        waitFor(() -> GameServer.meters.get(Krasnalove.androidId) == 3000 && MyDetector.extra_meters == 3000);
        assertEquals("qr", GameServer.last("add_meters.php").getString("source"));
        dc.resume();
        assertEquals("Detector range: 3000 m", meters.getText().toString());

        // only a paid purchase (tests may set the store paid) adds meters
        BillingClient.setTestPurchasesPaid(true);
        try {
            d.findViewById(R.id.detector_buy).performClick();
            // A paid purchase adds 10000 m: 3000 becomes 13000.
            waitFor(() -> "Detector range: 13000 m".equals(meters.getText().toString()));
            waitFor(() -> GameServer.meters.get(Krasnalove.androidId) == 13000);
        } finally {
            // Put back even on failure so later tests see an unpaid store.
            BillingClient.setTestPurchasesPaid(false);
        }
    }

    @Test
    public void proposedDwarfIsReviewedAsPinAndRemoved() throws Exception {
        MainActivity m = startMain().get();
        // Set after the map starts and before the add screen opens, so the add screen places its
        // marker here.
        lastKnown(51.1125, 17.0350);
        ActivityController<AddActivity> ac = Robolectric.buildActivity(AddActivity.class).setup();
        // back after a stop: still one marker on the spot
        ac.pause().stop().restart().start().resume();
        GoogleMap[] addMap = new GoogleMap[1];
        ((MapFragment) ac.get().getFragmentManager().findFragmentById(R.id.AddMap)).getMapAsync(map -> addMap[0] = map);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, addMap[0].getMarkers().size());
        // turned: the new screen sends the spot its map shows, the user's place
        ac.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AddActivity add = ac.get();
        ((EditText) add.findViewById(R.id.addName)).setText("Piper");
        ((EditText) add.findViewById(R.id.addComments)).setText("by the bridge");
        add.sendClick(null);
        waitFor(() -> GameServer.proposals.size() == 1);
        assertEquals("by the bridge", GameServer.proposals.get(0).getString("description"));
        // The proposal's x is the latitude of the fix given to lastKnown.
        assertEquals(51.1125, GameServer.proposals.get(0).getDouble("x"), 1e-9);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Five taps on the logo make the about screen fetch the pending reports, one of them this
        // proposal.
        for (int i = 0; i < 5; i++) about.findViewById(R.id.about_logo).performClick();
        waitFor(() -> AboutActivity.newReports.size() == 1);
        Marker pin = null;
        // Proposal pins carry the tag -1, set apart from the dwarf ids that other markers carry.
        for (Marker k : Krasnalove.map.getMarkers()) if (Integer.valueOf(-1).equals(k.getTag())) pin = k;
        assertNotNull(pin);

        // Tapping the pin fills the report box on the main screen with the proposal's name.
        Krasnalove.map.clickMarker(pin);
        assertEquals("Piper", text(m, R.id.report_name));
        m.reportRemove(null);
        // Removal deletes the proposal on the server and takes its pin off the map.
        waitFor(() -> GameServer.proposals.isEmpty());
        assertTrue(pin.isRemoved());
    }

    @Test
    public void pushesBecomeNotificationsThatOpenTheirScreens() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Waits until the app's local data version equals the server's, so later increments are a
        // real step ahead.
        waitFor(() -> CheckUpdate.dataVersion(app) == GameServer.version);
        GameServer.finds.add(obj("gId", "gOla", "dwarfId", 5, "t", 1767225600, "filePath", "images/gOla/5_1.jpg"));
        GameServer.users.put("gOla", obj("userName", "Ola"));
        FCMServiceReceiver s = Robolectric.setupService(FCMServiceReceiver.class);

        // a rejection on a fresh start, before any screen has run: the event screen fills in
        s.onMessageReceived(push("type", "rejected", "eventId", "2", "eventName", "Klubowe polowanie"));
        // A rejection is posted under id 666 on channel "new_poi"; its content intent opens the
        // event screen, with the eventId string "2" turned into the int 2.
        Notification n = shadowOf(nm).getNotification(666);
        assertEquals("Klubowe polowanie", shadowOf(n).getContentTitle());
        assertEquals("new_poi", n.getChannelId());
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EventActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("eventId", 0));
        EventActivity e = Robolectric.buildActivity(EventActivity.class, i).setup().get();
        waitFor(() -> "Klubowe polowanie".equals(text(e, R.id.event_name)));

        // the server has new data and announces a dwarf of it: shown after the data update
        GameServer.version++;
        s.onMessageReceived(push("type", "new_dwarf", "dwarfId", "104", "name", "Opera Singer"));
        waitFor(() -> shadowOf(nm).getNotification(104) != null);
        assertEquals(GameServer.version, CheckUpdate.dataVersion(app));
        // and one more: each notification opens its own dwarf
        GameServer.version++;
        s.onMessageReceived(push("type", "new_dwarf", "dwarfId", "103", "name", "Bridge Watcher"));
        waitFor(() -> shadowOf(nm).getNotification(103) != null);
        // Checked after dwarf 103's notification was posted: notification 104 still carries id
        // 104, so each pending intent kept its own extras.
        i = shadowOf(shadowOf(nm).getNotification(104).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(104, i.getIntExtra("id", 0));

        // someone reported my photo: the notification opens the owner's profile at that photo
        s.onMessageReceived(push("type", "photo_report", "gId", "gOla", "dwarfId", "5"));
        assertEquals("new_poi", shadowOf(nm).getNotification(666).getChannelId());
        i = shadowOf(shadowOf(nm).getNotification(666).contentIntent).getSavedIntent();
        UserDetails u = Robolectric.buildActivity(UserDetails.class, i).setup().get();
        waitFor(() -> "Ola".equals(text(u.getWindow().getDecorView(), R.id.user_name)));
        // The profile opened from that report goes straight on to the photos screen for owner
        // "gOla" and dwarf 5.
        Intent photos = next(PhotosActivity.class).getIntent();
        assertEquals("gOla", photos.getStringExtra("gId"));
        assertEquals(Arrays.asList(5), photos.getIntegerArrayListExtra("ids"));

        // A join request is posted under id 667 and opens the decision screen.
        s.onMessageReceived(push("type", "join_request", "userName", "Bob", "gId", "gBob", "eventId", "2", "eventName", "Klubowe polowanie"));
        assertEquals("new_poi", shadowOf(nm).getNotification(667).getChannelId());
        i = shadowOf(shadowOf(nm).getNotification(667).contentIntent).getSavedIntent();
        DecisionActivity accept = Robolectric.buildActivity(DecisionActivity.class, i).setup().get();
        assertEquals("Bob wants to join Klubowe polowanie. Accept?", text(accept.getWindow().getDecorView(), R.id.decision_text));
        accept.decisionAcceptClick(null);
        // Accepting stores the membership under the key "eventId gId", here "2 gBob".
        waitFor(() -> "member".equals(GameServer.members.get("2 gBob")));
        // A second decision screen built from the same intent rejects, overwriting "member" with
        // "rejected".
        Robolectric.buildActivity(DecisionActivity.class, i).setup().get().decisionRejectClick(null);
        waitFor(() -> "rejected".equals(GameServer.members.get("2 gBob")));
    }

    /**
     * Turns alternating key, value arguments into the data map of a RemoteMessage; an odd count
     * throws on the last key.
     */
    static RemoteMessage push(String... kv) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        return new RemoteMessage(data);
    }
}
