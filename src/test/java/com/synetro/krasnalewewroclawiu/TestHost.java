package com.synetro.krasnalewewroclawiu;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;
import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.communication.CheckUpdate;
import com.teltatix.sdk.preferences.InternalPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import gameserver.GameServer;
import reportserver.ReportServer;

/**
 * The host's part for tests: the stand-in servers on 127.0.0.1 and what Android gives an app that
 * starts in a new process (the manifest's content providers, static fields at their start values),
 * which Robolectric does not do by itself. Call start() from @Before.
 */
public class TestHost {

    // surefire sets krasnale.server=http://127.0.0.1:18080
    public static final int PORT = 18080;
    // pictures the game-server stand-in serves under /public/dwarfs/
    public static final File DWARFS = new File("target/dwarfs");

    /** Starts the servers once per JVM and empties what they got; a fresh app process. */
    public static void start() {
        startServers();
        GameServer.reset();
        ReportServer.reset();
        // Robolectric keeps static fields from test to test; a new process has them at their start
        GToken.token = "";
        ReflectionHelpers.setStaticField(GToken.class, "lastTokenTime", 0L);
        MainActivity.selectedId = 0;
        setupProviders();
    }

    /** Starts the servers once per JVM (from @BeforeClass they are up before the app is created). */
    public static void startServers() {
        try {
            GameServer.start(PORT, new File("src/main/assets/data.json"), new File("stubs/gameserver/game.json"), DWARFS);
            ReportServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** As Android does when it starts the app: the manifest's content providers; the SDK's server setting. */
    public static void setupProviders() {
        // a new process has no threads of an earlier app: the data updates still running (the
        // last test's app would reset the shared dwarfs for itself) end first
        Thread t;
        for (int i = 0; i < 10 && (t = updating()) != null; i++) {
            try {
                t.join(10000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // FileProvider keeps the paths of the first test's app in a static cache: a new process has none
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FileProvider.class);
        InternalPrefs.ApiPrefs.setHost(RuntimeEnvironment.getApplication(), ReportServer.URL);
    }

    private static Thread updating() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith(CheckUpdate.class.getName())) return t.getKey();
            }
        }
        return null;
    }
}
