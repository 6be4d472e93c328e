/*
 * Activity that only inflates the activity_stamp layout when it is created.
 */
package com.synetro.krasnalewewroclawiu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class StampActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stamp);
    }
}
