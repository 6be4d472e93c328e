/*
 * Lists the events held in Krasnalove.game.events and opens EventActivity for the tapped one,
 * passing its id as "eventId". On resume it shows the cached list at once, registers as the game's
 * events listener and asks for a refresh. eventsUpdated then hides the progress bar and rebinds
 * the new list. The listener is removed in onPause, so updates reach the list only while the
 * activity is in the foreground.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Rank.EventAdapter;
import com.synetro.krasnalewewroclawiu.Rank.EventItemData;
import com.synetro.krasnalewewroclawiu.Rank.Game;

public class EventsActivity extends HomeUpActivity implements EventAdapter.EventOnClickHandler, Game.eventsListener
{

    RecyclerView EventsRecycleView;
    EventAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        EventsRecycleView = findViewById(R.id.recycler_events);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);
        EventsRecycleView.setLayoutManager(layoutManager);
        EventsRecycleView.setHasFixedSize(false);
        adapter = new EventAdapter(this, this);
        EventsRecycleView.setAdapter(adapter);
        adapter.setData(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cached events first, so the list is not empty while the refresh runs.
        adapter.setData(Krasnalove.game.events);
        Krasnalove.game.attachEventsListener(this);
        Krasnalove.game.getEvents();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Krasnalove.game.detachEventsListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.events_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void helpClicked(MenuItem item)
    {
        startActivity(new Intent(this, EventsHelpActivity.class));
    }

    @Override
    public void onClick(EventItemData data)
    {
        Intent intent = new Intent(this, EventActivity.class);
        intent.putExtra("eventId", data.id);
        startActivity(intent);
    }

    @Override
    public void eventsUpdated()
    {
        ProgressBar pb = findViewById(R.id.events_progress_bar);
        // Hidden on the first update; nothing in this activity shows it again.
        pb.setVisibility(View.INVISIBLE);
        adapter.setData(Krasnalove.game.events);
    }
}
