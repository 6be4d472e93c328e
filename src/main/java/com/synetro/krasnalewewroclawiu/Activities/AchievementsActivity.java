/*
 * Renders the achievements screen from the game's point totals, using three thresholds on total
 * points (30, 70, 150) and one on limited access points (15). Each achievement shows a progress
 * bar until it is reached and a completed mark afterwards, and an unreached one has its image
 * greyed and faded. Every badge click, and the stamp button, logs its own analytics event and then
 * opens the stamp screen.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.StampActivity;
import com.synetro.krasnalewewroclawiu.Utils.Crashlitics;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;

public class AchievementsActivity extends HomeUpActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlitics.crashlitics("AchievemetsActivity onCreate");

        setContentView(R.layout.activity_achievements);

        // For example, 45 points completes the 30 badge, while the 70 and 150 badges keep their
        // bars at 45 and stay locked.
        int points = Krasnalove.game.total_points;

        // The bar and the completed mark take opposite visibility from the same test, so exactly
        // one of them shows.
        boolean ach30 = points >= 30;
        ProgressBar pb = (ProgressBar) findViewById(R.id.achievement30_pb);
        pb.setProgress(points);
        pb.setVisibility(ach30 ? View.GONE : View.VISIBLE);

        findViewById(R.id.achievement30_completed).setVisibility(ach30 ? View.VISIBLE : View.GONE);

        if(!ach30)
            setLocked((ImageView) findViewById(R.id.achievement30));

        boolean ach70 = points >= 70;

        pb = (ProgressBar) findViewById(R.id.achievement70_pb);
        pb.setProgress(points);
        pb.setVisibility(ach70 ? View.GONE : View.VISIBLE);
        findViewById(R.id.achievement70_completed).setVisibility(ach70 ? View.VISIBLE : View.GONE);

        if(!ach70)
            setLocked((ImageView) findViewById(R.id.achievement70));


        boolean ach150 = points >= 150;

        pb = (ProgressBar) findViewById(R.id.achievement150_pb);
        pb.setProgress(points);
        pb.setVisibility(ach150 ? View.GONE : View.VISIBLE);
        findViewById(R.id.achievement150_completed).setVisibility(ach150 ? View.VISIBLE : View.GONE);

        if(!ach150)
            setLocked((ImageView) findViewById(R.id.achievement150));


        // This achievement counts limited_access_points, not total_points.
        boolean achLimited15 = Krasnalove.game.limited_access_points >= 15;

        pb = (ProgressBar) findViewById(R.id.achievement_limited_pb);
        pb.setProgress(Krasnalove.game.limited_access_points);
        pb.setVisibility(achLimited15 ? View.GONE : View.VISIBLE);
        findViewById(R.id.achievement_limited_completed).setVisibility(achLimited15 ? View.VISIBLE : View.GONE);

        if(!achLimited15)
            setLocked((ImageView) findViewById(R.id.achievement_limited));


    }

    public static void setLocked(ImageView iv)
    {
        // Zero saturation turns the image grey, and alpha 48 of 255 leaves it about 19% opaque.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0f);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iv.setColorFilter(filter);
        iv.setImageAlpha(48);
    }

    /**
     * Reverses setLocked by removing the filter and restoring full opacity.
     */
    public static void setUnlocked(ImageView iv)
    {
        iv.setColorFilter(null);
        iv.setImageAlpha(255);
    }

    public void navigateClick(View v)
    {
        Firebase.event("ach_screen_navigate");

        // Needs MainActivity.instance to be set; the map there is focused on POI 515 before this
        // screen closes.
        MainActivity.instance.focusOnPOI(515);
        finish();
    }


    public void on30Click(View v)
    {
        Firebase.event("ach_screen_30_click");
        showStamp();
    }

    public void on70click(View v)
    {
        Firebase.event("ach_screen_70_click");
        showStamp();
    }

    public void on150Click(View v)
    {
        Firebase.event("ach_screen_150_click");

        showStamp();
    }

    public void onLimitedClick(View v)
    {
        Firebase.event("ach_screen_lim_click");

        showStamp();
    }

    public void stampClick(View v)
    {
        Firebase.event("ach_stamp_click");

        showStamp();
    }

    /**
     * All badge handlers end here, and the stamp screen opens on top of this one.
     */
    private void showStamp()
    {
        startActivity(new Intent(this, StampActivity.class));
    }
}
