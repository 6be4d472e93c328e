/*
 * Base for screens that show an up arrow: onCreate turns the arrow on, and onOptionsItemSelected
 * closes the screen when the arrow is tapped, handing other menu items to the superclass.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen with the up arrow in its action bar; the arrow closes it.
 */
public class HomeUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Themes without an action bar give null; such a screen simply has no arrow.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as the menu item android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
