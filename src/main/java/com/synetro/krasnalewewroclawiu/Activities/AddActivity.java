/*
 * Lets the user propose a new point: a hybrid map with a marker pinned to the camera center picks
 * the position, and three text fields give a name, a location and comments. The map is created
 * only after fine location permission is granted; otherwise a warning replaces it. A Google API
 * client supplies the last known location. Map readiness and client connection can come in either
 * order, so whichever arrives second adds the center marker and moves the camera to the user.
 * sendClick posts the fields, the device id and the chosen position, then closes.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synetro.krasnalewewroclawiu.IconGenerator;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.LocalInfo;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.communication.AddPOIRequest;

public class AddActivity  extends HomeUpActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    MapFragment mMapFragment;
    private GoogleMap map;
    private static final String TAG = "MyApp";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set before createMap in both grant paths; the camera listener ignores camera moves while it
     * is false.
     */
    boolean permissionLocationGranted = false;

    /**
     * Set by onConnected so that onMapReady knows the client connected first and must move the
     * camera itself.
     */
    private boolean connected = false;
    /**
     * Null until the map is ready; addCenterMarker creates it only once.
     */
    private Marker centerMarker = null;

public AddActivity(){

}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        // The field is always null on a new instance, so the client is built each time onCreate
        // runs.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // The framework ActionBar can be null, so the up arrow is enabled only when one exists.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            try {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            permissionLocationGranted = true;
            createMap();
        } else {
            // Request code 777 must match the case in onRequestPermissionsResult, which either
            // builds the map or shows the warning.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    777);
        }
    }

    @Override
    protected void onStart() {
        // Connecting in onStart and disconnecting in onStop limit location lookups to the visible
        // period; onConnected may fire before or after onMapReady.
        mGoogleApiClient.connect();
        super.onStart();

    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 777: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.i("location", "granted");

                    permissionLocationGranted = true;
                    createMap();


                } else {
                    Log.i("location", "failed");

                    // Without permission no map is built, so map stays null and sendClick falls
                    // back to the default center.
                    setNoMap();
                }
                return;
            }

        }
    }

    /**
     * There is no retry: connected stays false, so the camera stays on the default center while
     * the marker still works.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    private void createMap() {
        FragmentManager fragmentManager = getFragmentManager();
        // Reuses a map fragment already in the container and adds a new one only when none exists.
        mMapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.AddMap);
        if (mMapFragment == null) {
            mMapFragment = MapFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.AddMap, mMapFragment).commit();
        }
        // onMapReady is called once the map can be used.
        mMapFragment.getMapAsync(this);
    }

    private void setNoMap() {
        findViewById(R.id.AddMap).setVisibility(View.GONE);
        findViewById(R.id.tv_add_no_perm_warning).setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapReady(GoogleMap m) {
        map = m;
        try {
            map.getUiSettings().setZoomControlsEnabled(true);
            // Requires the location permission; a SecurityException is caught below and skips the
            // rest of the setup, including the center marker and the camera listener.
            map.setMyLocationEnabled(true);
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            // Starts at LocalInfo's center at zoom 17, so the marker has a place before any
            // location is known.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LocalInfo.getCenter(), 17));

            addCenterMarker();

            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {

                    if (!permissionLocationGranted)
                        return;

                    if (centerMarker == null)
                        return;

                    // Keeps the marker on the camera target, which is the position sendClick will
                    // send.
                    centerMarker.setPosition(position.target);
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // The client connected before the map was ready, so onConnected skipped the move; it is
        // done here instead.
        if (connected)
        {
            addCenterMarker();
            moveToMyPlace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("add", "connected");

        connected = true;

        // If the map is not ready yet, onMapReady does this step when it arrives.
        if (map != null) {
            addCenterMarker();
            moveToMyPlace();
        }
    }

    void moveToMyPlace()
    {
        try {
            // The last location can be null when the device has no fix; the camera then stays
            // where it is.
            Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (loc != null && map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 17));
            }
        }catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void addCenterMarker() {
        // One marker follows the camera; a later call (map ready, client connected again) keeps it.
        if (centerMarker != null) return;
        MarkerOptions markerOptions = new MarkerOptions();
        IconGenerator ig = new IconGenerator(this);
        markerOptions.icon(ig.generateNew(1.0));
        // Placed at the current camera target, which the camera listener then tracks.
        markerOptions.position(map.getCameraPosition().target);

        centerMarker = map.addMarker(markerOptions);
    }

    public void sendClick(View v) {
        String name = ((EditText) findViewById(R.id.addName)).getText().toString();
        String location = ((EditText) findViewById(R.id.addLocation)).getText().toString();
        String comments = ((EditText) findViewById(R.id.addComments)).getText().toString();
        String id = Krasnalove.androidId;

        // Only an all-empty form is refused; any one filled field is enough to send.
        if (name.isEmpty() && location.isEmpty() && comments.isEmpty())
        {
            Toast.makeText(getApplicationContext(), R.string.add_provide_data, Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(getApplicationContext(), R.string.add_sending, Toast.LENGTH_SHORT).show();

        Log.i(TAG, "sending data: " + name + " " + location + " " + comments + " " + id);


        AddPOIRequest request = new AddPOIRequest();

        // Without a map (location permission denied) fall back to the default center
        LatLng target = map != null ? map.getCameraPosition().target : LocalInfo.getCenter();

        // Sends the latitude and longitude of the camera target, not of the device. The screen
        // closes right after, without waiting for the request's outcome.
        request.launch(this,
                name,
                location,
                comments,
                id,
                target.latitude,
                target.longitude);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up closes the screen and still passes the item on to super.
            case android.R.id.home :
                finish();
                break;
            default:
                Log.i(TAG, "unrecognised: " + item.getItemId());
        }

        return super.onOptionsItemSelected(item);
    }
}
