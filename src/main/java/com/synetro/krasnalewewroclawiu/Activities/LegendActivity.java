/*
 * Shows the static legend layout, activity_legend, under the home-up bar with no other logic.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.os.Bundle;

import com.synetro.krasnalewewroclawiu.R;

public class LegendActivity extends HomeUpActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legend);
    }
}
