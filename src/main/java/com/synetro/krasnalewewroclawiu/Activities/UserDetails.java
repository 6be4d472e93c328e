package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.UserInfo.UserInfoItem;
import com.synetro.krasnalewewroclawiu.Utils.timestampFormatter;
import com.synetro.krasnalewewroclawiu.communication.ServerResponseReceiver;
import com.synetro.krasnalewewroclawiu.communication.UserInfoParser;
import com.synetro.krasnalewewroclawiu.communication.UserPointsParser;

import java.util.ArrayList;

/**
 * A player's profile: name, place and points, and the dwarfs they found. A row opens the photos.
 * Opened from a notification only gId and dwarfId come in: the name then comes from the reply,
 * and the photo of that dwarf opens once the list has arrived.
 */
public class UserDetails extends HomeUpActivity implements ServerResponseReceiver {

    String gId;
    String name;
    int eventId;
    int dwarfId;
    ArrayList<UserInfoItem> items = new ArrayList<>();
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        Intent intent = getIntent();
        gId = intent.getStringExtra("gId");
        name = intent.getStringExtra("name");
        eventId = intent.getIntExtra("event", 0);
        dwarfId = intent.getIntExtra("dwarfId", 0);

        if (intent.getBooleanExtra("myProfile", false)) setTitle(R.string.my_profile);
        ((TextView) findViewById(R.id.user_name)).setText(name);

        // Place 0 means no place yet, as in the action bar.
        int points = intent.getIntExtra("points", 0);
        int place = intent.getIntExtra("place", 0);
        TextView tv = findViewById(R.id.user_points);
        if (intent.hasExtra("points")) {
            if (place > 0) tv.setText(getString(R.string.ab_event_place, place, points));
            else tv.setText(getString(R.string.ab_place_points, points));
        }

        list = findViewById(R.id.user_dwarfs);
        list.setOnItemClickListener((parent, view, position, id) -> showPhotos(position));

        Krasnalove.game.getUserDetails(gId, this, eventId);
    }

    @Override
    public void ServerReponseReceived(String data, int id) {
        items = new UserPointsParser().parse(data);

        if (name == null) {
            name = new UserInfoParser().parse(data).name;
            ((TextView) findViewById(R.id.user_name)).setText(name);
        }

        ArrayList<String> rows = new ArrayList<>();
        for (UserInfoItem item : items) {
            rows.add(item.dwarfName + " (" + item.points + " " + getString(R.string.points_short) + ")\n" + timestampFormatter.format(item.t));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));

        // The reported photo opens once; returning here shows the list.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).dwarfId == dwarfId) {
                dwarfId = 0;
                showPhotos(i);
                break;
            }
        }
    }

    /**
     * Opens the photo viewer on every found dwarf of the list, at the given row.
     */
    void showPhotos(int position) {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> filePaths = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();
        for (UserInfoItem item : items) {
            ids.add(item.dwarfId);
            filePaths.add(item.filePath);
            dates.add(timestampFormatter.format(item.t));
        }

        Intent intent = new Intent(this, PhotosActivity.class);
        intent.putIntegerArrayListExtra("ids", ids);
        intent.putStringArrayListExtra("filePaths", filePaths);
        intent.putStringArrayListExtra("dates", dates);
        intent.putExtra("gId", gId);
        intent.putExtra("currentPos", position);
        startActivity(intent);
    }
}
