/*
 * Shows the static events help layout, opened from the help menu of both event screens.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.os.Bundle;

import com.synetro.krasnalewewroclawiu.R;

public class EventsHelpActivity extends HomeUpActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_help);
    }
}
