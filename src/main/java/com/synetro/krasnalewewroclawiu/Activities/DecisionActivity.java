/*
 * Asks the user to accept or reject an event. The starting intent supplies the inviting user's
 * name, the event name, the event id and gId. Either button sends the id and gId to the server
 * through its own request class, then closes the screen.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.communication.DecisionAccept;
import com.synetro.krasnalewewroclawiu.communication.DecisionReject;

public class DecisionActivity extends AppCompatActivity {

    private int eventId;
    private String gId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decision);

        String userName = getIntent().getStringExtra("userName");
        gId = getIntent().getStringExtra("gId");
        // A missing eventId extra becomes 0, which is then sent unchanged by either button.
        eventId = getIntent().getIntExtra("eventId", 0);

        String eventName = getIntent().getStringExtra("eventName");


        TextView tv = (TextView) findViewById(R.id.decision_text);
        // Both names fill the placeholders of the decision_text string; a missing extra is passed
        // on as null.
        tv.setText(getString(R.string.decision_text, userName, eventName));
    }

    public void decisionAcceptClick(View v)
    {
        DecisionAccept acc = new DecisionAccept();
        acc.call(eventId, gId);
        finish();
    }

    public void decisionRejectClick(View v)
    {
        DecisionReject rej = new DecisionReject();
        rej.call(eventId, gId);
        finish();
    }
}
