package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.krasnalewewroclawiu.MyDetector;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.adReward;
import com.synetro.krasnalewewroclawiu.billing.MyBilling;

/**
 * The detector's meters and the ways to get more: a rewarded video, a purchase, the QR code of
 * the city map. adReward and MyBilling call refresh after adding meters.
 */
public class DetectorActivity extends HomeUpActivity {

    /**
     * Set in onCreate and kept after the screen closes, since a purchase may finish later.
     */
    public static DetectorActivity instance;

    MyBilling billing;
    TextView meters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detector);
        instance = this;

        meters = findViewById(R.id.detector_meters);
        billing = new MyBilling(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The QR screen and the points reply may have changed the meters meanwhile.
        refresh();
    }

    public void refresh() {
        meters.setText(getString(R.string.detector_meters, MyDetector.extra_meters));
    }

    public void videoClick(View v) {
        if (adReward.ready()) adReward.show(this);
        else Toast.makeText(this, R.string.detector_no_video, Toast.LENGTH_SHORT).show();
    }

    public void buyClick(View v) {
        // Every purchase adds 10000 meters (MyBilling), so the 10k package is offered.
        billing.buy(this, "radar10k");
    }

    public void qrClick(View v) {
        Intent intent = new Intent(this, QRActivity.class);
        // -1 selects the city map's QR code, which adds meters.
        intent.putExtra("dwarfId", -1);
        startActivity(intent);
    }

    public void moreClick(View v) {
        startActivity(new Intent(this, GetCoinsActivity.class));
    }
}
