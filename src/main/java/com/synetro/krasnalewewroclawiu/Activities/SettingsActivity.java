/*
 * Only inflates the settings layout on a HomeUpActivity and adds no behaviour of its own.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.os.Bundle;

import com.synetro.krasnalewewroclawiu.R;

public class SettingsActivity extends HomeUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
