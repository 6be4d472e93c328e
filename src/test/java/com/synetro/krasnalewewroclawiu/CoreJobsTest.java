/*
 * Runs the app's main user journeys under Robolectric against a local game server, each starting
 * from where a user would: the launcher, a marker or a button. Every test starts from a fresh app
 * whose start-up data update has finished. Each journey then goes through startApp and the
 * started/open helpers, which pull the next intent an activity fired and build that screen, so one
 * screen leads to the next. Assertions read the static state in Krasnalove (map, pois, game) and
 * the last request GameServer received for each endpoint. Network work runs on real threads, so
 * idle and waitFor mix short real sleeps with main-looper advances until a condition holds.
 */
package com.synetro.krasnalewewroclawiu;

import static com.synetro.krasnalewewroclawiu.ScreensJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.synetro.krasnalewewroclawiu.Activities.ActivityPrivacyPolicyGeneral;
import com.synetro.krasnalewewroclawiu.Activities.DwarfDetailsActivity;
import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.Activities.PrivacyPolicyAdvanced;
import com.synetro.krasnalewewroclawiu.Activities.QRActivity;
import com.synetro.krasnalewewroclawiu.Activities.SplashActivity;
import com.synetro.krasnalewewroclawiu.communication.CheckUpdate;
import com.teltatix.sdk.TeltaTix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import gameserver.GameServer;

/**
 * The jobs of the app's core, each from where the user starts: the launcher, a marker, a button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreJobsTest {

    @BeforeClass
    public static void servers() {
        // up before the app is created: its start-up data update runs, and ends before a test
        TestHost.startServers();
    }

    @Before
    public void setUp() {
        // A fresh process per test keeps the static Krasnalove and GameServer state from leaking
        // between tests.
        freshApp();
    }

    /** A new app process whose start-up data update has ended. */
    static void freshApp() {
        // Resets the app and servers; the update the app starts with then runs in the background.
        TestHost.start();
        // Waiting until the stored data version matches the server's means no update can rewrite
        // the data files during the test; if it never matches, waitFor fails setUp.
        waitFor(() -> CheckUpdate.dataVersion(RuntimeEnvironment.getApplication()) == GameServer.version);
    }

    @Test
    public void startShowsDwarfsOfDataAndVisitedPoints() throws Exception {
        MainActivity m = startApp().get();
        // The path is relative to the working directory, so the test must run from the module
        // root; every id in the bundled file is checked below.
        JSONArray data = new JSONArray(new String(Files.readAllBytes(new File("src/main/assets/data.json").toPath()), "UTF-8"));
        for (int i = 0; i < data.length(); i++) {
            int id = data.getJSONObject(i).getInt("id");
            // Each bundled dwarf must have a marker tagged with its own id, and that marker must
            // be on the map.
            Marker marker = Krasnalove.pois.getMarker(id);
            assertNotNull("marker of " + id, marker);
            assertEquals(id, marker.getTag());
            assertTrue(Krasnalove.map.getMarkers().contains(marker));
        }
        assertEquals(m.getString(R.string.dwarfs_found), m.getSupportActionBar().getTitle());
        // the points of data.json's regular dwarfs; nothing visited yet
        assertEquals("0 / 120", m.getSupportActionBar().getSubtitle());

        // location allowed, storage refused (as recent systems do): the map centres on the user
        ScreensJobsTest.lastKnown(51.1105, 17.0330);
        // Location is granted at package level as well as in the callback below, so permission
        // checks made later still pass.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;
        // The results are matched by position to the permissions of the last request, so that
        // request must have four entries with the two location ones first.
        m.onRequestPermissionsResult(shadowOf(m).getLastRequestedPermission().requestCode, shadowOf(m).getLastRequestedPermission().requestedPermissions, new int[]{g, g, d, d});
        assertNotNull(Krasnalove.map.getMyLocation());
        // The 1e-9 tolerance means the camera must be centred exactly on the last known position
        // set above.
        assertEquals(51.1105, Krasnalove.map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void markerTapShowsInfoBoxAndInfoButtonOpensDetails() throws Exception {
        MainActivity m = startApp().get();
        // Dwarf 12 is "Salt Trader" in the bundled data, the name both the info box and the
        // details screen must show.
        Krasnalove.map.clickMarker(Krasnalove.pois.getMarker(12));
        assertEquals(View.VISIBLE, m.findViewById(R.id.dwarf_info).getVisibility());
        assertEquals("Salt Trader", text(m, R.id.marker_title));

        m.findViewById(R.id.fabInfo).performClick();
        DwarfDetailsActivity d = open(started(m, DwarfDetailsActivity.class));
        assertEquals("Salt Trader", text(d, R.id.DwarfDetailsName));
        // The details log is sent off the main thread, so it has to be waited for.
        waitFor(() -> GameServer.last("details_log.php") != null);
        assertEquals(12, GameServer.last("details_log.php").getInt("dwarfId"));
        assertEquals(Krasnalove.androidId, GameServer.last("details_log.php").getString("userId"));
    }

    @Test
    public void loggedOutVisitTurnsMarkerGreenAndAddsPoints() throws Exception {
        ActivityController<MainActivity> c = startApp();
        MainActivity m = c.get();
        Marker marker = Krasnalove.pois.getMarker(5);
        // Pins are compared by their centre pixel; an unvisited dwarf 5 starts with the red pin.
        assertEquals(pinColour(R.drawable.pin_red), colour(marker));
        Krasnalove.map.clickMarker(marker);
        m.findViewById(R.id.fabInfo).performClick();
        DwarfDetailsActivity d = open(started(m, DwarfDetailsActivity.class));

        d.findViewById(R.id.DwarfDetailsFound).performClick();
        // Finishing details and then pausing and resuming the map lets its onResume redraw pins
        // and the subtitle from the new visit.
        d.finish();
        c.pause().resume();
        assertEquals(pinColour(R.drawable.pin_green), colour(marker));
        // Dwarf 5 is worth 10 points, so one visit makes the subtitle read 10 over the maximum.
        assertTrue(m.getSupportActionBar().getSubtitle().toString().startsWith("10 / "));
    }

    @Test
    public void logInFromGuestBoxRegistersAndShowsServerPoints() throws Exception {
        MainActivity m = startApp().get();
        logIn(m);
        JSONObject reg = GameServer.last("register_user.php");
        assertEquals(Krasnalove.game.firebaseId, reg.getString("gId"));
        assertEquals("Local Player", reg.getString("userName"));
        assertEquals(Krasnalove.androidId, reg.getString("userId"));
        // A token request must have followed the sign-in.
        assertNotNull(GameServer.last("my_token2.py"));
        assertEquals(View.GONE, m.findViewById(R.id.game_box).getVisibility());

        // Both the points request and a place above 0 are needed before the subtitle can show the
        // place.
        waitFor(() -> GameServer.last("get_my_points.php") != null && Krasnalove.game.place > 0);
        assertEquals(Krasnalove.game.firebaseId, GameServer.last("get_my_points.php").getString("gId"));
        // The subtitle is the ranking-place string built from the server's place and 0 points,
        // polled until the UI has applied it.
        waitFor(() -> m.getString(R.string.ab_event_place, Krasnalove.game.place, 0)
                .equals(String.valueOf(m.getSupportActionBar().getSubtitle())));
    }

    @Test
    public void loggedInPhotoIsUploadedReportedAndRemovable() throws Exception {
        // Granted before the map starts so the photo button can go straight to the camera.
        grantPhoto();
        MainActivity m = startApp().get();
        logIn(m);
        Krasnalove.map.clickMarker(Krasnalove.pois.getMarker(5));
        assertEquals(View.VISIBLE, m.findViewById(R.id.fabPhoto).getVisibility());
        m.findViewById(R.id.fabPhoto).performClick();

        // the camera app writes its picture where the app asked, then answers OK
        Intent camera = started(m, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // The picture is written where the app asked the camera to save it for dwarf 5; the result
        // below carries no data, so the app must read this file itself.
        File picture = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/krasnal_5.png");
        Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);

        waitFor(() -> GameServer.last("user_report.php") != null);
        JSONObject report = GameServer.last("user_report.php");
        assertEquals(5, report.getInt("dwarfId"));
        Application app = RuntimeEnvironment.getApplication();
        // The upload must exist in the app's files directory under the storage path plus the
        // filePath the report carried.
        assertTrue(new File(app.getFilesDir(), "storage-stand-in/YOUR_STORAGE_BUCKET/" + report.getString("filePath")).exists());
        // A logged-in find of dwarf 5 counts once the server has taken the report: 10 points.
        waitFor(() -> Krasnalove.game.points == 10 && Krasnalove.game.was_found(5));

        // remove it on the details screen the photo opened
        DwarfDetailsActivity d = open(started(m, DwarfDetailsActivity.class));
        d.findViewById(R.id.removeImage).performClick();
        // Removing asks for confirmation; only the positive button sends the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> GameServer.last("remove_report.php") != null);
        assertEquals(5, GameServer.last("remove_report.php").getInt("dwarfId"));
        // After removal the server's count drops back to 0 and dwarf 5 is no longer found.
        waitFor(() -> Krasnalove.game.points == 0 && !Krasnalove.game.was_found(5));

        // a picture the camera app left unreadable still reports the find
        m.findViewById(R.id.fabPhoto).performClick();
        camera = started(m, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // Three bytes that cannot be decoded as an image.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
        // Even with no usable image, the find is reported and counted again.
        waitFor(() -> Krasnalove.game.points == 10 && Krasnalove.game.was_found(5));
    }

    @Test
    public void loggedInQrCodeFindsDwarf() throws Exception {
        grantPhoto();
        // the phone's back camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A single back-facing camera at index 0, together with the camera feature flag, lets the
        // QR screen open a camera.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity m = startApp().get();
        logIn(m);
        Krasnalove.map.clickMarker(Krasnalove.pois.getMarker(12));
        // With a camera present, the photo button opens the QR scanner instead of the camera app.
        m.findViewById(R.id.fabPhoto).performClick();
        QRActivity q = open(started(m, QRActivity.class));
        // a code of no dwarf, then an error page from the server: scanning goes on
        q.onQRCodeRead("https://example.com/", null);
        // A code that names no dwarf sends nothing, so the progress indicator stays hidden.
        assertEquals(View.INVISIBLE, q.findViewById(R.id.qrprogress).getVisibility());
        // A reply that is not JSON, with request id 0, must not end the scanning.
        q.ServerReponseReceived("<html>", 0);

        // A dwarf code for dwarf 12; the request must carry it unchanged.
        q.onQRCodeRead("KRA_12_SOL", null);
        waitFor(() -> Krasnalove.game.was_found(12));
        assertEquals("KRA_12_SOL", GameServer.last("qr.php").getString("code"));
        // 15 are the points of dwarf 12, the same value the visited-points rule test counts.
        waitFor(() -> Krasnalove.game.points == 15);
    }

    @Test
    public void privacyConsentSwitchesSdkReporting() throws Exception {
        ActivityController<MainActivity> c = startApp();
        ActivityPrivacyPolicyGeneral policy = open(started(c.get(), ActivityPrivacyPolicyGeneral.class));
        // Reporting stays off until the user consents.
        assertFalse(TeltaTix.isReportingEnabled());
        clickText(policy, R.string.privacy_accept_all);
        // The map re-reads the consent when it resumes; that is what switches reporting.
        c.pause().resume();
        assertTrue(TeltaTix.isReportingEnabled());

        // The advanced policy screen is built on its own, not from an intent.
        PrivacyPolicyAdvanced advanced = Robolectric.buildActivity(PrivacyPolicyAdvanced.class).setup().get();
        advanced.findViewById(R.id.PPJustTagNo).performClick();
        // Saving with the "no" choice must withdraw the consent given above.
        clickText(advanced, R.string.button_save);
        c.pause().resume();
        assertFalse(TeltaTix.isReportingEnabled());
    }

    // --- what the tests share ---

    /** The launcher: the splash hands over to the map screen after 2 s; its map gets ready. */
    static ActivityController<MainActivity> startApp() throws Exception {
        // The splash's hand-over is delayed by 2 s, so 2500 ms of looper time covers it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built with the splash's intent so any extras it carries reach the map.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The map is ready only once it exists and holds markers; later tests click them at once.
        waitFor(() -> Krasnalove.map != null && !Krasnalove.map.getMarkers().isEmpty());
        return c;
    }

    /** The guest box's sign-in button; the sign-in screen answers with the local account. */
    static void logIn(MainActivity m) {
        m.findViewById(R.id.sign_in_button).performClick();
        // The Google sign-in intent is identified by its action, not by a component.
        Intent signIn = started(m, i -> "com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(i.getAction()));
        // The same intent is returned as the result data, which the local sign-in accepts as the
        // local account.
        shadowOf(m).receiveResult(signIn, Activity.RESULT_OK, signIn);
        // The logged-in flag is set while the result is handled; registration is sent later, hence
        // the wait.
        assertTrue(Krasnalove.game.getLoggedIn());
        waitFor(() -> GameServer.last("register_user.php") != null);
    }

    static void grantPhoto() {
        // Camera plus both storage permissions, granted at package level before any request is
        // made.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static Intent started(Activity a, Class<?> screen) {
        // Intents without a component, such as implicit ones, never match a screen.
        return started(a, i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    static Intent started(Activity a, Predicate<Intent> which) {
        // Pulls intents off the shadow's queue until one matches; the ones skipped are consumed
        // and can't be found by later calls.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (which.test(i)) return i;
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("not started");
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent i) throws Exception {
        // Unchecked cast: the caller's expected type must be the class the intent names, or a
        // ClassCastException follows at the call site.
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static void clickText(Activity a, int string) {
        // Searches the whole window, so buttons inside nested layouts are found too.
        View v = find(a.getWindow().getDecorView(), a.getString(string));
        assertNotNull(a.getString(string), v);
        v.performClick();
    }

    static View find(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches;
        // the first match in depth-first order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The colour in the middle of a marker's pin. */
    static int colour(Marker m) {
        // Only the centre pixel is read, so pins are told apart by the colour in their middle
        // alone.
        Bitmap b = m.getIcon().getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static int pinColour(int drawable) {
        // Decoded with the app's resources, giving the same centre-pixel reference that colour
        // reads from a marker.
        Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Runs the main looper for ms of its clock, giving the network threads real time too. */
    static void idle(long ms) throws InterruptedException {
        // Rounds of 100 ms, rounded up: idle(2500) runs 25 rounds, advancing the looper 2.5 s
        // while sleeping 500 ms for real.
        for (long t = 0; t < ms; t += 100) {
            // The real sleep lets background threads finish their network calls before the looper
            // runs the callbacks they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void waitFor(BooleanSupplier condition) {
        try {
            // At most 300 rounds, which is 30 s of looper time and at least 6 s of real sleep,
            // stopping as soon as the condition holds.
            for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) idle(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The condition is checked once more, so a timeout fails with this message.
        assertTrue("waited in vain", condition.getAsBoolean());
    }
}
