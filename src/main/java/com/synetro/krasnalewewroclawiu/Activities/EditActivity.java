/*
 * Lets the user send a correction for one dwarf, picked by the "id" extra. onCreate shows the
 * dwarf's name and small image. sendClick collects the typed description, an optional last known
 * position and the user and game ids, posts them to edit.php and closes the screen.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.POI;
import com.synetro.krasnalewewroclawiu.POIs;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;

import org.json.JSONException;

public class EditActivity extends HomeUpActivity {

    private static final String TAG = "MyApp";
    int dwarfId = 0;
    /**
     * Filled by sendClick from the last known location; stays null when none is available or
     * permission is missing.
     */
    Location loc = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        Bundle extras = getIntent().getExtras();
        dwarfId = extras.getInt("id");
        POI dwarf = POIs.getInstance(this).getDwarf(dwarfId);
        TextView name = findViewById(R.id.EditName);
        name.setText(dwarf.name);
        ImageView iv = findViewById(R.id.editThumb);
        iv.setImageResource(dwarf.resIdSmall);
    }


    public void sendClick(View view) {
        LocationManager locationManager
                = (LocationManager) getSystemService(LOCATION_SERVICE);

        // With enabledOnly false the chosen provider may be disabled, in which case the last known
        // location can be null.
        String provider = locationManager.getBestProvider(new Criteria(), false);

        try {
            // A SecurityException when location permission is missing is ignored, leaving loc
            // unchanged.
            loc = locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
        }

        EditText et = findViewById(R.id.editDescription);
        String text = et.getText().toString();

        CheckBox cb = findViewById(R.id.editPosCB);
        boolean updatePosition = cb.isChecked();

        String androidId = Krasnalove.androidId;

        Log.i(TAG, text + " id: " + dwarfId + " userId: " + androidId);


        APIRequest request = new APIRequest("edit.php");
        try {
            request.put("userId", androidId);
            request.put("gId", Krasnalove.game.firebaseId);
            request.put("dwarfId", dwarfId);
            // Coordinates stay 0.0, 0.0 unless the checkbox is ticked and a location was found, so
            // the server always receives both fields.
            double x = 0.0;
            double y = 0.0;
            if (updatePosition && loc != null) {
                x = loc.getLatitude();
                y = loc.getLongitude();
            }
            request.put("x", x);
            request.put("y", y);
            request.put("description", text);
        } catch (JSONException e) {
        }

        // finish() runs right after call() returns, closing the screen without showing any result.
        request.call();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                Log.i(TAG, "unrecognised: " + item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }



}
