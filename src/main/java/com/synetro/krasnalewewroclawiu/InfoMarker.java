/*
 * Fills a map info window for one POI: the views are looked up once from the given layout, and
 * fill() writes the POI's photo, name, short description, points label and badges into them. For
 * the Swietlik entry it appends the line and update time held in Swietlik's static fields.
 */
package com.synetro.krasnalewewroclawiu;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class InfoMarker {
    private TextView title;
    private TextView alternatives;
    private TextView points;
    private TextView newIdicator;
    private ImageView img;
    private Activity activity;
    private final View limited_access;

    public InfoMarker(Activity _activity, View view) {
        activity = _activity;
        limited_access = view.findViewById(R.id.limited_access_marker);
        title = (TextView) view.findViewById(R.id.marker_title);
        alternatives = (TextView) view.findViewById(R.id.marker_alternative);
        points = (TextView) view.findViewById(R.id.marker_points);
        img = (ImageView) view.findViewById(R.id.marker_pic);
        newIdicator = (TextView) view.findViewById(R.id.new_indicator);
    }

    /**
     * Expects id to be present in Krasnalove.pois; info is used without a null check.
     */
    public void fill(int id) {
        POI info = Krasnalove.pois.getDwarf(id);
        img.setImageResource(R.drawable.small_0);
        // Resets to a placeholder first, so nothing from an earlier fill stays if Photos.getSync
        // sets no image.
        Photos.getSync(id, activity, img, true);
        title.setText(info.name);

        String text = "";
        if (!info.shortDescription.isEmpty()) {
            text = info.shortDescription;
        }
        if (id == Swietlik.ID && Swietlik.line != null && !Swietlik.line.isEmpty()) {
            text += ", " + activity.getString(R.string.line) + " " + Swietlik.line;
        }
        if (id == Swietlik.ID && Swietlik.date != null && !Swietlik.date.isEmpty()) {
            text += "\n" + activity.getString(R.string.update_time) + " " + Swietlik.date;
        }
        alternatives.setText(text);
        points.setVisibility(View.VISIBLE);
        // Codes above PUZZLE other than BOSS show a generic label; info points (1) and puzzles (2)
        // still show their points.
        if (info.category > Categories.PUZZLE && info.category != Categories.BOSS) {
            points.setText(R.string.poi_label);
        } else {
            points.setText(info.points + " " + activity.getString(R.string.pts));
        }
        // Red only above one point; 0 or 1 points stay grey, also when the label replaces the
        // count.
        points.setTextColor(info.points > 1 ? activity.getResources().getColor(R.color.text_red_color)
                : activity.getResources().getColor(R.color.text_grey_color));

        newIdicator.setVisibility(info.isNew  && info.category != Categories.TOURIST_POINT? View.VISIBLE : View.GONE);
        limited_access.setVisibility(info.limited_access ? View.VISIBLE : View.GONE);
    }

}
