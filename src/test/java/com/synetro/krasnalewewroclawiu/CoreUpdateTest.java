/*
 * Checks the data update the app runs at start-up, against a server holding newer data that adds
 * one dwarf to the bundled set. The server is started once for the class with that data, before
 * any app is created, and the usual servers are restored afterwards for later classes. The first
 * test lets the app pick the update up and waits for the new dwarf's marker. The second feeds the
 * downloader a body that is not encoded data and checks that the stored file and version stay as
 * they were.
 */
package com.synetro.krasnalewewroclawiu;

import static com.synetro.krasnalewewroclawiu.CoreJobsTest.idle;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.startApp;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.synetro.krasnalewewroclawiu.communication.CheckUpdate;
import com.synetro.krasnalewewroclawiu.communication.DownloadDataX;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import gameserver.GameServer;

/**
 * The data update the app starts with: the server has newer data than the app (version.json), a
 * dwarf more than data.json, served encoded as datax2.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreUpdateTest {
    /**
     * Relative to the working directory, like the bundled data path.
     */
    private static final File NEWER = new File("target/core-newer-data.json");

    @BeforeClass
    public static void newerDataOnServer() throws Exception {
        JSONArray data = new JSONArray(new String(Files.readAllBytes(new File("src/main/assets/data.json").toPath()), StandardCharsets.UTF_8));
        // Copied through its text so the added dwarf is a separate object with every field of a
        // real entry.
        JSONObject dwarf = new JSONObject(data.getJSONObject(1).toString());
        dwarf.put("id", 7777).put("name_en", "Newcomer").put("x", 51.1111).put("y", 17.0333);
        data.put(dwarf);
        // The extra dwarf is 7777 with its own name and position; the server serves this file as
        // the newer data.
        Files.write(NEWER.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // up before the app is created: it asks for version.json when it starts
        GameServer.start(TestHost.PORT, NEWER, new File("stubs/gameserver/game.json"), TestHost.DWARFS);
    }

    @AfterClass
    public static void usualData() {
        // Brings back the usual data so later test classes see the version they expect.
        TestHost.startServers();
    }

    @Before
    public void setUp() throws Exception {
        // Only request records are cleared; the newer data stays on the server.
        GameServer.reset();
        // No freshApp here, since that would wait for the usual data version.
        TestHost.setupProviders();
    }

    @Test
    public void newerServerDataPutsNewDwarfsOnTheMap() throws Exception {
        startApp();
        // The marker appears only once the update has been downloaded, decoded and loaded.
        waitFor(() -> Krasnalove.pois.getMarker(7777) != null);
        assertEquals("Newcomer", Krasnalove.pois.getDwarf(7777).name);
        // The stored version is set to the server's once the update has been applied.
        assertEquals(GameServer.version, CheckUpdate.dataVersion(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void undecodableDownloadLeavesTheOldData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The start-up update must have ended first, so the file read next is the updated one.
        waitFor(() -> CheckUpdate.dataVersion(app) == GameServer.version);
        File file = new File(app.getFilesDir(), "myfile.json");
        byte[] old = Files.readAllBytes(file.toPath());

        // a body that is not the encoded data (version.json's)
        new DownloadDataX(System.getProperty("krasnale.server") + "/public/version.json", "myfile.json", app, GameServer.version + 1).run();
        idle(500);
        // The file is compared byte for byte as text: nothing is written when decoding fails.
        assertEquals(new String(old, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertNotNull(Krasnalove.pois.getDwarf(7777));
        // The bundled dwarfs plus 7777, the same data as before the failed download.
        assertEquals(13, Krasnalove.pois.getCount());
        // the failed version is fetched again at the next check
        assertEquals(GameServer.version, CheckUpdate.dataVersion(app));
    }
}
