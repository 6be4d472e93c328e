/*
 * Lists the routes from Krasnalove.routes and, when one is tapped, makes it the current route and
 * closes. The choice is saved under "routeId" in the default shared preferences, not the "prefs"
 * file. The tap also sets POIs.adjustRoute and resets MainActivity.selectedId to 0 in static
 * state.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.POIs;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Routes.Route;
import com.synetro.krasnalewewroclawiu.Routes.RoutesAdapter;

public class RoutesActivity extends HomeUpActivity implements RoutesAdapter.RouteOnClickHandler {

    RecyclerView routesRecycleView;
    RoutesAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_routes);

        routesRecycleView = (RecyclerView)findViewById(R.id.recycler_routes);

        LinearLayoutManager lm = new LinearLayoutManager(this);

        lm.setReverseLayout(false);
        routesRecycleView.setLayoutManager(lm);
        routesRecycleView.setHasFixedSize(false);
        adapter = new RoutesAdapter(this,this);
        routesRecycleView.setAdapter(adapter);
        adapter.setData(Krasnalove.routes);
    }

    @Override
    public void onClick(Route route) {
        POIs.adjustRoute = true;
        Krasnalove.routeId = route.routeId;
        MainActivity.selectedId = 0;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("routeId",Krasnalove.routeId);
        // commit writes synchronously, so the route id is stored before the activity finishes.
        editor.commit();

        finish();
    }
}
