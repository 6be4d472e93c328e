/*
 * Checks the rules behind the map screen's flows: which achievement popup a freshly set-up map
 * screen shows for given point totals. It also checks that declining a position correction sends
 * nothing, and that a dwarf without the user's photo hides the share, show and thumbnail views.
 * popupAt sets the game's points directly, builds a new MainActivity and names the popup through
 * MapScreensJobsTest.popup and label. The calls in the first test build on each other, since a
 * popup already shown is not shown again.
 */
package com.synetro.krasnalewewroclawiu;

import static com.synetro.krasnalewewroclawiu.CoreJobsTest.idle;
import static com.synetro.krasnalewewroclawiu.CoreJobsTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.synetro.krasnalewewroclawiu.Activities.DwarfDetailsActivity;
import com.synetro.krasnalewewroclawiu.Activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/**
 * The rules under issue 8's jobs 7-12: which achievement pops up when, what a refused correction
 * and a dwarf without the user's photo leave out.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensRulesTest {

    @BeforeClass
    public static void servers() {
        TestHost.startServers();
    }

    @Before
    public void setUp() {
        CoreJobsTest.freshApp();
    }

    @Test
    public void achievementPopsUpOncePerTierAndAHigherTierUsesUpTheLowerOnes() {
        // Traced in order: 35 points gives the 30 tier; 35 again gives none; 200 gives the 150
        // tier, skipping 70; 80 then gives none, as the higher tier used up the lower; 15 limited
        // points give the limited tier once.
        assertEquals(R.string.achievement_30_title, popupAt(35, 0));
        assertEquals(0, popupAt(35, 0));
        assertEquals(R.string.achievement_150_title, popupAt(200, 0));
        assertEquals(0, popupAt(80, 0));
        assertEquals(R.string.achievement_limited_title, popupAt(200, 15));
        assertEquals(0, popupAt(200, 15));
    }

    @Test
    public void refusedCorrectionAndDwarfWithoutOwnPhotoOfferNothing() throws Exception {
        MainActivity m = startApp().get();
        Krasnalove.map.dragMarker(Krasnalove.pois.getMarker(12), new LatLng(51.1, 17.0));
        // Declining the correction and idling 500 ms must leave no correction request recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertNull(GameServer.last("correction.php"));

        DwarfDetailsActivity d = MapScreensJobsTest.details(m, 12);
        // No own photo exists for dwarf 12 here, so all three photo views are gone.
        for (int id : new int[]{R.id.shareImage, R.id.showImage, R.id.DwarfThumbnail}) {
            assertEquals(View.GONE, d.findViewById(id).getVisibility());
        }
    }

    /** The title of the popup a new map screen shows at these points (0: none). */
    static int popupAt(int total, int limited) {
        Krasnalove.game.total_points = total;
        Krasnalove.game.limited_access_points = limited;
        // The dialog count is taken before the new screen is built, so only its popup is
        // considered.
        int before = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog popup = MapScreensJobsTest.popup(before);
        if (popup == null) return 0;
        String title = MapScreensJobsTest.label(popup.findViewById(R.id.achievement_dialog_name));
        for (int s : new int[]{R.string.achievement_30_title, R.string.achievement_70_title,
                R.string.achievement_150_title, R.string.achievement_limited_title}) {
            if (RuntimeEnvironment.getApplication().getString(s).equals(title)) return s;
        }
        // -1 marks a popup whose title matches none of the four known tiers.
        return -1;
    }
}
