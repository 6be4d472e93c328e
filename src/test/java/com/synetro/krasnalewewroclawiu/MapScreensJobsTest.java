/*
 * Drives the map screen in Robolectric through whole user flows and checks the results. The flows
 * are dragging a marker and confirming a position correction, opening dwarf details and their
 * full-screen pictures, and sharing a photo or the app link. They also cover achievement popups
 * and the achievements screen, a moving dwarf polled from the server, and the menu's info screens
 * and links. Each test starts through freshApp and startApp, against servers started once for the
 * class, and checks either the requests GameServer recorded or the intents and dialogs the shadows
 * captured. The static helpers at the end write picture files, seed server-side finds, open
 * details and read back chooser or view intents; MapScreensRulesTest reuses details, popup and
 * label.
 */
package com.synetro.krasnalewewroclawiu;

import static com.synetro.krasnalewewroclawiu.CoreJobsTest.clickText;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.grantPhoto;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.logIn;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.open;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.startApp;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.started;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.waitFor;
import static com.synetro.krasnalewewroclawiu.ExistingScreensJobsTest.menu;
import static com.synetro.krasnalewewroclawiu.ScreensJobsTest.requests;
import static com.synetro.krasnalewewroclawiu.ScreensJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.synetro.krasnalewewroclawiu.Activities.AboutActivity;
import com.synetro.krasnalewewroclawiu.Activities.AchievementsActivity;
import com.synetro.krasnalewewroclawiu.Activities.DwarfDetailsActivity;
import com.synetro.krasnalewewroclawiu.Activities.GetCoinsActivity;
import com.synetro.krasnalewewroclawiu.Activities.LegendActivity;
import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.Activities.PromoActivity;
import com.synetro.krasnalewewroclawiu.Activities.SettingsActivity;
import com.synetro.krasnalewewroclawiu.Activities.ShowPhoto;
import com.synetro.krasnalewewroclawiu.Utils.MD5;
import com.synetro.krasnalewewroclawiu.Utils.timestampFormatter;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import gameserver.GameServer;

/**
 * Issue 8's jobs 7-12 (map, details, share, achievements, the moving dwarf, the info screens),
 * each from the map screen the launcher opens, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreensJobsTest {

    /**
     * Prefix of a store listing address: the shared app link is this plus the app's own package
     * name, and the premium download is this plus a fixed other package id.
     */
    static final String PLAY = "https://play.google.com/store/apps/details?id=";

    @BeforeClass
    public static void servers() {
        TestHost.startServers();
    }

    @Before
    public void setUp() {
        CoreJobsTest.freshApp();
    }

    @Test
    public void draggedMarkerSendsCorrectionWhenConfirmed() throws Exception {
        MainActivity m = startApp().get();
        Krasnalove.map.dragMarker(Krasnalove.pois.getMarker(12), new LatLng(51.1101, 17.0302));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.correct_pos), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The correction request goes out asynchronously, so the test polls until GameServer has
        // recorded a body for the endpoint before reading it.
        waitFor(() -> GameServer.last("correction.php") != null);
        JSONObject sent = GameServer.last("correction.php");
        assertEquals(12, sent.getInt("dwarfId"));
        assertEquals(Krasnalove.androidId, sent.getString("userId"));
        // The new latitude travels as "x" and the longitude as "y"; the 1e-9 tolerance means the
        // dragged coordinates must reach the server unrounded.
        assertEquals(51.1101, sent.getDouble("x"), 1e-9);
        assertEquals(17.0302, sent.getDouble("y"), 1e-9);
        // After the request, a second alert is shown; the latest dialog is now that confirmation,
        // not the question asked above.
        assertEquals(m.getString(R.string.suggestion_sent),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void detailsPicturesOpenFullScreenOwnPhotoWithTimeAndAppPicture() throws Exception {
        grantPhoto();
        ownPhoto(5);
        // The app's own picture for dwarf 5 is red, so the two full-screen views can be told apart
        // by colour from the blue own photo.
        File appPicture = picture(new File(TestHost.DWARFS, "big_" + MD5.get("5") + ".jpg"), Color.RED);
        ActivityController<MainActivity> c = startApp();
        logIn(c.get());
        // Login has finished only once the points request was made and a place above 0 came back;
        // seeding a find earlier would lack the firebaseId that found reads.
        waitFor(() -> GameServer.last("get_my_points.php") != null && Krasnalove.game.place > 0);
        found(5, 1700000000);
        // Pausing and resuming makes the screen ask the server again, which is how the seeded find
        // reaches game.myTimes.
        c.pause().resume();
        waitFor(() -> Krasnalove.game.myTimes.get(5) == 1700000000);

        DwarfDetailsActivity d = details(c.get(), 5);
        d.findViewById(R.id.DwarfBig).performClick();
        ShowPhoto own = open(started(d, ShowPhoto.class));
        // The own photo shows its find time, formatted by timestampFormatter from the seconds
        // value seeded above.
        assertEquals(timestampFormatter.format(1700000000), text(own, R.id.picDate));
        assertEquals(Color.BLUE, centre(own));

        d.findViewById(R.id.DwarfThumbnail).performClick();
        ShowPhoto app = open(started(d, ShowPhoto.class));
        // The app picture loads asynchronously, so the centre pixel is polled until it turns red;
        // centre returns 0 until a bitmap is set.
        waitFor(() -> centre(app) == Color.RED);
        // A picture that is not the user's own carries no date, so the date view stays empty.
        assertEquals("", text(app, R.id.picDate));
        // Removed so the red file does not linger in the shared DWARFS folder for later tests.
        appPicture.delete();
    }

    @Test
    public void shareSendsOwnPhotoThroughFileProviderAndAppLinkFromMenuAndAbout() throws Exception {
        grantPhoto();
        // The photo's bytes are read up front so the content served through the provider can be
        // compared byte for byte.
        byte[] photo = Files.readAllBytes(ownPhoto(5).toPath());
        MainActivity m = startApp().get();
        DwarfDetailsActivity d = details(m, 5);
        d.findViewById(R.id.shareImage).performClick();
        Intent send = chosen(d);
        assertEquals("image/*", send.getType());
        assertEquals(d.getString(R.string.share_text, "Bell Ringer"), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file provider maps external storage's Pictures folder under the "external" path,
        // keeping the file name krasnal_5.png that ownPhoto wrote.
        assertEquals("content://com.synetro.krasnalewewroclawiu.provider/external/Pictures/krasnal_5.png", stream.toString());
        try (InputStream in = m.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(photo, in.readAllBytes());
        }

        menu(m, R.id.menu_share);
        // The menu's share and the About screen's share button both offer the same store link for
        // this package.
        assertEquals(PLAY + m.getPackageName(), chosen(m).getStringExtra(Intent.EXTRA_TEXT));
        menu(m, R.id.menu_about);
        AboutActivity about = open(started(m, AboutActivity.class));
        clickText(about, R.string.button_share);
        assertEquals(PLAY + m.getPackageName(), chosen(about).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void achievementPopupNavigatesAndScreenShowsProgressAndStamp() throws Exception {
        ActivityController<MainActivity> c = startApp();
        MainActivity m = c.get();
        logIn(m);
        waitFor(() -> GameServer.last("get_my_points.php") != null && Krasnalove.game.place > 0);
        // Both finds are seeded after login; the resume below makes the app reload points, which
        // raises the popup.
        found(515, 1700000000);
        found(1, 1700000000);
        c.pause().resume();
        // popup(0) searches every dialog shown so far, so the popup can be waited for without
        // knowing how many other dialogs appeared first.
        waitFor(() -> popup(0) != null);
        Dialog popup = popup(0);
        assertEquals(m.getString(R.string.achievement_30_title), label(popup.findViewById(R.id.achievement_dialog_name)));
        popup.findViewById(R.id.btn_dialogNavigate).performClick();
        // Navigate from the popup selects dwarf 515, fills the info panel with its name and
        // centres the camera on its marker within 1e-4 degrees.
        assertEquals(515, MainActivity.selectedId);
        assertEquals("Wayfinder", text(m, R.id.marker_title));
        LatLng wayfinder = Krasnalove.pois.getMarker(515).getPosition();
        assertTrue(near(Krasnalove.map.getCameraPosition().target, wayfinder.latitude, wayfinder.longitude));

        // A map click away from any marker comes before the achievements screen; its navigate
        // button is then expected to finish that screen and bring back selection 515 with the info
        // panel visible.
        Krasnalove.map.clickMap(new LatLng(51.1, 17.0));
        clickText(m, R.string.button_achievements);
        AchievementsActivity a = open(started(m, AchievementsActivity.class));
        // The 30 tier is completed, so its mark shows and its bar is hidden; the 70 tier bar
        // stands at 35 and the limited bar at 0.
        assertEquals(View.VISIBLE, a.findViewById(R.id.achievement30_completed).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.achievement30_pb).getVisibility());
        assertEquals(35, ((ProgressBar) a.findViewById(R.id.achievement70_pb)).getProgress());
        assertEquals(0, ((ProgressBar) a.findViewById(R.id.achievement_limited_pb)).getProgress());
        clickText(a, R.string.button_stamp);
        clickText(open(started(a, StampActivity.class)), R.string.stamp_text);
        clickText(a, R.string.button_navigate);
        assertTrue(a.isFinishing());
        assertEquals(515, MainActivity.selectedId);
        assertEquals(View.VISIBLE, m.findViewById(R.id.dwarf_info).getVisibility());
    }

    @Test
    public void movingDwarfFollowsServerWhileMapIsShown() throws Exception {
        GameServer.swietlikStop = 1; // the first stop is where the data file has it
        ActivityController<MainActivity> c = startApp();
        MainActivity m = c.get();
        Marker lamplighter = Krasnalove.pois.getMarker(40);
        // The dwarf's first stop arrives from the server poll; both the marker and the dwarf model
        // must move to it.
        waitFor(() -> near(lamplighter.getPosition(), 51.1079, 17.0330));
        assertEquals(51.1079, Krasnalove.pois.getDwarf(40).pos.latitude, 1e-4);
        Krasnalove.map.clickMarker(lamplighter);
        // The selected moving dwarf's info lists its line number.
        assertTrue(text(m, R.id.marker_alternative).contains(m.getString(R.string.line) + " 33"));

        // the next poll 40 s later; the selected dwarf is followed by the camera
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // The position after the second poll differs from the first, and the camera follows it
        // because this dwarf is selected.
        waitFor(() -> near(lamplighter.getPosition(), 51.1043, 17.0313));
        assertTrue(near(Krasnalove.map.getCameraPosition().target, 51.1043, 17.0313));

        c.pause();
        // Polls are counted once the screen is paused; three simulated minutes later the count
        // must be unchanged, so polling stops while the map is not shown.
        int polls = requests("swietlik2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        CoreJobsTest.idle(500);
        assertEquals(polls, requests("swietlik2"));
    }

    @Test
    public void menuOpensInfoScreensAndLinks() throws Exception {
        MainActivity m = startApp().get();
        menu(m, R.id.menu_settings);
        clickText(open(started(m, SettingsActivity.class)), R.string.settings_text);
        menu(m, R.id.menu_premium);
        Activity premium = open(started(m, GoPremiumActivity.class));
        clickText(premium, R.string.button_download);
        // The premium screen's download button opens the store listing of a different package, not
        // this app's.
        assertEquals(PLAY + "pl.wroclawskie_krasnale", viewed(premium));
        menu(m, R.id.menu_legend);
        clickText(open(started(m, LegendActivity.class)), R.string.legend_boss);
        // The promo and coin screens are built directly and only checked to show their text.
        clickText(Robolectric.buildActivity(PromoActivity.class).setup().get(), R.string.promo_text);
        clickText(Robolectric.buildActivity(GetCoinsActivity.class).setup().get(), R.string.get_coins_text);

        menu(m, R.id.menu_guide);
        // The guide address depends on the default locale: an English page unless the locale is
        // Polish, when the page has no suffix.
        assertEquals("https://guide.example/atrakcje_en.html", viewed(m));
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            menu(m, R.id.menu_guide);
            assertEquals("https://guide.example/atrakcje.html", viewed(m));
        } finally {
            // Restored in finally so a failed assertion does not leave the Polish default for
            // later tests.
            Locale.setDefault(before);
        }
        menu(m, R.id.menu_tip);
        assertEquals("https://game.example/tip.html", viewed(m));
        menu(m, R.id.menu_promo);
        assertEquals("https://game.example/promo.html", viewed(m));
        menu(m, R.id.menu_facebook);
        assertEquals("https://www.facebook.com/ExampleDwarfPage", viewed(m));

        menu(m, R.id.menu_about);
        AboutActivity about = open(started(m, AboutActivity.class));
        // About shows only the first five characters of the device id.
        assertEquals(Krasnalove.androidId.substring(0, 5), text(about, R.id.about_device_id));
        clickText(about, R.string.button_facebook);
        assertEquals("https://www.facebook.com/ExamplePage", viewed(about));
        clickText(about, R.string.button_tip);
        assertEquals("https://game.example/tip.html", viewed(about));
        clickText(about, R.string.button_promo);
        assertEquals("https://game.example/promo.html", viewed(about));
        // the hidden review list: the fifth tap on the logo asks for it
        for (int i = 0; i < 4; i++) about.findViewById(R.id.about_logo).performClick();
        // 300 ms of idling gives any request from the fourth tap time to arrive, so the null check
        // proves four taps send nothing.
        CoreJobsTest.idle(300);
        assertNull(GameServer.last("new_report_list.php"));
        about.findViewById(R.id.about_logo).performClick();
        waitFor(() -> GameServer.last("new_report_list.php") != null);
    }

    // --- what the tests share ---

    /** A photo the camera app left for dwarf id (blue), as Photos.shoot asked. */
    static File ownPhoto(int id) throws Exception {
        // Writes where the app's photo lookup reads: external storage's Pictures folder, named
        // krasnal_<id>.png as in the provider address above.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return picture(new File(dir, "krasnal_" + id + ".png"), Color.BLUE);
    }

    static File picture(File f, int colour) throws Exception {
        f.getParentFile().mkdirs();
        // A 300×200 bitmap filled with one colour, saved as PNG, which is lossless; the centre
        // pixel read back later is exactly that colour.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The signed-in player's find the server keeps (from an earlier session). */
    static void found(int dwarfId, long t) throws Exception {
        // The add happens under the GameServer class lock, so it does not interleave with other
        // code that locks the same monitor.
        synchronized (GameServer.class) {
            // The find is tied to the current game id and device id, so it must be seeded after
            // login has set firebaseId.
            GameServer.finds.add(new JSONObject().put("gId", Krasnalove.game.firebaseId).put("userId", Krasnalove.androidId)
                    .put("dwarfId", dwarfId).put("t", t).put("filePath", "images/" + dwarfId + ".jpg"));
        }
    }

    static DwarfDetailsActivity details(MainActivity m, int id) throws Exception {
        // Selecting the marker first is required: the info button opens details for the selected
        // dwarf.
        Krasnalove.map.clickMarker(Krasnalove.pois.getMarker(id));
        m.findViewById(R.id.fabInfo).performClick();
        return open(started(m, DwarfDetailsActivity.class));
    }

    /** What the user is asked to share. */
    static Intent chosen(Activity a) {
        // The share goes through a chooser, and the actual send intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = started(a, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The address the browser was asked to show. */
    static String viewed(Activity a) {
        // The view intent's data string is the address itself.
        return started(a, i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString();
    }

    static String label(View v) {
        return ((android.widget.TextView) v).getText().toString();
    }

    /** The achievement popup among the dialogs shown since the first'th, or null. */
    static Dialog popup(int first) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs before index first are skipped, so a caller that saved the count earlier sees
        // only new ones; first must not exceed the list size. Only a dialog still showing and
        // holding the achievement name view counts.
        for (Dialog d : shown.subList(first, shown.size())) {
            if (d.isShowing() && d.findViewById(R.id.achievement_dialog_name) != null) return d;
        }
        return null;
    }

    static int centre(Activity a) {
        Object d = ((ImageView) a.findViewById(R.id.showPhotoImg)).getDrawable();
        // Returns 0 while no bitmap is set; 0 is transparent and equals neither red nor blue, so
        // waiting callers keep polling.
        if (!(d instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean near(LatLng p, double lat, double lon) {
        // Both coordinates must be within 1e-4 degrees.
        return Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lon) < 1e-4;
    }
}
