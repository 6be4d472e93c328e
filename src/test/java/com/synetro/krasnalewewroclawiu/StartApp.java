package com.synetro.krasnalewewroclawiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gameserver.GameServer;
import reportserver.ReportServer;

/**
 * Starts the app as a phone's launcher does, with Robolectric as its host and the stand-in servers
 * on 127.0.0.1: the launcher activity, then the screen it hands over to. Prints what that screen
 * shows, writes target/screenshot.png and prints the requests the game server got.
 * Run: mvn test -Dtest=StartApp (README "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void servers() {
        // before the app is created: it asks for version.json when it starts
        TestHost.startServers();
        GameServer.reset();
        ReportServer.reset();
    }

    @Test
    public void start() throws Exception {
        TestHost.setupProviders();
        Context app = RuntimeEnvironment.getApplication();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);
        System.out.println("launcher: " + splash.getClass().getName());

        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = open(next);
        System.out.println("screen: " + screen.getClass().getName());

        // let the requests come back; swietlik2 goes out a second after the screen resumes
        for (int i = 0; i < 100 && !sent("get_routes.php", "boss.php", "swietlik2", "version.json"); i++) {
            idle(100);
        }
        idle(2000);

        ActionBar bar = ((AppCompatActivity) screen).getSupportActionBar();
        System.out.println("title: " + (bar == null ? screen.getTitle() : bar.getTitle()));
        System.out.println("subtitle: " + (bar == null ? "" : bar.getSubtitle()));

        for (Marker m : Krasnalove.map.getMarkers()) {
            POI poi = m.getTag() instanceof Integer ? Krasnalove.pois.getDwarf((Integer) m.getTag()) : null;
            System.out.println("  marker " + m.getTag() + " " + (poi == null ? "" : poi.name) + " at " + m.getPosition().latitude + ", " + m.getPosition().longitude);
        }
        System.out.println("markers on the map: " + Krasnalove.map.getMarkers().size());

        for (int id : new int[]{R.id.game_box, R.id.event_box, R.id.route_box, R.id.dwarf_info, R.id.report_box}) {
            View box = screen.findViewById(id);
            if (box != null && box.isShown()) {
                System.out.println("box " + app.getResources().getResourceEntryName(id) + ": " + texts(box).trim());
            }
        }

        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");

        System.out.println("game server got " + GameServer.log.size() + " requests:");
        synchronized (GameServer.log) {
            for (String request : GameServer.log) System.out.println("  " + request);
        }
        System.out.println("report server got " + ReportServer.reports.size() + " reports, " + ReportServer.optOuts.size() + " opt-outs");
    }

    // what the system does for a started intent: the activity it names, created, started, resumed
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    // runs the main looper for ms of its clock, giving background work real time too
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static boolean sent(String... commands) {
        for (String c : commands) {
            boolean found = false;
            synchronized (GameServer.log) {
                for (String request : GameServer.log) found |= request.split(" ")[0].endsWith("/" + c);
            }
            if (!found) return false;
        }
        return true;
    }

    private static String texts(View v) {
        if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText() + " | " : "";
        String s = "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }
}
