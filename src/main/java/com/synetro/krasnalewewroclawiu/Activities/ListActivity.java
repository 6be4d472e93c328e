/*
 * Shows every dwarf point as a list that can be narrowed by a search text and by a saved filter
 * mode, then ordered by distance from the device's position. Each rebuild runs the same three
 * steps: fillItems copies matching points from POIs into items, sort refreshes distances and
 * reorders items, and adapter.setData hands the list to the RecyclerView. Location updates are
 * requested in onResume and removed in onPause, and each new fix re-sorts the list. Tapping a
 * row's image toggles the visited flag when the player is not logged in; any other tap opens the
 * details screen.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.ListAdapter;
import com.synetro.krasnalewewroclawiu.POI;
import com.synetro.krasnalewewroclawiu.POIs;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Utils.Crashlitics;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.Utils.GreenChecker;
import com.synetro.krasnalewewroclawiu.Utils.LocationChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class ListActivity extends HomeUpActivity
		implements LocationListener, ListAdapter.ListClickListener {

	/**
	 * Latest fix from the location service; it stays null until one arrives, and sort then gives
	 * every point a distance of -1.
	 */
	Location 		myLoc 		= null;

	private LocationManager 	locationManager;
	/**
	 * Provider name chosen in initLocationListener; when it is null no updates are requested.
	 */
	private String 				provider;
	ListAdapter 	adapter;
	RecyclerView 	mRecyclerView;

	TextView pos;
	ImageView buttonSearch;
	/**
	 * The filtered, sorted list that row indexes in onListItemClick refer to; it is cleared and
	 * refilled in place on every rebuild.
	 */
	ArrayList<POI> items = new ArrayList<>();

	/**
	 * 0 shows all points and 1 hides those GreenChecker reports as green. It is static, so it
	 * keeps its value across instances, and it is also saved under "filteringMode" in the "prefs"
	 * preferences.
	 */
	static int filteringMode 	= 0;
	EditText searchField;
	/**
	 * Lower-cased, trimmed search text; empty means no text filtering.
	 */
	String textFilter			= "";

	@Override
	protected void onResume() {
		super.onResume();
		Krasnalove.game.updateABText(this);
		// Visited flags may have changed on another screen, so the rows are redrawn.
		adapter.notifyDataSetChanged();

		if(provider != null) {
			// Asks for a fix at most every 2000 ms and only after 50 m of movement; without
			// location permission the SecurityException is swallowed and nothing is requested.
			try { locationManager.requestLocationUpdates(provider, 2000, 50, this);
			} catch (SecurityException ignored) { }
		}

		if(!LocationChecker.isLocationEnabled(this)) LocationChecker.showSnackBar(this,  "main", R.id.list_main_layout, Snackbar.LENGTH_INDEFINITE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlitics.crashlitics("ListActivity onCreate");

		setContentView(R.layout.dwarf_list);
		searchField 		= findViewById(R.id.list_search);

		mRecyclerView =  findViewById(R.id.recycler);
		pos 		= findViewById(R.id.pos);
		buttonSearch = findViewById(R.id.list_search_img);

		// Must run after pos is found, because a last known location goes straight to
		// onLocationChanged, which writes to pos. It runs before the adapter exists, which is why
		// onLocationChanged checks adapter for null.
		initLocationListener();

		buttonSearch.setOnClickListener(v -> {
			searchField.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setReverseLayout(false);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setHasFixedSize(true);
		adapter = new ListAdapter(this, this);
		mRecyclerView.setAdapter(adapter);

		searchField.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				Locale locale = Locale.getDefault();
				// Lower-casing with the default locale matches how fillItems lowers the names it
				// compares against.
				textFilter = s.toString().toLowerCase(locale).trim();
				fillItems(textFilter);
				sort();
				adapter.setData(items);
			}
			@Override public void afterTextChanged(Editable s) {}
		});

		SharedPreferences mPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// The saved mode is restored before the first fillItems so the initial list already
		// honours it.
		filteringMode = mPrefs.getInt("filteringMode", 0);

		fillItems(textFilter);
		sort();
		adapter.setData(items);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private void initLocationListener() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Passing false lets a provider be chosen even if it is currently disabled.
		provider = locationManager.getBestProvider(criteria, false);
		if(provider != null) {
			Location location =	null;
			try {
				// A cached fix, if any, is applied at once so the first sort in onCreate can
				// already use a distance.
				location = locationManager.getLastKnownLocation(provider);
				if(location != null) onLocationChanged(location);
			} catch (SecurityException ignored) { }

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try { locationManager.removeUpdates(this);
		} catch (SecurityException ignored) { }
	}

	@Override
	public void onProviderDisabled(String provider) { }
	@Override
	public void onProviderEnabled(String provider) { }
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }

	/**
	 * Stores the fix, shows it in pos with the current clock time, and re-sorts. The trailing
	 * number is the millisecond part of the clock, e.g. a time of 1700000001234 ms gives 234.
	 */
	@Override
	public void onLocationChanged(@NonNull Location location) {
		myLoc = location;
		double lat = myLoc.getLatitude();
		double lng = myLoc.getLongitude();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		long millis = System.currentTimeMillis() % 1000;
		pos.setText("pos: " + lat + " " + lng + " " + currentDateandTime + " " + millis);

		// The adapter is null only during the early call from initLocationListener in onCreate;
		// myLoc is still kept, so the first sort in onCreate uses it.
		if(adapter	!= null) {
			sort();
			adapter.setData(items);
		}
	}

	/**
	 * clickedItemIndex indexes items. Only an image tap while logged out flips the visited flag
	 * locally and refreshes the counter text; every other tap opens the details screen with the
	 * point id, the source "list" and the current search text.
	 */
	@Override
	public void onListItemClick(int clickedItemIndex, boolean isImg) {
		if((isImg) && Krasnalove.game.getLoggedIn() == false) {
			int id = items.get(clickedItemIndex).id;
			boolean toggle = !POIs.getInstance(this).getVisited(id);
			POIs.getInstance(this).setVisited(id, toggle, this);
			adapter.notifyDataSetChanged();
			Krasnalove.game.updateABText(this);
		}else{
			EditText searchField = findViewById(R.id.list_search);
			POI item = items.get(clickedItemIndex);
			Intent intent = new Intent(ListActivity.this, DwarfDetailsActivity.class);
			intent.putExtra("id", item.id);
			intent.putExtra("source", "list");
			String sString =  searchField.getText().toString();
			intent.putExtra("searchString", sString);
			startActivity(intent);
		}
	}

	/**
	 * Menu handler offering two choices whose positions become filteringMode: 0 for the first, 1
	 * for the second. Picking one saves it, rebuilds the list and closes the dialog.
	 */
	public void filterClicked(MenuItem m) {
		Firebase.event("list_filter");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		CharSequence[] choices =  {
				getString(R.string.filter_all),
				getString(R.string.filter_unvisited)
				};

		builder.setTitle(R.string.dialog_title_choose_visible_items);
		builder.setSingleChoiceItems (choices, filteringMode, (dialog, which) -> {
				ListActivity.filteringMode = which;

				SharedPreferences mPrefs	= getSharedPreferences("prefs", MODE_PRIVATE);
				SharedPreferences.Editor e	= mPrefs.edit();
				e.putInt("filteringMode", ListActivity.filteringMode);
				e.apply();

				fillItems(textFilter);
				sort();
				adapter.setData(items);
				dialog.dismiss();
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Keeps points whose name or alternative names contain the filter regardless of case and, in
	 * mode 1, drops ids GreenChecker reports as green. Entries are read by index through keyAt, so
	 * items follows the store's key order until sort runs.
	 */
	private void fillItems(String filter) {
		items.clear();
		int size = POIs.getInstance(this).getCount();
		Locale locale = Locale.getDefault();

		for(int i = 0; i < size; i++) {
			int id = POIs.getInstance(this).csv.dwarfs.keyAt(i);
			POI item = POIs.getInstance(this).csv.dwarfs.get(id);

			boolean matchFilter;

			// With empty search text every point passes this check.
			if(textFilter.length() > 0) matchFilter =  item.name.toLowerCase(locale).contains(filter) || item.alternativeNames.toLowerCase(locale).contains(filter);
				else matchFilter = true;

			boolean matchBools = true;

			if(filteringMode == 1) matchBools = !GreenChecker.isGreen(id);

			if(matchFilter && matchBools)
				items.add(item);
		}
	}

	/**
	 * Recomputes the distance in metres for every stored point, not only those in items, reusing
	 * one Location object. Points without a position, or all points when there is no fix, get -1.
	 */
	void sort() {
		Location l = new Location("");
		int size = POIs.getInstance(this).getCount();

		for(int i = 0; i < size; i++) {
			int id = POIs.getInstance(this).csv.dwarfs.keyAt(i);
			POI item = POIs.getInstance(this).csv.dwarfs.get(id);
			if(myLoc == null || item.pos == null) item.distance = -1;
			else {
				l.setLatitude(item.pos.latitude);
				l.setLongitude(item.pos.longitude);
				item.distance = myLoc.distanceTo(l);
			}
		}

		// Known distances come first in ascending order and unknown ones last, ordered by name
		// plus alternative names. Example: distances 120, -1 and 40 end up as 40, 120, then the -1
		// point.
		Collections.sort(items, (a, b) -> {
			if (a.distance < 0 && b.distance >= 0) return 1;
			if (a.distance >= 0 && b.distance < 0) return -1;
			if (a.distance < 0 && b.distance < 0) return (a.name + a.alternativeNames).compareTo(b.name + b.alternativeNames);
				return Double.compare(a.distance, b.distance);
		});
	}
}
