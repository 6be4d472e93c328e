/*
 * Shows one dwarf photo, chosen by the intent's "dwarfId", with the action bar hidden. The image
 * is either the app's own photo from Photos.getAppPhoto or the user's photo from Photos.get
 * together with the time it was found.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.Photos;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Utils.timestampFormatter;

public class ShowPhoto extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);

        getSupportActionBar().hide();
        ImageView imageView = (ImageView) findViewById(R.id.showPhotoImg);

        int dwarfId = getIntent().getIntExtra("dwarfId",0);

        // appMode shows the app's photo of the dwarf from pois. Otherwise the user's own photo
        // is shown with the time it was found.
        boolean isAppUrl = getIntent().getBooleanExtra("appMode",false);
        if (isAppUrl)
            Photos.getAppPhoto(Krasnalove.pois.getDwarf(dwarfId),imageView,false,false);
        else {
            Photos.get(dwarfId, this, imageView, false);

            // A missing time gives 0, and the date view then keeps whatever the layout gives it.
            int timestamp = Krasnalove.game.myTimes.get(dwarfId,0);
            if (timestamp>0) {
                ((TextView) (findViewById(R.id.picDate))).setText(timestampFormatter.format(timestamp));
            }
        }
    }
}
