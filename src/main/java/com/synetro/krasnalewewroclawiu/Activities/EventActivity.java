/*
 * Shows one event, chosen by the "eventId" intent extra, with its details and its ranking list,
 * and lets the user join or leave it. The details come from the shared Krasnalove.game cache
 * through fillData. fillData runs on resume and again on each eventsUpdated while the activity is
 * attached, between onResume and onPause. Join and leave go out as APIRequest calls tagged query
 * id 0; their text replies bring a toast and an events refresh, while the rank reply is parsed
 * into the RankAdapter. A user who is not logged in is sent to LoginActivity first, and the join
 * is retried on RESULT_OK.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Rank.EventItemData;
import com.synetro.krasnalewewroclawiu.Rank.Game;
import com.synetro.krasnalewewroclawiu.Rank.RankAdapter;
import com.synetro.krasnalewewroclawiu.Rank.RankItemData;
import com.synetro.krasnalewewroclawiu.Utils.PeriodString;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;
import com.synetro.krasnalewewroclawiu.communication.ServerResponseReceiver;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EventActivity extends HomeUpActivity implements ServerResponseReceiver, RankAdapter.RankOnClickHandler, Game.eventsListener
{

    RecyclerView mEventRecycleView;
    Button joinButton;
    RankAdapter adapter;
    /**
     * Latest cached copy of this event, set by fillData; it stays null until the game's events
     * hold eventId, which is why joinClick checks it.
     */
    EventItemData data;
    /**
     * Request code that pairs the LoginActivity launch in joinClick with the check in
     * onActivityResult.
     */
    private static int LOGIN_TO_GAME = 21231;

    /**
     * Zero when the intent carries no "eventId" extra.
     */
    int eventId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        eventId = getIntent().getIntExtra("eventId", 0);
        mEventRecycleView = findViewById(R.id.m_recycler_event);
        joinButton = findViewById(R.id.joinButton);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);
        mEventRecycleView.setLayoutManager(layoutManager);
        mEventRecycleView.setHasFixedSize(true);
        adapter = new RankAdapter(this, this);
        mEventRecycleView.setAdapter(adapter);
        // No rank array exists yet; ServerReponseReceived replaces this when the rank reply
        // arrives.
        adapter.setData(null);

    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops eventsUpdated from calling fillData while the activity is in the background;
        // onResume attaches again.
        Krasnalove.game.detachEventsListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Krasnalove.game.getRank(eventId, this);
        // Attached before getEvents is called, so an update from that refresh can reach
        // eventsUpdated.
        Krasnalove.game.attachEventsListener(this);
        Krasnalove.game.getEvents();
        // Fills the views at once from any events already cached; the refresh calls fillData again
        // through eventsUpdated.
        fillData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.leave_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void leaveClicked(MenuItem item)
    {
        leave();
    }

    public void helpClicked(MenuItem item)
    {
        startActivity(new Intent(this, EventsHelpActivity.class));
    }

    private void fillData()
    {
        data = Krasnalove.game.getEvent(eventId);
        // Event not cached yet: the views keep their layout defaults until eventsUpdated calls
        // fillData again.
        if(data==null)
            return;

        TextView ed = findViewById(R.id.event_name);
        ed.setText(data.name);
        ed = findViewById(R.id.event_date);
        ed.setText(PeriodString.get(data.start, data.stop));
        ed = findViewById(R.id.event_place);
        ed.setText(data.start_place + " - " + data.stop_place);
        // Hidden only when both ends are empty; with one end given the line still shows, e.g.
        // "Rynek - ".
        if( (data.start_place.length() == 0) && (data.stop_place.length() ==0))
            ed.setVisibility(View.GONE);
        else
            ed.setVisibility(View.VISIBLE);
        ed = findViewById(R.id.event_description);
        ed.setText(data.description);
        ed = findViewById(R.id.event_rules);
        ed.setText(data.rules);
        if(data.rules.length()==0)
            ed.setVisibility(View.GONE);
        else
            ed.setVisibility(View.VISIBLE);
        ed = findViewById(R.id.event_public);
        // Only the value 1 counts as public; 0 or any other value shows the private label.
        if(data.event_public == 1)
            ed.setText(R.string.event_public);
        else
            ed.setText(R.string.event_private);
        ed = findViewById(R.id.event_participants);
        ed.setText(getString(R.string.event_participants, data.participants));
        ImageView logoView = findViewById(R.id.event_logo);
        Picasso.get().load(data.logo).into(logoView);
        boolean finished = data.finished();
        // Join shows only for an event the user has not joined and that is not finished;
        // subscribed and running hides it and shows the subscribed label instead.
        if( (!data.subscribed ) && (!finished))
        {
            joinButton.setVisibility(View.VISIBLE);
        }
        else{
            joinButton.setVisibility(View.GONE);
        }
        TextView tv = findViewById(R.id.tv_event_subscribed);
        // INVISIBLE keeps the label's space in the layout, while the finished label below uses
        // GONE and takes none.
        tv.setVisibility( (data.subscribed) && (!finished) ? View.VISIBLE : View.INVISIBLE);
        tv = findViewById(R.id.event_finished);
        tv.setVisibility(finished?View.VISIBLE:View.GONE);
    }

    /**
     * Bound to the join button and also called with a null view from onActivityResult after login;
     * the view argument is not read.
     */
    public void joinClick(View view)
    {
        // Not logged in: the login screen gets eventId, and its RESULT_OK result re-enters this
        // method.
        if(!Krasnalove.game.getLoggedIn())
        {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("eventId", eventId);
            startActivityForResult(intent, LOGIN_TO_GAME);
            return;
        }

        // For a subscribed event this acts as a leave toggle; when data is null the join branch is
        // taken.
        if(data != null && data.subscribed)
        {
            leave();
        }
        else
        {
            APIRequest joinRequest = new APIRequest("join_event.php", this, 0);
            // A JSONException while filling the body is only printed, and the request is still
            // sent.
            try {
                joinRequest.put("userId", Krasnalove.androidId);
                joinRequest.put("eventId", eventId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            joinRequest.call();
        }
        // Runs after either branch, so fillData redraws the join and subscribed state.
        Krasnalove.game.getEvents();
    }

    /**
     * Same request shape as join but sent to leave_event.php; the toast and refresh follow when a
     * reply containing "left" arrives.
     */
    private void leave()
    {
        APIRequest leaveRequest = new APIRequest("leave_event.php", this, 0);
        try {
            leaveRequest.put("userId", Krasnalove.androidId);
            leaveRequest.put("eventId", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        leaveRequest.call();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, including a cancelled login, sends nothing.
        if(requestCode == LOGIN_TO_GAME)
        {
            if(resultCode == RESULT_OK)
                joinClick(null);
        }
    }

    @Override
    public void ServerReponseReceived(String response, int query_id) {
        Log.d("game", "event activity - server response, query " + query_id + " : " + response);
        // Only ID_RANK_EVENT is parsed as a rank payload. Other replies are matched by substring in
        // the order joined, wait, left; any other text is ignored.
        if(query_id != Game.ID_RANK_EVENT)
        {
            if(response.contains("joined"))
            {
                Toast.makeText(this, R.string.event_joined, Toast.LENGTH_SHORT).show();
                Krasnalove.game.getEvents();
            }
            else if(response.contains("wait"))
            {
                Toast.makeText(this, R.string.event_wait, Toast.LENGTH_SHORT).show();
            }
            else if(response.contains("left"))
            {
                Toast.makeText(this, R.string.event_left, Toast.LENGTH_SHORT).show();
                // Refreshes after leaving so the subscribed state and buttons update.
                Krasnalove.game.getEvents();
            }
            return;
        }
        Log.d("game", "rank response in event activity: " + response );
        // Stays null if parsing fails before "rank" is read; adapter.setData still runs with it.
        JSONArray js = null;
        JSONTokener tokener = new JSONTokener(response);
        try {
            JSONObject jsObject = (JSONObject) tokener.nextValue();
            js = (JSONArray) jsObject.get("rank");
            // Place and points are copied into the game only for the game's current event; for any
            // other event only the list is shown.
            if(eventId == Krasnalove.game.currentEvent)
            {
                Krasnalove.game.eventPlace = jsObject.getInt("place");
                Krasnalove.game.eventPoints = jsObject.getInt("points");
                Log.i("game", "rank event received: " + Krasnalove.game.eventPlace + " " + Krasnalove.game.eventPoints);
            }
        } catch(Exception e) {
            // A non-object reply, a missing key or a wrong type ends up here; if "rank" was read
            // before "place" failed, js keeps the array and the list still shows.
            e.printStackTrace();
        }
        adapter.setData(js);
    }

    @Override
    public void onClick(RankItemData itemData)
    {
        // Opens the tapped participant's details with their name, id, points and place, plus this
        // eventId.
        Intent intent = new Intent(this, UserDetails.class);
        intent.putExtra("name", itemData.name);
        intent.putExtra("gId", itemData.id);
        intent.putExtra("points", itemData.points);
        intent.putExtra("place", itemData.place_no);
        intent.putExtra("event", eventId);
        startActivity(intent);
    }

    @Override
    public void eventsUpdated()
    {
        fillData();
    }
}
