/*
 * Shows the rules. Accepting them continues to the event screen when the intent carries a nonzero
 * "eventId", otherwise to the ranking when "launch_rank" is true. In every case the screen then
 * closes.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.synetro.krasnalewewroclawiu.R;

public class RulesActivity extends HomeUpActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
    }

    public void acceptClick(View view) {

        int eventId = getIntent().getIntExtra("eventId", 0);
        if (eventId!=0) {
            Intent intent = new Intent(this, EventActivity.class);
            intent.putExtra("eventId", eventId);
            startActivity(intent);
        } else
            if (getIntent().getBooleanExtra("launch_rank", false)) {
                Intent intent = new Intent(this, RankActivity.class);
                startActivity(intent);
            }
        finish();
    }
}
