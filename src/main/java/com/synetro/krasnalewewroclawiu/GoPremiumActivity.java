/*
 * Shows the go-premium screen; its download handler logs a Firebase event and opens the premium
 * app's Play Store page through URLOpener.
 */
package com.synetro.krasnalewewroclawiu;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.synetro.krasnalewewroclawiu.Utils.Firebase;

public class GoPremiumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_premium);
    }

    public void downloadClick(View v) {
        Firebase.event("PremiumDownload");
        URLOpener.open("https://play.google.com/store/apps/details?id=pl.wroclawskie_krasnale", this);
    }
}
