/*
 * Shows the about screen with a short device id and links to a social page, app sharing, tips and
 * a promo link. It also hides a feature: five taps on the logo request a report list from the
 * server. The reply arrives in ServerReponseReceived, which parses each report into the shared
 * newReports array and puts a black pin for it on the map held by Krasnalove. Report markers are
 * kept in a static list so the next load can remove them first.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synetro.krasnalewewroclawiu.IconGenerator;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.URLOpener;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.Utils.Tip;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;
import com.synetro.krasnalewewroclawiu.communication.ServerResponseReceiver;
import com.synetro.krasnalewewroclawiu.communication.newReport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AboutActivity extends HomeUpActivity implements ServerResponseReceiver {
    /**
     * Counts logo taps since the last request and is reset after each fifth tap, so taps 5, 10 and
     * 15 each start a new request.
     */
    int clickCount;

    /**
     * Reports keyed by server id and shared statically; appending an id that is already present
     * replaces the earlier entry.
     */
    public static SparseArray<newReport> newReports = new SparseArray<>();

    /**
     * Markers added for the last loaded reports; static, so they outlive this activity instance
     * and can be removed on the next load.
     */
    private static ArrayList<Marker> markers = new ArrayList<>();

    public AboutActivity()
    {
        clickCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.about_device_id)).setText(Krasnalove.androidId.substring(0,5));
    }

    public void onClick(View view) {
        if(view.getId() == R.id.about_logo)
        {
            clickCount++;
            if(clickCount == 5)
            {
                // Passes this activity as the receiver with request code 0, the only code this
                // screen uses, so the callback does not check requestCode.
                new APIRequest("new_report_list.php", this, 0).call();
                clickCount = 0;
                Toast.makeText(this, "start", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void ServerReponseReceived(String response, int requestCode) {
        Log.i("reports", response);

        Toast.makeText(this, "loaded", Toast.LENGTH_SHORT).show();

        JSONTokener tok = new JSONTokener(response);

        // Removes the previous load's pins before parsing, so even a failed parse leaves no old
        // pins on the map.
        for (Marker m : markers)
        {
            m.remove();
        }

        try {
            final JSONObject json = new JSONObject(tok);

            final JSONArray reports = (JSONArray)json.get("reports");

            IconGenerator generator = new IconGenerator(this);
            // One icon is built with the argument 0.3 and shared by every marker of this load.
            BitmapDescriptor bm = generator.generate(R.drawable.pin_black, 0.3);

            MarkerOptions opts = new MarkerOptions();
            opts.icon(bm);


            for(int i=0;i<reports.length();i++)
            {
                JSONObject obj = (JSONObject) reports.get(i);
                newReport nr = new newReport();

                nr.userName = obj.getString("userName");

                // trust is optional: if it is absent or not an integer, the exception is
                // swallowed, nr.trust keeps its default and the rest of the report is still read.
                try
                {
                nr.trust = obj.getInt("trust");
                } catch (Exception e)
                {

                }

                nr.location = obj.getString("location");
                nr.description = obj.getString("description");
                nr.name = obj.getString("name");

                // x is used as latitude and y as longitude when the pin is placed.
                nr.x = obj.getDouble("x");
                nr.y = obj.getDouble("y");

                int id = obj.getInt("id");

                newReports.append(id, nr);


                // The same options object is reused; addMarker reads its current position at call
                // time, so each marker gets its own point.
                opts.position(new LatLng(nr.x, nr.y));
                Marker marker = Krasnalove.map.addMarker(opts);
                // The tag holds the negated id; for example, report 12 is tagged -12.
                marker.setTag(-id);
                markers.add(marker);

            }



        } catch (JSONException e) {
            // A bad field stops the loop here; reports parsed before it keep their entries and
            // pins.
            e.printStackTrace();
        }

        Toast.makeText(this, "done", Toast.LENGTH_SHORT).show();

    }

    public void fbClick(View v)
    {
        Firebase.event("AboutFB");

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.facebook.com/ExamplePage"));
        startActivity(i);
    }

    public void shareClick(View v)
    {
        Firebase.event("AboutShare");

        String mimeType = "text/plain";

        // Shares this app's store page link, built from the running package name, through the
        // system chooser.
        ShareCompat.IntentBuilder.from(this)
                .setType(mimeType)
                .setText("https://play.google.com/store/apps/details?id=" + getPackageName())
                .startChooser();
    }

    public void tipClick(View v)
    {
        Firebase.event("AboutTip");
        Tip.click(this);
    }

    public void promoCLick(View v)
    {
        Firebase.event("MenuPromo");


        // The promo target comes from the config value promoLink, not from a fixed URL.
        URLOpener.open(Firebase.getConfigString("promoLink"), this);
    }
}
